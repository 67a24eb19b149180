// Stand-in for B4A's Phone library (own code, not the library): shell commands and the partial wake lock.
package anywheresoftware.b4a.phone;

import android.content.Context;
import android.os.PowerManager;

import anywheresoftware.b4a.BA;

import java.util.ArrayList;
import java.util.Arrays;

public class Phone {
    /** Runs the command with its arguments and returns its exit code. */
    public int Shell(String command, String[] args, StringBuilder stdOut, StringBuilder stdErr) throws Exception {
        ArrayList<String> line = new ArrayList<>(Arrays.asList(args));
        line.add(0, command);
        Process p = new ProcessBuilder(line).start();
        stdOut.append(new String(p.getInputStream().readAllBytes()));
        stdErr.append(new String(p.getErrorStream().readAllBytes()));
        return p.waitFor();
    }

    public static class PhoneWakeState {
        private PowerManager.WakeLock partialLock;

        public void PartialLock(BA ba) {
            ReleasePartialLock();
            partialLock = ((PowerManager) ba.context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "B4A:partial");
            partialLock.acquire();
        }

        public void ReleasePartialLock() {
            if (partialLock != null && partialLock.isHeld()) partialLock.release();
        }
    }
}
