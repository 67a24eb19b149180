package com.video.sing.downloader.forwesing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part that Robolectric leaves out: it starts main, creates each service that the app
 * asks to start and hands it its intent, and runs the main looper and its clock. Run with
 * -Dtest=AppHost -Dlink=URL to start the app with a shared link; the tests reuse its loop.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private static final HashMap<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    /** A new process: no service module runs yet. */
    static void newProcess() {
        services.clear();
        downloadewesingnow.processBA = null;
        httputils.processBA = null;
    }

    /** Starts main as the launcher does, or with the link as the text of a SEND intent. */
    static void startMain(String link) {
        Intent intent = new Intent(link == null ? Intent.ACTION_MAIN : Intent.ACTION_SEND);
        Robolectric.buildActivity(main.class, link == null ? intent : intent.putExtra(Intent.EXTRA_TEXT, link)).setup();
    }

    /** Runs the host until done holds, for at most ms milliseconds. */
    static boolean runUntil(BooleanSupplier done, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null) {
                Class<? extends Service> c = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                services.computeIfAbsent(c, k -> Robolectric.buildService(c, started).create()).withIntent(started).startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return true;
    }

    /** Waits in main for event from sender, as a resumable sub does, and gives the event's first value (null when none came). */
    static Object waitFor(String event, Object sender) throws Exception {
        Object[] got = new Object[1];
        Common.WaitFor(event, main.processBA, new BA.ResumableSub() {
            @Override
            public void resume(BA ba, Object[] result) {
                got[0] = result[0];
            }
        }, sender);
        runUntil(() -> got[0] != null, 10_000);
        return got[0];
    }

    static boolean logged(String start) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith(start));
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        newProcess();
        String link = System.getProperty("link");
        startMain(link);
        String[] notification = {null};
        runUntil(() -> {
            if (downloadewesingnow.mostCurrent != null && shadowOf(downloadewesingnow.mostCurrent).getLastForegroundNotification() != null) {
                android.os.Bundle extras = shadowOf(downloadewesingnow.mostCurrent).getLastForegroundNotification().extras;
                notification[0] = extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " | " + extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
            }
            return logged("Complete") || ShadowToast.shownToastCount() > 0;
        }, link == null ? 0 : 60000);
        runUntil(() -> false, 500);
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("Notification: " + notification[0]);
        for (String kind : new String[] {"Video", "Music"})
            for (File f : new File(publiccodewesing._duongdanmacdinh(main.processBA, kind)).listFiles())
                System.out.println("Saved: " + f + " (" + f.length() + " bytes)");
    }
}
