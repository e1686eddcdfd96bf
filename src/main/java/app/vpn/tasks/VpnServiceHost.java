/*
 * Contract for an object that exposes its Android Service, reports availability for an int and can
 * be started and stopped.
 */
package app.vpn.tasks;

import android.app.Service;

public interface VpnServiceHost {
   Service getService();

   boolean isAvailable(int value);

   void start();

   void stop();
}
