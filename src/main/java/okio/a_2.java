package okio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;

import app.vpn.tasks.NotificationUtils;

/**
 * The app's own helper for WgVpnService's notification: its channel and a builder on that channel.
 */
public final class a_2 {
    public static NotificationChannel m() {
        return NotificationUtils.createVpnChannel("VPN");
    }

    public static Notification.Builder a(Context context) {
        return new Notification.Builder(context, "com.lanriza.vpn");
    }
}
