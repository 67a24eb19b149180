// Stand-in for the B4A runtime's BA (own code, not the library): a module's sub table, its events and Wait For.
package anywheresoftware.b4a;

import android.app.Service;
import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Looks subs up by lower-cased name without the leading underscore, after a matching Wait For and
 * then a SubDelegator get the first chance, and wraps every error in a RuntimeException.
 */
public class BA {
    public static Context applicationContext;
    public static final ThreadLocal<Object> senderHolder = new ThreadLocal<>();
    /** Subs waiting in Wait For: {event, sender, sub, ba}. */
    static final ArrayList<Object[]> waiting = new ArrayList<>();
    public final Context context;
    public final Object eventsTarget;
    public HashMap<String, Method> htSubs;
    public Service service;
    public Exception lastException;
    private boolean paused;

    public BA(Context context, Object layout, BA shared, String packageName, String className) {
        this.context = context;
        eventsTarget = null;
        applicationContext = context.getApplicationContext();
    }

    public BA(BA parent, Object eventsTarget, HashMap<String, Method> htSubs, String className) {
        context = parent.context;
        this.eventsTarget = eventsTarget;
        this.htSubs = htSubs;
    }

    public interface SubDelegator {
        Object SubNotFound = new Object();
        Object callSub(String method, Object sender, Object[] args) throws Exception;
    }

    public interface IterableList {
        int getSize();
        Object Get(int index);
    }

    public abstract static class ResumableSub {
        public int state;
        public abstract void resume(BA ba, Object[] result) throws Exception;
    }

    public void loadHtSubs(Class<?> c) {
        htSubs = new HashMap<>();
        for (Method m : c.getMethods())
            if (m.getName().startsWith("_")) htSubs.put(m.getName().substring(1).toLowerCase(), m);
    }

    /**
     * This is always false here, whereas B4A's runtime reports true when running in its debugger's
     * shell mode.
     */
    public static boolean isShellModeRuntimeCheck(BA ba) {
        return false;
    }

    public Object raiseEvent(Object sender, String event, Object... params) {
        return raiseEvent2(sender, false, event, false, params);
    }

    /** A sub waiting for this event from this sender resumes instead of the sub being called. */
    public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissedEvent, Object... params) {
        event = event.toLowerCase();
        // throwErrorIfMissedEvent is ignored, so a sub that does not exist just yields null.
        if ((paused && !allowDuringPause) || resumeWaiting(event, sender, params)) return null;
        try {
            if (eventsTarget instanceof SubDelegator) {
                Object r = ((SubDelegator) eventsTarget).callSub(event, sender, params);
                if (r != SubDelegator.SubNotFound) return r;
            }
            Method m = htSubs.get(event);
            senderHolder.set(sender);
            return m == null ? null : m.invoke(eventsTarget, params);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void waitFor(String event, BA ba, ResumableSub rs, Object sender) {
        waiting.add(new Object[] {event.toLowerCase(), unwrap(sender), rs, ba});
    }

    public static boolean resumeWaiting(String event, Object sender, Object[] params) {
        for (Object[] w : waiting) {
            if (w[0].equals(event) && w[1] == unwrap(sender)) {
                waiting.remove(w);
                try {
                    ((ResumableSub) w[2]).resume((BA) w[3], params);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return true;
            }
        }
        return false;
    }

    private static Object unwrap(Object o) {
        return o instanceof AbsObjectWrapper ? ((AbsObjectWrapper<?>) o).getObject() : o;
    }

    public void setActivityPaused(boolean value) {
        paused = value;
    }

    /** No hooks are registered in this project. */
    public Object runHook(String method, Object target, Object[] args) {
        return null;
    }

    public void setLastException(Exception e) {
        lastException = e;
    }

    public static void LogInfo(String text) {
        android.util.Log.i("B4A", text);
    }

    public static String ObjectToString(Object o) {
        return String.valueOf(o);
    }

    public static CharSequence ObjectToCharSequence(Object o) {
        return o instanceof CharSequence ? (CharSequence) o : String.valueOf(o);
    }

    public static boolean ObjectToBoolean(Object o) {
        return o instanceof Boolean ? (Boolean) o : Boolean.parseBoolean(String.valueOf(o));
    }

    public static long ObjectToLongNumber(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : (long) Double.parseDouble(String.valueOf(o));
    }

    public static String NumberToString(int i) {
        return String.valueOf(i);
    }

    public static String TypeToString(Object o, boolean clean) {
        StringBuilder sb = new StringBuilder("[");
        try {
            for (java.lang.reflect.Field f : o.getClass().getFields())
                sb.append(sb.length() > 1 ? ", " : "").append(f.getName()).append('=').append(f.get(o));
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return sb.append(']').toString();
    }
}
