/*
 * Shows a live sound-level dial and drives recording by sending command intents to
 * RecorderService, whose broadcasts switch the buttons, dialogs and readings here. onCreateView
 * picks a layout from the "theme" preference, then onActivityCreated runs findViews before
 * setupComponents, which registers the broadcast receiver and restores button state from
 * RecorderService.serviceState. Level readings arrive through updateVolume from any thread and are
 * posted to the UI thread. Saving pauses the service, optionally asks once whether to keep the
 * audio file, takes a name and sends a save command. Broadcast code 4 then resets the view,
 * reports the result and may trigger a backup.
 */
package com.fenvaro.tools.soundmeter.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.fenvaro.tools.soundmeter.R;
import com.fenvaro.tools.soundmeter.activity.MainActivity;
import com.fenvaro.tools.soundmeter.activity.RecordDetailActivity;
import com.fenvaro.tools.soundmeter.backup.repository.BackupRepository;
import com.fenvaro.tools.soundmeter.dialog.CommonDialog;
import com.fenvaro.tools.soundmeter.dialog.DialogLoading;
import com.fenvaro.tools.soundmeter.dialog.NameDialog;
import com.fenvaro.tools.soundmeter.models.History;
import com.fenvaro.tools.soundmeter.recordmanager.RecorderService;
import com.fenvaro.tools.soundmeter.view.DialPointerView;

import analytics.AnalyticsTracker;

import database.HistoryRepository;

import app.volume.VolumeUpdateHandler;

import ads.appopen.AppOpenAdsManager;

import promotion.AppActions;

import app.util.TimeFormatter;
import util.MicPermission;
import util.SettingsIntents;
import app.util.RecordFileHelper;
import app.util.AdHelper;
import app.util.ClickGuard;
import app.util.Permissions;
import app.util.ThemeIcons;

import toast.ToastHelper;

import startup.FirstRecordHelper;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import promotion.PromotionPolicy;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

/**
 * Most public fields are also read or written by the host activity and VolumeUpdateHandler;
 * context and activity stay null until setupComponents runs.
 */
public class VolumeDialFragment extends Fragment implements View.OnClickListener {
    public Context context;
    public SharedPreferences preferences;
    public MainActivity activity;
    private ServiceStateReceiver receiver;
    private View rootView;
    private NameDialog nameDialog;
    private CommonDialog commonDialog;
    /**
     * Set to true by the SoundPool load callback once the alert sample is ready; it is never reset
     * to false.
     */
    public boolean soundLoaded;
    /**
     * Cancelled and cleared when broadcast code 2 arrives and in onDestroy.
     */
    public Vibrator vibrator;
    // 音乐播放器
    public SoundPool soundPool;
    /**
     * Theme number from the "theme" preference: 1 to 3 select their own layouts, and any other
     * value falls through to the fourth layout and the theme 4 branches.
     */
    private int themeType;
    private DialPointerView dialPointerView;
    private ImageView startButton;
    private ImageView pauseButton;
    private ImageView resetButton;
    private ImageView saveButton;
    /**
     * Set only by broadcast code 57 and dismissed by code 4 through getLoadingDialog.
     */
    private DialogLoading loading;
    private String recordName;
    /***
     * 是否保存录音文件
     */
    private boolean isSaveRecorder;
    // 文件路径
    private String filePath;
    /**
     * The host must call setRecordListener before saving or before broadcast codes 4, 6 or 203
     * arrive, because those paths call it without a null check.
     */
    public RecordStateListener listener;

    /**
     * Callbacks to the host, fired when a save is confirmed and on broadcast codes 4, 6 and 203.
     */
    public interface RecordStateListener {

        /***
         * 当录音状态改变时
         *
         * @param isRecording 录音状态
         */
        void onRecordingStateChanged(boolean isRecording);

