/*
 * An Android service records sound levels through an AudioRecorder and turns its status callbacks
 * into running decibel statistics kept in public static fields. Commands arrive as int codes in
 * the "sound_meter_service" extra of onStartCommand, and bound clients can reach the instance
 * through RecorderBinder. The recorder reports back through onStatusChanged, which mirrors each
 * state to two home-screen widgets, the notification with id 1 and a
 * "com.android.soundmeter.broadcast" broadcast. On a stop callback, beginRecording stores a
 * History row and then clearRecordingState resets the statistics and the related preferences for
 * the next session.
 */
package com.fenvaro.tools.soundmeter.recordmanager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.fenvaro.tools.soundmeter.R;
import com.fenvaro.tools.soundmeter.app.MyApplication;
import com.fenvaro.tools.soundmeter.models.History;
import com.fenvaro.tools.soundmeter.view.SoundRecordWidgetOne;
import com.fenvaro.tools.soundmeter.view.SoundRecordWidgetTwo;

import database.HistoryRepository;

import app.util.NotificationUpdater;
import app.util.RecordFileHelper;
import app.util.TimeFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecorderService extends Service implements AudioRecorder.RecordStatusListener {
    /**
     * Created lazily by getAudioRecorder and set back to null in onDestroy, so command paths check
     * it or create it first.
     */
    public AudioRecorder recorder;

    /**
     * durationSeconds 记录时长
     * serviceState  当前Service状态,分记录中，暂停，已停止等
     */
    private float lastValue;
    /**
     * Latest sample in dB after the calibration offset, never below 0.
     */
    public static float currentValue;
    public static float minValue;
    public static float maxValue;
    /**
     * Equals sumValue / sampleCount, except right after the first sample, when updateStats seeds
     * it directly.
     */
    public static float avgValue;
    public static float sumValue;
    /**
     * Whole seconds reported by the recorder; when an audio file is saved it is replaced by the
     * file's measured length.
     */
    public static long durationSeconds;
    /**
     * 0 means stopped, 1 recording and 2 paused, as set in onStatusChanged and onDestroy.
     */
    public static int serviceState;
    public static int sampleCount;

    /**
     * Second count at the last widget and notification refresh, used to limit those refreshes to
     * one per elapsed second.
     */
    private long lastDuration;
    /**
     * Formatted elapsed time of the last sample, reused by the paused notification.
     */
    private String lastDisplay;
    private String title, startTime, filePath, mark;


    private SoundRecordWidgetOne widgetOne;
    private SoundRecordWidgetTwo widgetTwo;
    private NotificationManager notificationManager;
    /**
     * Makes the next updateStats call seed min, max and avg from one sample instead of comparing
     * against zeros.
     */
    private boolean firstSample = true;
    /**
     * Save choice set by command 202 and consumed once by beginRecording; null means the
     * "save_audio_file" preference decides.
     */
    private Boolean requestedSave;
    public SharedPreferences preferences;

    /**
     * 清除所记录
     */
    private void clearRecordingState() {
        // Resets the statistics and title and re-arms firstSample, so the next session's first
        // sample seeds min and max again.
        currentValue = 0;
        maxValue = 0;
        minValue = 0;
        avgValue = 0;
        sumValue = 0;
        sampleCount = 0;
        title = null;
        firstSample = true;
        if (!TextUtils.isEmpty(mark)) {
            mark = null;
        }
        // beginRecording has already copied the mark into the History row by the time this runs,
        // so clearing the stored mark here does not lose it.
        preferences.edit().putString("mark_information", "").apply();
        if (preferences.getBoolean("recording_occupied", false)) {
            preferences.edit().putBoolean("recording_occupied", false).apply();
        }
    }

    /**
     * Maps a level to one of eleven descriptions in 10 dB bands from 30 to 120; for example 55
     * falls into db_intro_four and 125 into db_intro_eleven. Callers pass values clamped at 0, so
     * the first band covers 0 up to 30.
     */
    private String getLevelDescription(float db) {
        if (db >= 0 && db < 30.0F) {
            return getString(R.string.db_intro_one);
        } else if (db < 40.0F) {
            return getString(R.string.db_intro_two);
        } else if (db < 50.0F) {
            return getString(R.string.db_intro_three);
        } else if (db < 60.0F) {
            return getString(R.string.db_intro_four);
        } else if (db < 70.0F) {
            return getString(R.string.db_intro_five);
        } else if (db < 80.0F) {
            return getString(R.string.db_intro_six);
        } else if (db < 90.0F) {
            return getString(R.string.db_intro_seven);
        } else if (db < 100.0F) {
            return getString(R.string.db_intro_eight);
        } else if (db < 110.0F) {
            return getString(R.string.db_intro_nine);
        } else if (db < 120.0F) {
            return getString(R.string.db_intro_ten);
        } else {
            return getString(R.string.db_intro_eleven);
        }
    }

    private void updateStats() {
        // Runs after sumValue and sampleCount already include the new sample. For samples 40, 50,
        // 60: the first sets all three to 40, the second gives max 50 and avg 90/2 = 45, and the
        // third gives max 60 and avg 150/3 = 50.
        if (firstSample) {
            minValue = currentValue;
            avgValue = currentValue;
            maxValue = currentValue;
            firstSample = false;
        } else {
            if (currentValue < minValue) {
                minValue = currentValue;
            }
            if (currentValue > maxValue) {
                maxValue = currentValue;
            }
            avgValue = sumValue / sampleCount;
        }
    }

    /**
     * 保存记录并清除状态
     */
    private void beginRecording() {
        // An explicit choice from command 202 takes precedence; it is cleared so that a later stop
        // arriving by another path falls back to the preference.
        final boolean isSave = requestedSave != null ? requestedSave : preferences.getBoolean("save_audio_file", false);
        requestedSave = null;
        mark = preferences.getString("mark_information", "");
        if (isSave) {
            filePath = AudioRecorder.getOutputPath();
            // Saving with a file runs on a separate thread, so here the insert, the reset and
            // broadcast 4 all happen after this method returns, in that order.
            new Thread() {

                @Override
                public void run() {
                    try {
                        // 18000 seconds is five hours; broadcast 57 is sent first when the session
                        // reached that length.
                        if (durationSeconds >= 18000) {
                            sendStateBroadcast(57);
                        }
                        // 计算文件时长
                        long fileDuration = RecordFileHelper.getAudioDuration(filePath);
                        // The helper's result is divided by 1000, so it is treated as
                        // milliseconds; for example 65400 becomes 65 seconds.
                        durationSeconds = fileDuration / 1000;
                        // 保存History
                        saveHistory(true);
                        clearRecordingState();
                        getAudioRecorder().clearCalibrateLog();
                        sendStateBroadcast(4);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError error) {
                        error.printStackTrace();
                    }

                }
            }.start();
        } else {
            // Without a file the save, reset and broadcast happen at once on the calling thread.
            filePath = null;
            saveHistory(false);
            clearRecordingState();
            getAudioRecorder().clearCalibrateLog();
            sendStateBroadcast(4);
        }
    }

    /**
     * 保存至数据库
     *
     * @param isSave
     */
    private void saveHistory(boolean isSave) {
        // Command 202 may have supplied a title; otherwise the current time in yyyyMMdd_HHmmss
        // form is used.
        if (title == null) {
            title = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis()));
        }
        // Uses the recorder's start time rather than the time of saving.
        startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(AudioRecorder.getRecordStartTime()));

        History history = new History();
        history.setTitle(title);
        history.setStartTime(startTime);
        history.setDuration((int) durationSeconds);
        // The average is cut to an int before banding, so 59.8 becomes 59 and maps to
        // db_intro_four.
        history.setStatus(getLevelDescription((int) avgValue));
        history.setMinValue(minValue);
        history.setAvgValue(avgValue);
        history.setMaxValue(maxValue);
        history.setPath(isSave ? filePath : null);
        // The calibration log and the file path are stored only when an audio file was saved.
        history.setStorageVolume(isSave ? getAudioRecorder().getCalibrateLog() : null);
        history.setMark(mark);
        HistoryRepository.getInstance(RecorderService.this).insert(history);
    }

    /**
     * 发广播
     *
     * @param state
     */
    private void sendStateBroadcast(int state) {
        // Carries the state code in the "is_change_ui" extra; codes sent from this class are 1, 2,
        // 4, 6, 57, 203 and 204. A SecurityException is logged and otherwise ignored.
        try {
            Intent iChangeUI = new Intent("com.android.soundmeter.broadcast");
            iChangeUI.putExtra("is_change_ui", state);
            sendBroadcast(iChangeUI);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Without RECORD_AUDIO it only shows a toast and returns, so no foreground notification
     * appears and recording does not start. The argument is true only when starting from the
     * stopped state, which is the only case that calls prepareRecording.
     */
    private void startForegroundRecording(boolean start) {
        List<String> permissions = new ArrayList<>();
        String[] requires = new String[]{"android.permission.RECORD_AUDIO"};
        for (String require : requires) {
            if (ContextCompat.checkSelfPermission(this, require) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(require);
            }
        }
        if (!permissions.isEmpty()) {
            if (MyApplication.getAppContext() != null && MyApplication.getAppContext().getApplicationContext() != null) {
                String requestPermission = String.format(getString(R.string.microphone_permission), getString(R.string.app_name));
                Toast.makeText(MyApplication.getAppContext().getApplicationContext(), requestPermission, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (start) {
            if (MyApplication.getAppContext() != null) {
                RecordFileHelper.prepareRecording(MyApplication.getAppContext(), preferences);
            }
        }
        if (recorder == null) {
            getAudioRecorder();
        }
        Notification.Builder builder = null;
        // On API 26 and above the notification needs a channel; if creating it throws, the whole
        // start is abandoned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                builder = new Notification.Builder(this, "channel_1");
                if (notificationManager != null) {
                    NotificationChannel channel = new NotificationChannel("channel_1", "sound meter", NotificationManager.IMPORTANCE_LOW);
                    notificationManager.createNotificationChannel(channel);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else {
            builder = new Notification.Builder(this);
        }
        // From API 30 the microphone foreground-service type is passed along with the
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            startForeground(1, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        } else {
            startForeground(1, builder.build());
        }
        // recorder is non-null here because getAudioRecorder assigns the field.
        recorder.startRecording(false);
    }

    @Override
    public void onStatusChanged(int what, long duration, float amp) {
        if (what == 1) {
            // Widgets and listeners are told about the switch to recording once, not on every
            // sample.
            if (serviceState != 1) {
                serviceState = 1;
                widgetOne.updateWidget(this, 1);
                widgetTwo.updateWidget(this, serviceState);
                sendStateBroadcast(1);
            }
            // Adds the stored calibration offset and clamps at 0; for example 35.6 with an offset
            // of -5 gives 30.6, shown as 30.
            int calibrateValue = preferences.getInt("calibrate_value", 0);
            amp = amp + calibrateValue;
            if (amp < 0) {
                amp = 0;
            }
            final int decibel = (int) amp;
            // The duration is cast to int before dividing, so 65400 ms gives 65 seconds.
            int seconds = (int) duration / 1000;
            durationSeconds = seconds;
            final String display = TimeFormatter.formatDuration(seconds);
            lastValue = amp;
            lastDisplay = display;
            currentValue = amp;
            sumValue += amp;
            sampleCount++;
            updateStats();
            // 确保更新频率
            if (lastDuration != durationSeconds) {
                lastDuration = durationSeconds;
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            widgetOne.updateDbText(RecorderService.this, TimeFormatter.formatDecibel(decibel));
                            widgetTwo.updateDbText(RecorderService.this, TimeFormatter.formatDecibel(decibel));
                            NotificationUpdater.showRecordingNotification(RecorderService.this, display, decibel, R.mipmap.noti_icon, 1, notificationManager);
                        } catch (Exception | OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        } else if (what == 2) {
            // Paused: widgets and notification show the last sample and the elapsed time recorded
            // when it arrived.
            serviceState = 2;
            widgetOne.updateWidget(this, 2);
            widgetOne.updateDbText(this, TimeFormatter.formatDecibel(lastValue));
            widgetTwo.updateWidget(this, serviceState);
            widgetTwo.updateDbText(this, TimeFormatter.formatDecibel(lastValue));
            NotificationUpdater.showPausedNotification(this, lastDisplay, lastValue, R.mipmap.noti_icon, 1, notificationManager);
            sendStateBroadcast(2);
        } else if (what == 4) {
            // Stopped: widgets are blanked and the notification switched before beginRecording
            // saves the session.
            serviceState = 0;
            widgetOne.updateWidget(this, 0);
            widgetOne.updateDbText(this, "");
            widgetTwo.updateWidget(this, serviceState);
            widgetTwo.updateDbText(this, "");
            NotificationUpdater.showStoppedNotification(this, R.mipmap.noti_icon, 1, notificationManager);
            beginRecording();
        } else if (what == 3) {
            // Discards the session without saving; only the reset and broadcast 203 happen, and
            // widgets are left unchanged.
            serviceState = 0;
            sendStateBroadcast(203);
            clearRecordingState();
            getAudioRecorder().clearCalibrateLog();
        } else if (what == 6) {
            // Also discards without saving, but it resets the widgets and notification as well and
            // broadcasts 6.
            serviceState = 0;
            clearRecordingState();
            getAudioRecorder().clearCalibrateLog();
            widgetOne.updateWidget(this, serviceState);
            widgetOne.updateDbText(this, "");
            widgetTwo.updateWidget(this, serviceState);
            widgetTwo.updateDbText(this, "");
            NotificationUpdater.showStoppedNotification(this, R.mipmap.noti_icon, 1, notificationManager);
            sendStateBroadcast(6);
        } else if (what == 5) {
            sendStateBroadcast(204);
        }
    }

    /**
     * Acts only once onCreate has set notificationManager; id 1 is the same id used for the
     * foreground notification.
     */
    public void stopRecorderService() {
        try {
            if (notificationManager != null) {
                stopSelf();
                notificationManager.cancel(1);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Keeps a single recorder and registers this service as its status listener, so every callback
     * reaches onStatusChanged.
     */
    public AudioRecorder getAudioRecorder() {
        if (recorder == null) {
            recorder = new AudioRecorder(this);
            recorder.setStatusListener(this);
        }
        return recorder;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RecorderBinder();
    }

    public class RecorderBinder extends Binder {
        public RecorderService getService() {
            return RecorderService.this;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int currentNightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
            case Configuration.UI_MODE_NIGHT_YES:
                if (serviceState == 2) {
                    NotificationUpdater.showPausedNotification(RecorderService.this, lastDisplay, lastValue, R.mipmap.noti_icon, 1, notificationManager);
                } else if (serviceState == 0) {
                    NotificationUpdater.showStoppedNotification(RecorderService.this, R.mipmap.noti_icon, 1, notificationManager);
                }
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        widgetOne = SoundRecordWidgetOne.getInstance();
        widgetTwo = SoundRecordWidgetTwo.getInstance();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recorder != null) {
            recorder.release();
            recorder.setEventListener(null);
            recorder = null;
        }
        serviceState = 0;
        clearRecordingState();
        widgetOne.updateWidget(this, serviceState);
        widgetTwo.updateWidget(this, serviceState);
        sendStateBroadcast(6);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("sound_meter_service")) {
                    int type = bundle.getInt("sound_meter_service", 0);
                    switch (type) {
                        // Start or resume: the argument is true only from state 0, so resuming
                        // from a pause skips file preparation.
                        case 100:
                            if (serviceState != 1) {
                                boolean start = (serviceState == 0);
                                startForegroundRecording(start);
                            }
                            break;
                        case 101:
                        case 201:
                            if (recorder != null) {
                                recorder.pauseRecording();
                            }
                            break;
                        case 202:
                            // Stop using the save choice, title and path given in the extras;
                            // requestedSave passes the choice on to beginRecording.
                            if (recorder != null) {
                                boolean isSave = bundle.getBoolean("is_save_recorder", false);
                                title = bundle.getString("file_title");
                                String filePath = isSave ? bundle.getString("file_path") : null;
                                requestedSave = isSave;
                                recorder.stopRecording(isSave, filePath, false);
                            }
                            break;
                        case 102:
                            // Stop using the preference; the output path is built from the session
                            // start time and the stored format, ".amr" by default.
                            if (recorder != null) {
                                boolean saveAudioFile = preferences.getBoolean("save_audio_file", false);
                                if (saveAudioFile) {
                                    String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(AudioRecorder.getRecordStartTime()));
                                    String recordFormat = preferences.getString("record_format_current", ".amr");
                                    String storagePath = RecordFileHelper.buildOutputPath(MyApplication.getAppContext(), time, false, recordFormat);
                                    recorder.stopRecording(true, storagePath, false);
                                } else {
                                    recorder.stopRecording(false, null, false);
                                }
                            }
                            break;
                        // Codes 200 and 204 start the recorder directly, without the permission
                        // check or the foreground call in startForegroundRecording.
                        case 200:
                            if (recorder == null) {
                                getAudioRecorder();
                            }
                            recorder.startRecording(false);
                            break;
                        case 204:
                            if (recorder == null) {
                                getAudioRecorder();
                            }
                            recorder.startRecording(true);
                            break;
                        // The third argument is true only here, for a stop that discards the
                        // recording.
                        case 203:
                            if (recorder != null) {
                                recorder.stopRecording(false, null, true);
                            }
                            break;
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
