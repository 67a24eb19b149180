// Stand-in for B4A's ServiceHelper (own code, not the library): foreground state and the start of a service module.
package anywheresoftware.b4a.objects;

import android.app.Notification;
import android.app.Service;

import anywheresoftware.b4a.BA;

import java.util.ArrayList;
import java.util.HashMap;

public class ServiceHelper {
    private final Service service;

    public ServiceHelper(Service service) {
        this.service = service;
    }

    public static void init() {
    }

    public void StartForeground(int id, Notification notification) {
        service.startForeground(id, notification);
    }

    public void StopForeground(int id) {
        service.stopForeground(true);
    }

    public static class StarterHelper {
        /** Calls made to a service module before it ran, delivered after its start. */
        public static final HashMap<Class<?>, ArrayList<Runnable>> pending = new HashMap<>();

        public static boolean startFromServiceCreate(BA processBA, boolean always) {
            return true;
        }

        public static boolean onStartCommand(BA processBA, Runnable handleStart) {
            handleStart.run();
            ArrayList<Runnable> calls = pending.remove(processBA.service.getClass());
            if (calls != null) for (Runnable call : calls) call.run();
            return true;
        }

        public static void addWaitForLayout(Runnable r) {
            r.run();
        }

        public static void removeWaitForLayout() {
        }
    }
}
