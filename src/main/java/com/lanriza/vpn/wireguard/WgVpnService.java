/*
 * Runs a WireGuard tunnel as a VPN service driven by intent actions. A KEY_VPN_START intent
 * carries config text and a location label. parseConfig turns the text into a WgConfig, whose
 * fields feed the WireGuard Interface and Peer builders before the TunnelManager tunnel is set UP
 * through the GoBackend. On success the service goes foreground, broadcasts CONNECTED to its own
 * package and records the state in SecureSettings. KEY_VPN_STOP, onRevoke and onDestroy all go
 * through stopVpn, which takes the tunnel down, broadcasts DISCONNECTED, clears the notification
 * and stops the service.
 */
package com.lanriza.vpn.wireguard;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;

import com.lanriza.vpn.ui.activities.MainActivity;
import com.lanriza.vpn.R;
import com.wireguard.android.backend.GoBackend;
import com.wireguard.android.backend.Tunnel;
import com.wireguard.config.Config;
import com.wireguard.config.Interface;
import com.wireguard.config.Peer;

import app.vpn.api.SecureSettings;
import util.ServiceUtils;

import app.vpn.tasks.NotificationUtils;

import tunnel.TunnelManager;
import tunnel.WgConfig;

public class WgVpnService extends GoBackend.VpnService {
    /**
     * The same object as TunnelManager's backend field; it is set in onCreate and used by
     * onStartCommand and stopVpn.
     */
    public GoBackend backend;
    public Notification.Builder notificationBuilder;
    /**
     * Assigned only in the fallback path of startForegroundNotification, so while it is null
     * removeNotification skips both its cancel and its builder reset.
     */
    public NotificationManager notificationManager;
    public SecureSettings connectionState;
    public String configText, location;

    @Override
    public final IBinder onBind(Intent intent) {
        String action = intent.getAction();

        if (action != null && action.equals("android.net.VpnService")) {
            return super.onBind(intent);
        }

        return super.onBind(intent);
    }

    @Override
    public final void onCreate(){
        super.onCreate();

        // A new service instance has no backend yet, so this call throws NullPointerException and
        // the catch creates a GoBackend, storing it both in the TunnelManager singleton and here.
        // Each creation of the service therefore installs a fresh backend.
        try {
            backend.getRunningTunnelNames();
        } catch (NullPointerException ignored) {
            TunnelManager.getInstance().backend = new GoBackend(this);
            backend = TunnelManager.getInstance().backend;
        }

        // Allow operations on this thread that would otherwise be prohibited.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        connectionState = new SecureSettings(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        stopVpn();
    }

