package util;

import android.app.ActivityManager;
import android.content.Context;

import androidx.core.content.ContextCompat;

import app.vpn.api.ActionCallback;
import app.vpn.api.ApiClient;
import app.vpn.api.PaymentCallback;

import com.google.gson.JsonObject;
import com.lanriza.vpn.StartActivity;

import io.sentry.Sentry;

import retrofit2.Call;

/**
 * Service helpers for the Java screens and services.
 */
public final class ServiceUtils {

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Since Android 8 this lists only the caller's own services, which is all this check
        // needs.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Fully qualified names, so a class of the same simple name in another package never
            // matches.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the stored activation code to the server; ActionCallback 0 stores what the answer
     * carries, as for the Kotlin launcher's key sign-in, then the callback gets it or the error.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void checkAccess(StartActivity activity, PaymentCallback callback) {
        String key = activity.prefs.getActivationCode();
        JsonObject body = new JsonObject();
        // A null code is sent as a JSON null rather than being left out.
        body.addProperty("key", key);
        ((Call) ApiClient.getApiService(activity).authenticateByKey(body)).enqueue(new ActionCallback(activity.prefs, key, callback, activity, 0));
    }

    public static void logError(String tag, String where, Exception e) {
        // The tag and place go into the message, and the original exception stays attached as the
        // cause with its trace.
        Sentry.captureException(new Exception(tag + " | " + where, e));
    }

    /** Queues the task on the main thread of the given context. */
    public static void execute(Context context, Runnable task) {
        // Posted to the main thread, so the task runs after the caller returns, even when called
        // from the main thread.
        ContextCompat.getMainExecutor(context).execute(task);
    }
}
