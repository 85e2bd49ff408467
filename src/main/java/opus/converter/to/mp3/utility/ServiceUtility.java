/*
 * Checks whether a service class is running by matching its name against the running services the
 * ActivityManager reports, and starts it as a foreground service or stops it with an intent built
 * from the same class.
 */
package opus.converter.to.mp3.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

public class ServiceUtility {

    public static boolean isServiceRunning(Context context, Class<?> service_class) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system returns; matching is by
        // fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service_class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void startService(Context context, Class<?> service_class) {
        Intent background_service_intent = new Intent(context, service_class);
        ContextCompat.startForegroundService(context, background_service_intent);
    }

    public static void stopService(Context context, Class<?> service_class) {
        Intent background_service_intent = new Intent(context, service_class);
        context.stopService(background_service_intent);
    }
}
