/*
 * Home-screen widget that shows the recorder's state and the latest dB text, and controls the
 * recorder or opens the app when tapped. updateDbText and updateWidget both fill the shared static
 * RemoteViews through updateRecordingControls. They then add a whole-widget tap that opens
 * MainActivity's recording screen and push the result to every placed widget of this provider.
 * getInstance gives a lazily created object for calling them outside a broadcast, and the system's
 * update broadcasts reach the same path through onUpdate.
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

public class SoundRecordWidgetOne extends AppWidgetProvider {
    /**
     * Lazily created singleton; the system creates its own provider objects to deliver broadcasts,
     * but all of them share the static remoteViews.
     */
    private static SoundRecordWidgetOne instance;
    /**
     * A single RemoteViews is shared statically, so each update carries every view change applied
     * since updateDbText last made it anew.
     */
    private static RemoteViews remoteViews;

    public static SoundRecordWidgetOne getInstance() {
        if (instance == null) {
            synchronized (SoundRecordWidgetOne.class){
                if (instance==null){
                    instance=new SoundRecordWidgetOne();
                }
            }
        }
        return instance;
    }

    /**
     * States 1 and 2 show the recording panel, with the icon telling them apart, and make its
     * button send 102 to RecorderService. State 0 shows the start panel, whose tap sends 100. Any
     * other state leaves the views as they were.
     */
    private void updateRecordingControls(Context context, int serviceState) {
        if (serviceState == 1 || serviceState == 2) {
            remoteViews.setViewVisibility(R.id.sound_recorder_widget_rl_start, View.GONE);
            remoteViews.setViewVisibility(R.id.sound_recorder_widget_ll_recording, View.VISIBLE);
            if (serviceState == 1) {
                remoteViews.setImageViewResource(R.id.sound_recorder_widget_iv_record_operation, R.drawable.widget_ic_recording);
            } else {
                remoteViews.setImageViewResource(R.id.sound_recorder_widget_iv_record_operation, R.drawable.widget_ic_record_stop);
            }
            Intent operationIntent = new Intent(context, RecorderService.class);
            operationIntent.putExtra("sound_meter_service", 102);
            // Request codes 4 and 2 keep the two service PendingIntents apart: their intents
            // differ only in the extra, which PendingIntent matching ignores, so with a shared
            // code both buttons would resolve to one PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getService(context, 4, operationIntent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.sound_recorder_widget_iv_record_operation, pendingIntent);
        } else if (serviceState == 0) {
            remoteViews.setViewVisibility(R.id.sound_recorder_widget_ll_recording, View.GONE);
            remoteViews.setViewVisibility(R.id.sound_recorder_widget_rl_start, View.VISIBLE);
            Intent intent = new Intent(context, RecorderService.class);
            intent.putExtra("sound_meter_service", 100);
            PendingIntent pendingIntent = PendingIntent.getService(context, 2, intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.sound_recorder_widget_rl_start, pendingIntent);
        }
    }

    /**
     * Each dB text starts a new RemoteViews, so the texts of a long recording do not pile up in it;
     * updateWidget then sets the controls for the service's state again and pushes it.
     */
    public void updateDbText(Context context, String text) {
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.sound_recorder_widget_one_layout);
        remoteViews.setTextViewText(R.id.sound_recorder_widget_tv_db_value, text);
        updateWidget(context, RecorderService.serviceState);
    }

    public void updateWidget(Context context, int serviceState) {
        if (remoteViews == null) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.sound_recorder_widget_one_layout);
        }
        updateRecordingControls(context, serviceState);
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("enter_record_fragment", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.sound_recorder_widget_one, pendingIntent);
        pushAppWidgetUpdate(context,remoteViews);
    }

    /**
     * Applies the views to every widget of this provider class at once rather than to given widget
     * ids; failures are logged.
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
        // Broadcasts with the action update_soundrecord_widget stop here and never reach
        // AppWidgetProvider, so they trigger none of its callbacks; all others are dispatched as
        // usual.
        if (!"update_soundrecord_widget".equals(intent.getAction())) {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Rebuilds the controls from RecorderService's current state whenever the system requests
        // an update.
        updateWidget(context, RecorderService.serviceState);
    }

}
