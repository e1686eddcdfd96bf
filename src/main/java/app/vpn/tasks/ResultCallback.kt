package app.vpn.tasks

/**
 * Outcome of a request as ConnectionFragment receives it: a typed result or a typed failure.
 */
interface ResultCallback<T, E> {
    /**
     * ApiClient passes onFailure an Exception after sign-in and a message for traffic.
     */
    fun onSuccess(data: T)

    fun onFailure(exception: E)
}
