// Stand-in for B4A's Notification (own code, not the library), on Android's Notification.Builder.
package anywheresoftware.b4a.objects;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.BA;

/**
 * Sound, vibrate and light start off here, while B4A turns them on by default; every notification
 * shares one low-importance channel, and on Android 8 and later that channel, not setDefaults,
 * decides sound and vibration.
 */
public class NotificationWrapper {
    private Notification.Builder builder;
    private int defaults;

    public void Initialize() {
        Context c = BA.applicationContext;
        c.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel("default", "Downloads", NotificationManager.IMPORTANCE_LOW));
        builder = new Notification.Builder(c, "default");
    }

    public void setIcon(String name) {
        Context c = BA.applicationContext;
        builder.setSmallIcon(c.getResources().getIdentifier(name, "drawable", c.getPackageName()));
    }

    public void setVibrate(boolean value) {
        setDefault(Notification.DEFAULT_VIBRATE, value);
    }

    public void setSound(boolean value) {
        setDefault(Notification.DEFAULT_SOUND, value);
    }

    public void setLight(boolean value) {
        setDefault(Notification.DEFAULT_LIGHTS, value);
    }

    private void setDefault(int flag, boolean value) {
        defaults = value ? defaults | flag : defaults & ~flag;
    }

    public void setAutoCancel(boolean value) {
        builder.setAutoCancel(value);
    }

    /** Activity is the module (class) that a tap on the notification opens. */
    public void SetInfo(BA ba, CharSequence title, CharSequence body, Object activity) {
        Intent open = new Intent(ba.context, (Class<?>) activity);
        builder.setContentTitle(title).setContentText(body)
                .setContentIntent(PendingIntent.getActivity(ba.context, 0, open, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public Notification getObject() {
        return builder.setDefaults(defaults).build();
    }

    public void Notify(int id) {
        BA.applicationContext.getSystemService(NotificationManager.class).notify(id, getObject());
    }
}
