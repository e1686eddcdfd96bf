/*
 * Static wrappers around Android calls for the VPN notification channel, receiver registration,
 * foreground service start, bitmap creation and configuration color mode. Each wrapper forwards
 * its arguments to one platform call. The channel helpers each change one setting on a
 * NotificationChannel, such as the one createVpnChannel builds. The manager copies those settings
 * when the channel is registered, so they have to be applied before createNotificationChannel.
 */
package app.vpn.tasks;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.util.DisplayMetrics;

public abstract class NotificationUtils {
   /**
    * Returns null when no channel with this id has been created yet.
    */
   public static NotificationChannel getVpnChannel(NotificationManager nm) {
      return nm.getNotificationChannel("com.lanriza.vpn");
   }

   public static NotificationChannel createVpnChannel(String appName) {
      // The channel id must match getVpnChannel. IMPORTANCE_LOW: no sound and no heads-up.
      return new NotificationChannel("com.lanriza.vpn", appName, NotificationManager.IMPORTANCE_LOW);
   }

   public static void setLowImportance(NotificationChannel channel) {
      channel.setImportance(NotificationManager.IMPORTANCE_LOW);
   }

   public static void disableLights(NotificationChannel channel) {
      channel.enableLights(false);
   }

   public static void disableVibration(NotificationChannel channel) {
      channel.enableVibration(false);
   }

   public static void hideBadge(NotificationChannel channel) {
      channel.setShowBadge(false);
   }

   public static void showOnLockscreen(NotificationChannel channel) {
      // The lock screen shows the notification but hides its content.
      channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
   }

   public static void registerReceiverCompat(Service service, EventReceiver receiver, IntentFilter filter) {
      // Broadcasts from other apps are not delivered.
      service.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
   }

   public static void startForegroundCompat(Context context, Intent intent) {
      // The started service must call startForeground shortly afterwards, or the system stops it
      // with an error.
      context.startForegroundService(intent);
   }

   public static Bitmap createBitmap(int width, int height, Bitmap.Config config, boolean hasAlpha, ColorSpace colorSpace) {
      // No display metrics are passed, so no display density is applied to the new bitmap.
      return Bitmap.createBitmap((DisplayMetrics) null, width, height, config, hasAlpha, colorSpace);
   }

   public static void setColorMode(Configuration config, int colorMode) {
      // Writes the public field directly and does not check colorMode.
      config.colorMode = colorMode;
   }
}
