// Stand-in for the Toaster library (com.hjq.toast, not served): shows each message as a plain
// android.widget.Toast on the main looper, at the gravity and offsets last set.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.hjq.toast.style.CustomToastStyle;

public final class Toaster {
    private static Application application;
    private static int gravity, xOffset, yOffset;

    private Toaster() {}

    public static void init(Application app) {
        application = app;
    }

    public static void setDebugMode(boolean debug) {}

    public static void setGravity(int gravity, int xOffset, int yOffset) {
        Toaster.gravity = gravity;
        Toaster.xOffset = xOffset;
        Toaster.yOffset = yOffset;
    }

    /**
     * Only the style's gravity and offsets are used here; the real Toaster also builds each
     * toast's view from the style's layout, which this stub never inflates.
     */
    public static void setStyle(CustomToastStyle style) {
        setGravity(style.gravity, style.xOffset, style.yOffset);
    }

    public static void show(int id) {
        show(application.getText(id));
    }

    public static void show(CharSequence text) {
        Application app = application;
        Runnable post = () -> {
            Toast toast = Toast.makeText(app, text, Toast.LENGTH_SHORT);
            if (gravity != 0) toast.setGravity(gravity, xOffset, yOffset);
            toast.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) post.run();
        else new Handler(Looper.getMainLooper()).post(post);
    }
}