    @Override
    public final void onRevoke() {
        // The system calls this when VPN permission is taken away, for example when another VPN
        // app starts; the tunnel is then shut down the same way as a user stop.
        super.onRevoke();
        stopVpn();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY restart can deliver a null intent, and this check makes that case do
        // nothing.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("KEY_VPN_START")) {
                    try {
                        // A missing extras bundle or key throws here. The error is broadcast and
                        // logged, but execution still reaches the block below with whatever
                        // configText held from an earlier start.
                        configText = intent.getExtras().get("config").toString();
                        location = intent.getExtras().get("location").toString();
                    } catch (Exception e) {
                        sendBroadcast(new Intent("com.lanriza.vpn.ERROR").setPackage(this.getPackageName()));
                        ServiceUtils.logError(getClass().getSimpleName(), "onStartService", e);
                    }
                    try {
                        if (configText != null) {
                            // The tunnel is only brought up from DOWN; if it is already UP,
                            // nothing is broadcast and the notification is left as it is.
                            if (backend.getState(TunnelManager.getInstance().getTunnel()) == Tunnel.State.DOWN) {
                                Interface.Builder mInterface = new Interface.Builder();
                                Peer.Builder mPeer = new Peer.Builder();
                                WgConfig mConfig = parseConfig();

                                backend.setState(
                                        TunnelManager.getInstance().getTunnel(),
                                        Tunnel.State.UP,
                                        new Config.Builder()
                                                .setInterface(mInterface
                                                        .parseAddresses(mConfig.address)
                                                        .parseDnsServers(mConfig.dns)
                                                        .parsePrivateKey(mConfig.privateKey)
                                                        .build())
                                                .addPeer(mPeer
                                                        .parseAllowedIPs(mConfig.allowedIps)
                                                        .parseEndpoint(mConfig.endpoint)
                                                        .parsePublicKey(mConfig.publicKey)
                                                        .parsePreSharedKey(mConfig.presharedKey)
                                                        .setPersistentKeepalive(mConfig.persistentKeepalive)
                                                        .build())
                                                .build());
                                // Show & update persistent notification
                                startForegroundNotification();
                                sendBroadcast(new Intent("com.lanriza.vpn.CONNECTED").setPackage(this.getPackageName()));
                                connectionState.setConnected(true);
                            }
                        } else {
                            // On Android 14 and later the ERROR broadcast is limited to this app's
                            // package; on earlier releases it is sent without a package.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                                sendBroadcast(new Intent("com.lanriza.vpn.ERROR").setPackage(this.getPackageName()));
                            } else {
                                sendBroadcast(new Intent("com.lanriza.vpn.ERROR"));
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while parsing or bringing up the tunnel ends here, so the
                        // app receives ERROR and a notification shown by
                        // startForegroundNotification is removed.
                        sendBroadcast(new Intent("com.lanriza.vpn.ERROR").setPackage(this.getPackageName()));
                        removeNotification();
                        ServiceUtils.logError(getClass().getSimpleName(), "onStartVpn", e);
                    }
                } else if (action.equals("KEY_VPN_STOP")) {
                    stopVpn();
                }
            }
        }

        return START_STICKY;
    }

    public final WgConfig parseConfig() {
        WgConfig mConfig = new WgConfig();
        // The split pattern matches the two characters backslash and n, not a line break, so the
        // config text is expected to carry escaped newlines. Text with real line breaks stays one
        // line, and only its first key can match.
        String[] configlines = configText.split("\\\\n");
        // Lines are matched by prefix in the order below. Unrecognized lines such as section
        // headers are ignored, and a later duplicate key overwrites the earlier value.
        for(String line : configlines){
            if (line.startsWith("PrivateKey")) {
                mConfig.privateKey = line.substring(line.indexOf("=") + 2);
            } else if (line.startsWith("Address")){
                mConfig.address = line.substring(line.indexOf("=") + 2);
            } else if (line.startsWith("DNS")){
                mConfig.dns = line.substring(line.indexOf("=") + 2);
            } else if (line.startsWith("PublicKey")){
                mConfig.publicKey = line.substring(line.indexOf("=") + 2);
            }  else if (line.startsWith("PresharedKey")){
                mConfig.presharedKey = line.substring(line.indexOf("=") + 2);
            } else if (line.startsWith("Endpoint")){
                mConfig.endpoint = line.substring(line.indexOf("=") + 2);
            } else if (line.startsWith("AllowedIPs")){
                mConfig.allowedIps = line.substring(line.indexOf("=") + 2);
            } else if (line.startsWith("PersistentKeepalive")){
                // Trailing whitespace or a non-numeric value makes Integer.parseInt throw
                // NumberFormatException, which reaches the catch in onStartCommand.
                mConfig.persistentKeepalive = Integer.parseInt(line.substring(line.indexOf("=") + 2));
            }
        }

        return mConfig;
    }

    public final Notification.Builder buildNotification() {
        Intent launchIntent = new Intent(this, MainActivity.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationUtils.createVpnChannel("VPN");

            this.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }

        Notification.Builder builder;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, "com.lanriza.vpn");
        } else {
            builder = new Notification.Builder(this);
        }

        int flag = PendingIntent.FLAG_UPDATE_CURRENT;

        // Before API 33 the notification is not marked ongoing. From API 31 a PendingIntent needs a
        // mutability flag, so before that release it is mutable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            builder.setOngoing(true);
            flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // Traced by release: below Android 12 the launch intent gets FLAG_UPDATE_CURRENT only. On
        // 12 and 12L, flag is still FLAG_UPDATE_CURRENT but launchFlag is overridden to immutable.
        // From 13 both are immutable.
        int launchFlag = flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            launchFlag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // VISIBILITY_SECRET keeps the notification off the lock screen, and the chronometer shows
        // elapsed time in place of a clock.
        builder.setContentTitle(getString(R.string.connected_server_state))
                .setColor(0xFF3183FF)
                .setSmallIcon(R.drawable.ic_app_logo_small)
                .setVisibility(Notification.VISIBILITY_SECRET)
                .setContentIntent(PendingIntent.getActivity(this, 0, launchIntent, launchFlag))
                .setShowWhen(true)
                .setUsesChronometer(true);

        return builder;
    }

    public final void startForegroundNotification()
    {
        try {
            // The builder is created once and reused, so only the location text changes between
            // connections.
            if(notificationBuilder == null)
                notificationBuilder = buildNotification();

            notificationBuilder.setContentText(location);
            // Id 1 is shared by the fallback notify and by removeNotification's cancel, so all
            // three act on the same notification.
            startForeground(1, notificationBuilder.build());
        } catch (Exception e) {
            // If startForeground throws, the notification is posted as an ordinary one with the
            // same id. If buildNotification itself failed, notificationBuilder is null and nothing
            // is posted. A second failure is dropped, so onStartCommand still goes on to broadcast
            // CONNECTED.
            try {
                if(notificationBuilder!=null) {
                    notificationBuilder.setContentText(location);
                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(1, notificationBuilder.build());
                }
            } catch (Exception ignored){}
        }
    }

    public final void removeNotification() {
        // stopForeground(true) removes the foreground notification. The cancel below covers the
        // one posted through the fallback path, and the builder is only reset when
        // notificationManager has been set.
        stopForeground(true);

        if (notificationManager != null) {
            notificationManager.cancel(1);
            notificationBuilder = null;
        }
    }

    public final void stopVpn() {
        try {
            // Only an UP tunnel is set DOWN, and it is passed a null config.
            if (backend.getState(TunnelManager.getInstance().getTunnel()) == Tunnel.State.UP) {
                backend.setState(
                        TunnelManager.getInstance().getTunnel(),
                        Tunnel.State.DOWN,
                        null);
            }

        } catch (Exception e) {
            ServiceUtils.logError(getClass().getSimpleName(), "onStopVpn", e);
        }
        finally {
            // The finally block runs even if the state query or the shutdown throws, so
            // DISCONNECTED is still broadcast, the stored state is cleared and the service stops
            // itself.
            sendBroadcast(new Intent("com.lanriza.vpn.DISCONNECTED").setPackage(this.getPackageName()));
            connectionState.setConnected(false);
            removeNotification();
            stopSelf();
        }
    }
}
