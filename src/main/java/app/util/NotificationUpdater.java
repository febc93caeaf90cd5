/*
 * Each show method builds a notification through builder, adds the buttons that fit the state
 * through action, and posts it with the caller's id and manager. Posting under the same id
 * replaces the earlier notification, so the service can call these as often as the state changes.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenvaro.tools.soundmeter.R;

/**
 * Posts the recorder service's notification on its channel "channel_1": the time and level while
 * recording, the last ones while paused, and the stopped state. Its buttons send the service its
 * commands: 100 start or resume, 101 pause, 102 stop (saving by the setting).
 */
public abstract class NotificationUpdater {

    public static void showRecordingNotification(Context service, String duration, int db, int icon, int id, NotificationManager manager) {
        // The int level is widened to float for formatDecibel, so 65 is written as "65.0".
        manager.notify(id, builder(service, icon, duration, TimeFormatter.formatDecibel(db) + " " + service.getString(R.string.db))
                .addAction(action(service, R.string.pause, 101))
                .addAction(action(service, R.string.save, 102)).build());
    }

    public static void showPausedNotification(Context service, String duration, float db, int icon, int id, NotificationManager manager) {
        manager.notify(id, builder(service, icon, duration, service.getString(R.string.paused) + " " + TimeFormatter.formatDecibel(db) + " " + service.getString(R.string.db))
                .addAction(action(service, R.string.resume, 100))
                .addAction(action(service, R.string.save, 102)).build());
    }

    public static void showStoppedNotification(Context service, int icon, int id, NotificationManager manager) {
        manager.notify(id, builder(service, icon, service.getString(R.string.app_name), service.getString(R.string.stopped))
                .addAction(action(service, R.string.start, 100)).build());
    }

    private static Notification.Builder builder(Context context, int icon, String title, String text) {
        // From Android O a channel is required; older versions take the plain builder.
        // setOnlyAlertOnce keeps repeated updates from alerting again.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, "channel_1") : new Notification.Builder(context);
        return builder.setSmallIcon(icon).setContentTitle(title).setContentText(text).setOnlyAlertOnce(true);
    }

    /**
     * The context is the recorder service itself, so the button's intent goes back to it.
     */
    private static Notification.Action action(Context service, int label, int command) {
        Intent intent = new Intent(service, service.getClass()).putExtra("sound_meter_service", command);
        // The command doubles as request code, keeping the three PendingIntents apart; with one
        // shared code their intents would differ only in extras, so FLAG_UPDATE_CURRENT would
        // merge them into one.
        PendingIntent pendingIntent = PendingIntent.getService(service, command, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Icon 0: the buttons carry only their labels.
        return new Notification.Action.Builder(0, service.getString(label), pendingIntent).build();
    }
}
