/*
 * Second home-screen widget layout for the recorder, showing a status image, the latest dB text
 * and one button whose icon and action follow the recorder's state. updateDbText starts a fresh
 * shared RemoteViews with the text. updateWidget sets the state's controls and a whole-widget tap
 * that opens MainActivity's recording screen, then pushes the views to every placed widget of this
 * provider. getInstance gives a lazily created object for these calls, and onUpdate runs
 * updateWidget when the system asks for an update.
 */
package com.fenvaro.tools.soundmeter.view;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.fenvaro.tools.soundmeter.R;
import com.fenvaro.tools.soundmeter.activity.MainActivity;
import com.fenvaro.tools.soundmeter.recordmanager.RecorderService;

public class SoundRecordWidgetTwo extends AppWidgetProvider {

    /**
     * Lazily created singleton; provider objects the system creates for broadcasts share the same
     * static remoteViews.
     */
    private static SoundRecordWidgetTwo instance;
    /**
     * A single RemoteViews is shared statically. Visibility and icon changes build up across
     * calls until updateDbText makes it anew, so each state branch sets every view it depends on.
     */
    private static RemoteViews remoteViews;

    public static SoundRecordWidgetTwo getInstance() {
        if (instance == null) {
            synchronized (SoundRecordWidgetTwo.class){
                if (instance==null){
                    instance=new SoundRecordWidgetTwo();
                }
            }
        }
        return instance;
    }

    /**
     * States 1 and 2 hide the microphone, show the status image and dB text, switch the button to
     * the save icon and make it send 102 to RecorderService; the status image tells 1 and 2 apart.
     * State 0 reverses those visibilities, shows the stop icon and makes the same button send 100.
     * Any other state leaves every view as it was.
     */
    private void updateRecordingControls(Context context, int serviceState) {
        if (serviceState == 1 || serviceState == 2) {
            remoteViews.setViewVisibility(R.id.sound_recorder_widget_two_iv_mic, View.GONE);
            remoteViews.setViewVisibility(R.id.sound_recorder_widget_two_iv_recording_status, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.sound_recorder_widget_two_tv_db_value, View.VISIBLE);
            remoteViews.setImageViewResource(R.id.sound_recorder_widget_two_iv_record_operation, R.drawable.widget_ic_save);
            if (serviceState == 1) {
                remoteViews.setImageViewResource(R.id.sound_recorder_widget_two_iv_recording_status, R.drawable.widget_circular_recording_shape);
            } else {
                remoteViews.setImageViewResource(R.id.sound_recorder_widget_two_iv_recording_status, R.drawable.widget_circular_pause_recording_shape);
            }

            Intent operationIntent = new Intent(context, RecorderService.class);
            operationIntent.putExtra("sound_meter_service", 102);
            // Distinct request codes 4 and 2 keep the two service PendingIntents apart, because
            // their intents differ only in an extra, which PendingIntent matching ignores.
            PendingIntent pendingIntent = PendingIntent.getService(context, 4, operationIntent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.sound_recorder_widget_two_iv_record_operation, pendingIntent);
        } else if (serviceState == 0) {
            remoteViews.setViewVisibility(R.id.sound_recorder_widget_two_iv_recording_status, View.GONE);
            remoteViews.setViewVisibility(R.id.sound_recorder_widget_two_tv_db_value, View.GONE);
            remoteViews.setViewVisibility(R.id.sound_recorder_widget_two_iv_mic, View.VISIBLE);
            remoteViews.setImageViewResource(R.id.sound_recorder_widget_two_iv_record_operation, R.drawable.widget_ic_stop);
            // If building this PendingIntent fails, the error is logged and the button keeps
            // whatever tap action the shared views already had.
            Intent intent = null;
            try {
                intent = new Intent(context, RecorderService.class);
                intent.putExtra("sound_meter_service", 100);
                PendingIntent pendingIntent = PendingIntent.getService(context, 2, intent,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.sound_recorder_widget_two_iv_record_operation, pendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike updateRecordingControls, any failure here, including in building the RemoteViews, is
     * logged and ignored. Each dB text starts a new RemoteViews, so the texts of a long recording
     * do not pile up in it; updateWidget then sets the controls for the service's state again.
     */
    public void updateDbText(Context context, String text) {
        try {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.sound_recorder_widget_two_layout);
            remoteViews.setTextViewText(R.id.sound_recorder_widget_two_tv_db_value, text);
            updateWidget(context, RecorderService.serviceState);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the shared RemoteViews only when no dB text has done so yet, then lays this state's
     * controls and tap actions over what it already holds.
     */
    public void updateWidget(Context context, int serviceState) {
        if (remoteViews == null) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.sound_recorder_widget_two_layout);
        }
        updateRecordingControls(context, serviceState);
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("enter_record_fragment", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.sound_recorder_widget_two, pendingIntent);
        pushAppWidgetUpdate(context, remoteViews);
    }

    /**
     * Applies the views to every widget of this provider class rather than to specific ids;
     * failures are logged.
     */
    public void pushAppWidgetUpdate(Context context, RemoteViews remoteViews) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        try {
            ComponentName componentName = new ComponentName(context, getClass());
            widgetManager.updateAppWidget(componentName, remoteViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with the action update_soundrecord_widget are consumed here and trigger no
        // AppWidgetProvider callback; all others are dispatched as usual.
        if (!"update_soundrecord_widget".equals(intent.getAction())) {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Rebuilds the controls from RecorderService's current state on each system update
        // request.
        updateWidget(context, RecorderService.serviceState);
    }
}