        /***
         * 当重置录音时
         */
        void onReset();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 101 matches the code checkRecordPermission passes to requestPermissions.
        if (101 == requestCode) {
            // The first denied entry shows the explanation dialog and ends the method, so
            // recording starts only when every result is granted; an empty result array has no
            // denial and also starts recording.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    final int index = i;
                    String advise = String.format(getString(R.string.microphone_permission), getString(R.string.app_name));
                    new CommonDialog(context, themeType, true, getString(R.string.tip), advise, getString(R.string.ok), new CommonDialog.OnCommonClickListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onOk() {
                            // A false rationale answer sends the user to system settings, because
                            // asking again would not show a prompt; otherwise the permission is
                            // requested again.
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[index]);
                            if (!showRationale) {
                                // Called on the app-open ads manager before the app leaves for
                                // system settings.
                                AppOpenAdsManager.getInstance(activity.getApplication()).markSkipNextShow();
                                Intent intent = SettingsIntents.getPermissionSettingsIntent(activity);
                                // Falls back to the app details screen when no permission-specific
                                // settings intent is available.
                                if (intent == null) {
                                    intent = SettingsIntents.getAppDetailsIntent(activity);
                                }
                                try {
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                checkRecordPermission();
                            }
                        }
                    }).show();
                    // Restores the default flag so a later result not started by
                    // checkRecordPermission is treated as external.
                    permissionGranted = true;
                    return;
                }
            }
            startRecording();
            // checkRecordPermission clears this flag, so the activity is told recording started
            // only when the request came from somewhere else.
            if (permissionGranted) {
                activity.handleRecordingStatus(true);
            }
            permissionGranted = true;
        }
    }

    /**
     * Returns true only when recording can start now. If RECORD_AUDIO is missing it asks for it
     * and returns false, and the result is handled in onRequestPermissionsResult. With the
     * permission held it returns true on Android 8.0 and later, and below that it returns whatever
     * MicPermission.isAvailable reports, without prompting.
     */
    private boolean checkRecordPermission() {
        int checkRecorder = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        if (checkRecorder != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, Permissions.audioPermissions, 101);
            permissionGranted = false;
            return false;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || MicPermission.isAvailable()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Cleared on the first startRecording call, so FirstRecordHelper runs once for each fragment
     * instance.
     */
    private boolean firstStart = true;

    public void startRecording() {
        if (firstStart) {
            firstStart = false;
            FirstRecordHelper.onFirstRecord(activity);
        }
        // Recording files are prepared only when the service reports state 0; in any other state
        // the service is just sent the start command.
        if (RecorderService.serviceState == 0) {
            RecordFileHelper.prepareRecording(context.getApplicationContext(), preferences);
        }
        startRecordService();
    }

    /***
     * 开启记录服务
     */
    public void startRecordService() {
        Intent intent = new Intent(context, RecorderService.class);
        // Command code 200 is this fragment's start request; pause, save and reset use 201, 202
        // and 203.
        intent.putExtra("sound_meter_service", 200);
        // Exceptions from startService are printed and ignored, so a failed start reaches the
        // caller without any error.
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 显示开始按钮
     */
    public void showStartButton() {
        // Acts only while pause is visible and leaves the enabled state of reset and save
        // unchanged, unlike showPauseButton.
        if (pauseButton.getVisibility() == View.VISIBLE) {
            pauseButton.setVisibility(View.GONE);
            if (startButton.getVisibility() == View.GONE) {
                startButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Defaults to theme 1 when the preference has never been written.
        themeType = preferences.getInt("theme", 1);
        if (themeType == 1) {
            rootView = inflater.inflate(R.layout.fragment_volume_dial_one, container, false);
        } else if (themeType == 2) {
            rootView = inflater.inflate(R.layout.fragment_volume_dial_two, container, false);
        } else if (themeType == 3) {
            rootView = inflater.inflate(R.layout.fragment_volume_dial_three, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_volume_dial_four, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // findViews has to run first, because setupComponents and restoreRecordState use the
        // buttons and the dial it looks up.
        findViews();
        setupComponents();
    }

    private void setupComponents() {
        context = getContext();
        activity = (MainActivity) getActivity();
        // When the fragment is detached, nothing is wired and the buttons get no click listeners.
        if (context != null && activity != null) {
            // Gift View 色条展示
            if (PromotionPolicy.isGiftEnabled(context) && !AppActions.isGiftHidden() && !AdHelper.isVip(context)) {
                giftSwitchView = rootView.findViewById(R.id.dial_gift_switch_view);
                if (giftSwitchView != null) {
                    giftSwitchView.setVisibility(View.VISIBLE);
                    AppActions.bindGiftSwitchView(activity, giftSwitchView);
                }
            }

            receiver = new ServiceStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.android.soundmeter.broadcast");
            // Registered on the activity as not exported, so only broadcasts from this app reach
            // the receiver; onDestroy unregisters it.
            ContextCompat.registerReceiver(activity, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

            restoreRecordState();

            setupPointerTheme();
            initSoundPool();
            startButton.setOnClickListener(this);
            pauseButton.setOnClickListener(this);
            resetButton.setOnClickListener(this);

            saveButton.setOnClickListener(this);
        }
    }

    private void setupPointerTheme() {
        dialPointerView.setTheme(themeType);
        // Waits for the first layout pass so the pointer image is set once the view has been
        // measured; the listener removes itself first so it runs only once.
        dialPointerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                dialPointerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Themes 1 and 2 share one pointer drawable, and every theme other than 1 to 3
                // uses the theme 4 pointer.
                if (themeType == 1 || themeType == 2) {
                    dialPointerView.setImageResourceId(R.drawable.theme01_bg_pointer);
                } else if (themeType == 3) {
                    dialPointerView.setImageResourceId(R.drawable.theme03_bg_pointer);
                } else {
                    dialPointerView.setImageResourceId(R.drawable.theme04_bg_pointer);
                }
                dialPointerView.resetPointer();
            }
        });
    }

    private void initSoundPool() {
        soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .build();
        if (soundPool != null) {
            soundPool.load(context, R.raw.alert_sound, 1);
            soundPool.setOnLoadCompleteListener(this::onSoundLoaded);
        }
    }

    private void findViews() {
        dialPointerView = rootView.findViewById(R.id.dial_pointer_view);
        startButton = rootView.findViewById(R.id.dial_iv_start);
        pauseButton = rootView.findViewById(R.id.dial_iv_pause);
        resetButton = rootView.findViewById(R.id.dial_iv_reset);
        saveButton = rootView.findViewById(R.id.dial_iv_save);
        // The four readout TextViews are null-checked wherever they are used, so a layout can
        // leave any of them out.
        currentVolumeText = rootView.findViewById(R.id.dial_tv_volume_current);
        avgVolumeText = rootView.findViewById(R.id.dial_tv_volume_avg);
        maxVolumeText = rootView.findViewById(R.id.dial_tv_volume_max);
        minVolumeText = rootView.findViewById(R.id.dial_tv_volume_min);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /***
     * 更新分贝
     *
     * @param decibel   当前分贝
     * @param minVolume 最小分贝
     * @param avgVolume 平均分贝
     * @param maxVolume 最大分贝
     * @param startTime 录制时长
     */
    public void updateVolume(float decibel, float minVolume, float avgVolume, float maxVolume, int startTime, boolean allowWarningTone) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> updateVolumeViews(decibel, minVolume, maxVolume, avgVolume, allowWarningTone));
    }

    private DialogLoading getLoadingDialog() {
        return loading;
    }

    private void onSoundLoaded(SoundPool soundPool, int sampleId, int status) {
        soundLoaded = true;
    }

    private void updateVolumeViews(float decibel, float minVolume, float maxVolume, float avgVolume, boolean allowWarningTone) {
        // Truncates toward zero, so 101.7 dB is stored as 101.
        currentVolume = (int) decibel;
        dialPointerView.setAngle(decibel);
        if (currentVolumeText != null) {
            String volume;
            // Themes 3 and 4 show whole numbers from 100 dB up; for example 101.7 is shown as
            // "101", while lower values and the other themes go through formatDecibel.
            if ((themeType == 3 || themeType == 4) && decibel >= 100) {
                volume = String.valueOf(currentVolume);
            } else {
                volume = TimeFormatter.formatDecibel(decibel);
            }
            currentVolumeText.setText(volume);
        }

        // Min, max and avg text is rewritten only when the value differs from the cached field,
        // and the cache is updated after the text is set.
        if (this.minVolume != minVolume) {
            if (minVolumeText != null) {
                minVolumeText.setText(TimeFormatter.formatDecibel(minVolume));
            }
            this.minVolume = minVolume;
        }
        if (this.maxVolume != maxVolume) {
            if (maxVolumeText != null) {
                maxVolumeText.setText(TimeFormatter.formatDecibel(maxVolume));
            }
            this.maxVolume = maxVolume;
        }
        if (this.avgVolume != avgVolume) {
            if (avgVolumeText != null) {
                avgVolumeText.setText(TimeFormatter.formatDecibel(avgVolume));
            }
            this.avgVolume = avgVolume;
        }

        // The handler is created on first use and cleared in onDestroy, so it is created again if
        // updates keep arriving.
        if (handler == null) {
            handler = new VolumeUpdateHandler(this);
        }
        // Message 0 is sent only when allowWarningTone is false.
        if (!allowWarningTone) {
            handler.sendEmptyMessage(0);
        }
    }

    private void pauseRecording() {
        pauseRecordService();
    }

    private void resetRecording() {
        resetService();
    }

    private void onSaveClick() {
        // The service is paused first, but pauseRecordService sends the command only while
        // serviceState is 1.
        pauseRecordService();
        // The save-audio question appears only on the first save; the tip flag is cleared before
        // the dialog opens, so dismissing the dialog still counts as seen.
        boolean showTip = preferences.getBoolean("tip_save_audio_file", true);
        if (showTip) {
            preferences.edit().putBoolean("tip_save_audio_file", false).apply();
            commonDialog = new CommonDialog(context, themeType, false, getString(R.string.save_audio_file), getString(R.string.save_audio_file_describe),
                    getString(R.string.save), new CommonDialog.OnCommonClickListener() {
                @Override
                public void onCancel() {
                    // Either button stores the choice and passes it to the settings screen, and
                    // both continue to the name dialog.
                    preferences.edit().putBoolean("save_audio_file", false).apply();
                    activity.updateSettingFragment(false);
                    showNameDialog();
                }

                @Override
                public void onOk() {
                    preferences.edit().putBoolean("save_audio_file", true).apply();
                    isSaveRecorder = true;
                    activity.updateSettingFragment(true);
                    showNameDialog();
                }
            });
            commonDialog.show();
        } else {
            showNameDialog();
        }
    }

    private void showNameDialog() {
        // The default name is the current time as year, month, day, then an underscore, then hour,
        // minute, second.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String date = formatter.format(new Date(System.currentTimeMillis()));
        nameDialog = new NameDialog(activity, context, themeType, true, false, getString(R.string.save), date, getString(R.string.name_empty), getString(R.string.ok), new NameDialog.OnNameListener() {
            @Override
            public void onConfirm(String name) {
                // The preference is read again here, so the first-save dialog and later changes in
                // settings both decide whether a file is kept.
                isSaveRecorder = preferences.getBoolean("save_audio_file", false);
                if (isSaveRecorder) {
                    // A clashing name only shows a toast; the path is still built and the save
                    // still goes ahead.
                    if (RecordFileHelper.exists(name)) {
                        ToastHelper.show(activity, themeType, getString(R.string.save_error));
                    }
                    // Falls back to the ".amr" extension when no format has been stored.
                    String format = preferences.getString("record_format_current", ".amr");
                    filePath = RecordFileHelper.buildOutputPath(context, name, false, format);
                }
                listener.onRecordingStateChanged(false);
                recordName = name;
                // A null path is passed when the audio is not kept, and startSaveService then
                // leaves out the file_path extra.
                startSaveService(isSaveRecorder ? filePath : null, recordName);
            }

            @Override
            public void onCancel() {

            }
        });
        nameDialog.show();
    }

    /**
     * 显示保存结果
     */
    private void showSaveResult() {
        // When the user opted to view records after saving, the first entry from
        // HistoryRepository.getAll is opened after the interstitial callback, so at least one
        // history entry must exist.
        boolean state = preferences.getBoolean("isViewRecordsAfterSaving", false);
        if (state) {
            Intent intent = new Intent(activity, RecordDetailActivity.class);
            List<History> histories = HistoryRepository.getInstance(activity.getApplicationContext()).getAll();
            History history = histories.get(0);
            intent.putExtra("id", history.getId());
            AdHelper.showInterstitial(activity, success -> openRecordDetail(intent, success));
            ToastHelper.show(activity, themeType, getString(R.string.save_success));
            // The argument is false when the detail screen is opened and true when the user stays
            // here.
            activity.onRecordSaved(false);
        } else {
            ToastHelper.show(activity, themeType, getString(R.string.save_successful_to_history));
            activity.onRecordSaved(true);
        }
    }

    /***
     * 打开记录详情
     *
     * @param intent 意图
     * @param state  状态
     */
    private void openRecordDetail(Intent intent, boolean state) {
        // The state argument is ignored. The request code 42 result goes to the activity's
        // onActivityResult, not this fragment's.
        activity.startActivityForResult(intent, 42);
    }

    public int currentVolume;
    /**
     * Last values written to the min, max and avg views; updateVolumeViews compares against them,
     * and resetViews sets them back to 0.
     */
    private float minVolume = 0;
    private float maxVolume = 0;
    private float avgVolume = 0;
    public TextView currentVolumeText;
    public TextView avgVolumeText;
    public TextView minVolumeText;
    public TextView maxVolumeText;


    /***
     * 启动保存服务
     *
     * @param filePath   文件路径
     * @param recordName 录制名称
     */
    private void startSaveService(String filePath, String recordName) {
        Intent intent = new Intent(context, RecorderService.class);
        intent.putExtra("sound_meter_service", 202);
        intent.putExtra("file_title", recordName);
        // Reads the field isSaveRecorder, not a parameter, so showNameDialog must update it before
        // calling here.
        intent.putExtra("is_save_recorder", isSaveRecorder);
        if (isSaveRecorder) {
            intent.putExtra("file_path", filePath);
        }
        context.startService(intent);
    }


    @Override
    public void onClick(View v) {
        // Taps that ClickGuard treats as too fast are dropped before any button is handled.
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.dial_iv_start) {
            // When permission is missing, a request is made and recording starts later from
            // onRequestPermissionsResult instead of here.
            boolean state = checkRecordPermission();
            if (state != true) {
                return;
            }
            startRecording();
        } else if (v.getId() == R.id.dial_iv_pause) {
            pauseRecording();
        } else if (v.getId() == R.id.dial_iv_reset) {
            resetRecording();
        } else if (v.getId() == R.id.dial_iv_save) {
            onSaveClick();
        }
    }

    /***
     * 显示暂停按钮
     */
    public void showPauseButton() {
        // Swaps only when start is visible, but always enables reset and save afterwards.
        if (startButton.getVisibility() == View.VISIBLE) {
            startButton.setVisibility(View.GONE);
            if (pauseButton.getVisibility() == View.GONE) {
                pauseButton.setVisibility(View.VISIBLE);
            }
        }
        setButtonsEnabled(true);
    }

    /**
     * 重置界面
     */
    public void resetViews() {
        // Needs context from setupComponents for the default text, so it must not run before the
        // fragment is set up.
        if (pauseButton.getVisibility() == View.VISIBLE) {
            pauseButton.setVisibility(View.GONE);
            if (startButton.getVisibility() == View.GONE) {
                startButton.setVisibility(View.VISIBLE);
            }
        }
        setButtonsEnabled(false);
        // Zeroing the cached values makes the next reading rewrite min, max and avg, even when it
        // repeats an earlier value.
        minVolume = 0;
        avgVolume = 0;
        maxVolume = 0;
        currentVolume = 0;
        if (dialPointerView != null) {
            dialPointerView.resetPointer();
        }
        if (currentVolumeText != null) {
            currentVolumeText.setText(context.getResources().getString(R.string.default_volume_value));
        }

        if (minVolumeText != null) {
            minVolumeText.setText(context.getResources().getString(R.string.default_volume_value));
        }
        if (maxVolumeText != null) {
            maxVolumeText.setText(context.getResources().getString(R.string.default_volume_value));
        }
        if (avgVolumeText != null) {
            avgVolumeText.setText(context.getResources().getString(R.string.default_volume_value));
        }
    }

    /**
     * Starts recording only when the same checks as checkRecordPermission pass, but it never shows
     * a permission prompt.
     */
    public void startRecordIfPermitted() {
        boolean permitted = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (permitted && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || MicPermission.isAvailable())) {
            startRecording();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // receiver is non-null only after setupComponents registered it, so an unattached fragment
        // skips unregistering.
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }

        if (giftSwitchView != null) {
            giftSwitchView.release();
            giftSwitchView = null;
        }

        if (dialPointerView != null) {
            dialPointerView.recycleBitmap();
        }

        if (soundPool != null) {
            soundPool.setOnLoadCompleteListener(null);
            soundPool.release();
            soundPool = null;
        }

        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }

        // Pending handler messages are removed so none are delivered after the fragment is
        // destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /***
     * 设置按钮使能
     *
     * @param enabled true是可用，否则不可用
     */
    private void setButtonsEnabled(boolean enabled) {
        // setEnabled is called only when the state actually changes, but the tinted icons are
        // always applied again.
        if (enabled) {
            if (!resetButton.isEnabled()) {
                resetButton.setEnabled(true);
            }
            if (!saveButton.isEnabled()) {
                saveButton.setEnabled(true);
            }
            // 其余状态配置
            if (themeType == 1) {
                ThemeIcons.setTintedIcon(context, R.drawable.ic_theme01_btn_reset, resetButton, getResources().getColor(R.color.white));
                ThemeIcons.setTintedIcon(context, R.drawable.ic_theme01_btn_save, saveButton, getResources().getColor(R.color.white));
            } else if (themeType == 2) {
                ThemeIcons.setTintedIcon(context, R.drawable.ic_theme01_btn_reset, resetButton, getResources().getColor(R.color.sound_meter_theme_02_recording_btn_can_click));
                ThemeIcons.setTintedIcon(context, R.drawable.ic_theme01_btn_save, saveButton, getResources().getColor(R.color.sound_meter_theme_02_recording_btn_can_click));
            } else if (themeType == 3 || themeType == 4) {
                ThemeIcons.setTintedIcon(context, R.drawable.ic_theme03_btn_reset, resetButton, getResources().getColor(R.color.white));
                ThemeIcons.setTintedIcon(context, R.drawable.ic_theme03_btn_save, saveButton, getResources().getColor(R.color.white));
            }
        } else {
            if (resetButton.isEnabled()) {
                resetButton.setEnabled(false);
            }
            if (saveButton.isEnabled()) {
                saveButton.setEnabled(false);
            }
            // 其余状态配置
            if (themeType == 1) {
                ThemeIcons.setTintedIcon(context, R.drawable.ic_theme01_btn_reset, resetButton, getResources().getColor(R.color.sound_meter_theme_01_recording_btn_cannot_click));
                ThemeIcons.setTintedIcon(context, R.drawable.ic_theme01_btn_save, saveButton, getResources().getColor(R.color.sound_meter_theme_01_recording_btn_cannot_click));
            } else if (themeType == 2) {
                ThemeIcons.setTintedIcon(context, R.drawable.ic_theme01_btn_reset, resetButton, getResources().getColor(R.color.sound_meter_theme_02_recording_btn_cannot_click));
                ThemeIcons.setTintedIcon(context, R.drawable.ic_theme01_btn_save, saveButton, getResources().getColor(R.color.sound_meter_theme_02_recording_btn_cannot_click));
            } else if (themeType == 3 || themeType == 4) {
                ThemeIcons.setTintedIcon(context, R.drawable.ic_theme03_btn_reset, resetButton, getResources().getColor(R.color.sound_meter_theme_03_recording_btn_cannot_click));
                ThemeIcons.setTintedIcon(context, R.drawable.ic_theme03_btn_save, saveButton, getResources().getColor(R.color.sound_meter_theme_03_recording_btn_cannot_click));
            }
        }
    }

    public void setRecordListener(RecordStateListener listener) {
        this.listener = listener;
    }

    public void updateGiftSwitch(boolean remove) {
        // Passing true only hides the view. Passing false shows it again, finding and binding it
        // first if needed, under the same conditions used in setupComponents.
        if (remove) {
            if (giftSwitchView != null && giftSwitchView.getVisibility() == View.VISIBLE) {
                giftSwitchView.setVisibility(View.GONE);
            }
        } else {
            if (PromotionPolicy.isGiftEnabled(context) && !AppActions.isGiftHidden() && !AdHelper.isVip(context)) {
                if (giftSwitchView != null) {
                    if (giftSwitchView.getVisibility() == View.GONE) {
                        giftSwitchView.setVisibility(View.VISIBLE);
                    }
                } else {
                    giftSwitchView = rootView.findViewById(R.id.dial_gift_switch_view);
                    giftSwitchView.setVisibility(View.VISIBLE);
                    if (giftSwitchView != null) {
                        AppActions.bindGiftSwitchView(activity, giftSwitchView);
                    }
                }
            }
        }
    }

    /**
     * Handles broadcasts from the service that carry an "is_change_ui" int and ignores all others;
     * codes without a case do nothing.
     */
    private class ServiceStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("is_change_ui")) {
                int code = intent.getIntExtra("is_change_ui", 0);
                switch (code) {
                    // Code 1 shows the pause button, which also enables reset and save, and closes
                    // the activity's common dialog.
                    case 1:
                        showPauseButton();
                        activity.dismissCommonDialog();
                        break;
                    // Codes 56 and 55 make the fragment itself send pause and start commands back
                    // to the service.
                    case 56:
                        pauseRecording();
                        break;
                    case 55:
                        startRecording();
                        break;
                    // Code 2 shows the start button, tells the activity recording stopped and
                    // cancels any vibration.
                    case 2:
                        showStartButton();
                        activity.handleRecordingStatus(false);
                        if (vibrator != null) {
                            vibrator.cancel();
                            vibrator = null;
                        }
                        break;
                    case 57:
                        // The loading dialog gets a weak reference to the fragment's context, not
                        // the receiver's context argument.
                        loading = DialogLoading.showLoading(new WeakReference<>(VolumeDialFragment.this.context), themeType, getString(R.string.saving), false, false);
                        break;
                    // Code 4 closes the loading dialog, resets the view, reports the save result
                    // and closes any open save dialogs.
                    case 4:
                        if (getLoadingDialog() != null && getLoadingDialog().isShowing()) {
                            getLoadingDialog().dismiss();
                        }
                        resetViews();
                        currentVolume = 0;
                        listener.onRecordingStateChanged(false);
                        showSaveResult();
                        listener.onReset();
                        activity.handleRecordingStatus(false);
                        if (commonDialog != null && commonDialog.isShowing()) {
                            commonDialog.dismiss();
                        }
                        if (nameDialog != null && nameDialog.isShowing()) {
                            nameDialog.dismiss();
                        }
                        BackupRepository.Companion companion = BackupRepository.Companion;
                        // With auto backup enabled, the first entry from getAll is taken as the
                        // saved record and its id is backed up.
                        if (companion.getInstance(AnalyticsTracker.appContext).isAutoBackupEnabled()) {
                            List<History> histories = HistoryRepository.getInstance(activity).getAll();
                            History history = histories.get(0);
                            int id = history.getId();
                            new StringBuilder().append("已保存： ").append(id);
                            companion.getInstance(AnalyticsTracker.appContext).backupRecord(activity, id);
                        }
                        break;
                    // Code 6 resets the view and tells both the activity and the listener that
                    // recording stopped.
                    case 6:
                        resetViews();
                        activity.refreshSoundMeterFragment();
                        listener.onRecordingStateChanged(false);
                        listener.onReset();
                        activity.handleRecordingStatus(false);
                        break;
                    // Code 203 clears the readings and starts recording again; serviceState
                    // decides whether files are prepared first.
                    case 203:
                        resetViews();
                        listener.onReset();
                        startRecording();
                        break;
                    case 204:
                        activity.handleRecordingStatus(true);
                        break;
                }
            }
        }
    }

    /**
     * Reads the service's static state when views are rebuilt: state 1 shows pause, state 2 shows
     * start with reset and save enabled, and any other state disables them.
     */
    private void restoreRecordState() {
        if (RecorderService.serviceState == 1) {
            showPauseButton();
        } else if (RecorderService.serviceState == 2) {
            showStartButton();
            setButtonsEnabled(true);
        } else {
            setButtonsEnabled(false);
        }
    }

    private void pauseRecordService() {
        // Sends code 201 only while serviceState is 1, so pausing or saving in any other state
        // sends no pause command.
        if (RecorderService.serviceState == 1) {
            Intent intent = new Intent(context, RecorderService.class);
            intent.putExtra("sound_meter_service", 201);
            context.startService(intent);
        }
    }

    /**
     * Sends reset code 203 whatever the service state is.
     */
    private void resetService() {
        Intent intent = new Intent(context, RecorderService.class);
        intent.putExtra("sound_meter_service", 203);
        context.startService(intent);
    }

    /**
     * Created on the first updateVolumeViews call and cleared in onDestroy.
     */
    private VolumeUpdateHandler handler;
    private GiftSwitchView giftSwitchView;
    /**
     * Cleared by checkRecordPermission when it prompts, and set back to true after each
     * request-101 result.
     */
    private boolean permissionGranted = true;
}
