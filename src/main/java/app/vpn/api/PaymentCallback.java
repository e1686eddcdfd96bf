package app.vpn.api;

/**
 * Reports success with untyped data, or failure with an int code and a message.
 */
public interface PaymentCallback {

    public abstract void onSuccess(Object data);

    public abstract void onError(int code, String message);

}
