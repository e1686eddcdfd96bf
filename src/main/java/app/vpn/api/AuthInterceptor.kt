package app.vpn.api

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Signs each request with the stored token in the VPN-API-TOKEN header; without a token the
 * request goes out unchanged.
 */
class AuthInterceptor(private val context: Context) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // The token is read for each request, so a new or cleared token applies at once without
        // rebuilding the client.
        val token = SecureSettings(context).token
        val request = chain.request()
        if (token.isNullOrEmpty()) return chain.proceed(request)
        return chain.proceed(request.newBuilder().header("VPN-API-TOKEN", token).build())
    }
}
