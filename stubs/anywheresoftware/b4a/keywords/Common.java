// Stand-in for B4A's Common keywords (own code, not the library): only the members this project calls.
package anywheresoftware.b4a.keywords;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;

import java.util.ArrayList;

/**
 * Density is fixed at 1 here, while B4A sets it to the display's scale.
 */
public class Common {
    public static final boolean True = true;
    public static final boolean False = false;
    public static float Density = 1;
    public static final anywheresoftware.b4a.objects.streams.File File = new anywheresoftware.b4a.objects.streams.File();
    public static final B4AApplication Application = new B4AApplication();
    private static ProgressDialog progressDialog;

    public static class B4AApplication {
        public String getLabelName() {
            return BA.applicationContext.getApplicationInfo().loadLabel(BA.applicationContext.getPackageManager()).toString();
        }
    }

    public static class ResumableSubWrapper extends AbsObjectWrapper<BA.ResumableSub> {
    }

    public static void Log(String text) {
        BA.LogInfo(text);
    }

    public static void ToastMessageShow(CharSequence text, boolean longDuration) {
        Toast.makeText(BA.applicationContext, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void ProgressDialogShow(BA ba, CharSequence text) {
        ProgressDialogHide();
        progressDialog = ProgressDialog.show(ba.context, "", text);
    }

    public static void ProgressDialogHide() {
        if (progressDialog != null) progressDialog.dismiss();
        progressDialog = null;
    }

    public static String NumberFormat(double number, int minimumIntegers, int maximumFractions) {
        java.text.NumberFormat f = java.text.NumberFormat.getInstance();
        f.setMinimumIntegerDigits(minimumIntegers);
        f.setMaximumFractionDigits(maximumFractions);
        return f.format(number);
    }

    public static CanvasWrapper.BitmapWrapper LoadBitmap(String dir, String fileName) {
        CanvasWrapper.BitmapWrapper b = new CanvasWrapper.BitmapWrapper();
        b.setObject(BitmapFactory.decodeFile(new java.io.File(dir, fileName).getPath()));
        return b;
    }

    public static Exception LastException(BA ba) {
        return ba.lastException;
    }

    public static void WaitFor(String event, BA ba, BA.ResumableSub rs, Object sender) {
        BA.waitFor(event, ba, rs, sender);
    }

    /** Raises Complete, later on the main looper, to whoever waits for this sub. */
    public static void ReturnFromResumableSub(BA.ResumableSub rs, Object value) {
        new Handler(Looper.getMainLooper()).post(() -> BA.resumeWaiting("complete", rs, new Object[] {value}));
    }

    public static void CallSubDelayed2(BA ba, Object component, String sub, Object arg) {
        delayed(ba, component, sub, arg);
    }

    public static void CallSubDelayed3(BA ba, Object component, String sub, Object arg1, Object arg2) {
        delayed(ba, component, sub, arg1, arg2);
    }

    public static Object CallSubNew3(BA ba, Object component, String sub, Object arg1, Object arg2) {
        BA target = target(component);
        return target == null ? "" : target.raiseEvent2(ba.eventsTarget, true, sub, false, arg1, arg2);
    }

    /** Runs later on the main looper; a service module that isn't running is started first and gets the call after its start. */
    private static void delayed(BA ba, Object component, String sub, Object... args) {
        Object sender = ba.eventsTarget;
        Runnable call = () -> {
            BA target = target(component);
            if (target != null) target.raiseEvent2(sender, true, sub, false, args);
        };
        // Unlike B4A's CallSubDelayed, an activity module is never started or held until it
        // resumes, and the call goes ahead even while the target is paused.
        if (component instanceof Class && Service.class.isAssignableFrom((Class<?>) component) && target(component) == null) {
            ServiceHelper.StarterHelper.pending.computeIfAbsent((Class<?>) component, k -> new ArrayList<>()).add(call);
            BA.applicationContext.startService(new Intent(BA.applicationContext, (Class<?>) component));
        } else {
            new Handler(Looper.getMainLooper()).post(call);
        }
    }

    /** The BA of a module (its class) or of a class instance. */
    private static BA target(Object component) {
        try {
            if (component instanceof B4AClass.ImplB4AClass) return ((B4AClass.ImplB4AClass) component).ba;
            return component instanceof Class ? (BA) ((Class<?>) component).getField("processBA").get(null) : null;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
