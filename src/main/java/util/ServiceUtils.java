package util;

import android.app.ActivityManager;
import android.content.Context;

import androidx.core.content.ContextCompat;

import app.vpn.api.ApiClient;
import app.vpn.api.PaymentCallback;

import com.google.gson.JsonObject;
import com.lanriza.vpn.StartActivity;
import com.lanriza.vpn.models.ApiObject;

import io.sentry.Sentry;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Service helpers for the Java screens and services.
 */
public final class ServiceUtils {

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the stored activation code to the server; the callback gets the answer or the error.
     */
    public static void checkAccess(StartActivity activity, PaymentCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("key", activity.prefs.getActivationCode());
        ApiClient.getApiService(activity).authenticateByKey(body).enqueue(new Callback<ApiObject>() {
            @Override
            public void onResponse(Call<ApiObject> call, Response<ApiObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body().getResponse());
                } else {
                    ApiClient.handleErrorResponse(activity, "CheckAccess", response, callback);
                }
            }

            @Override
            public void onFailure(Call<ApiObject> call, Throwable throwable) {
                ApiClient.handleNetworkError(activity, callback, throwable);
            }
        });
    }

    public static void logError(String tag, String where, Exception e) {
        Sentry.captureException(new Exception(tag + " | " + where, e));
    }

    /** Queues the task on the main thread of the given context. */
    public static void execute(Context context, Runnable task) {
        ContextCompat.getMainExecutor(context).execute(task);
    }
}
