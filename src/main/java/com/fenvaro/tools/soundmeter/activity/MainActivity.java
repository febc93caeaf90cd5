/*
 * Runs the app's main screen: one frame holds a sound-meter fragment, a record-history fragment
 * and a settings fragment, and a bottom nav bar and toolbar menu switch between them by showing
 * one and hiding the other two. On creation it binds RecorderService and registers itself as the
 * recorder's event listener, so volume samples and save failures reach this activity, which passes
 * samples to the meter fragment. Fields shared across methods hold the current page code, the
 * theme index, search mode and whether history has data, and switchPage, setCurrentPage and
 * updateRecordButton read them to set menu items, nav-bar tints and icons. Order matters:
 * findViews must run before initMainComponents, and the menu-item fields stay null until
 * onPrepareOptionsMenu has run, which switchPage and onNewIntent rely on. VIP state from AdHelper
 * decides whether the banner, VIP and gift items show, and a receiver refreshes the history list
 * on a broadcast.
 */
package com.fenvaro.tools.soundmeter.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenvaro.tools.soundmeter.R;
import com.fenvaro.tools.soundmeter.backup.repository.BackupRepository;
import com.fenvaro.tools.soundmeter.base.BaseActivity;
import com.fenvaro.tools.soundmeter.dialog.CommonDialog;
import com.fenvaro.tools.soundmeter.fragment.RecordFragment;
import com.fenvaro.tools.soundmeter.fragment.SettingFragment;
import com.fenvaro.tools.soundmeter.fragment.SoundMeterFragment;
import com.fenvaro.tools.soundmeter.recordmanager.AudioRecorder;
import com.fenvaro.tools.soundmeter.recordmanager.RecorderService;

import fenvaro.iab.lib.vip.cos_view.KuxunVipSaleBannerView1;

import analytics.AnalyticsTracker;

import consent.ConsentCallback;

import promotion.AppActions;
import promotion.AppListListener;

import app.util.AdHelper;
import app.util.TimeFormatter;
import util.MicPermission;
import app.util.ClickGuard;
import app.util.ThemeUpdater;
import app.util.DrawableTinter;
import app.util.Permissions;
import app.util.ThemeIcons;
import app.util.EditTextUtils;

import toast.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import promotion.PromotionPolicy;

import net.fenvaro.android.xmlparser.widget.view.GiftBadgeActionView;

/**
 * The activity is the target for several callback sources at once: nav-bar clicks, recorder events
 * (volume samples, save failure, errors), toolbar menu-item clicks, the promotion app-list loader
 * and the meter fragment's warning changes. All of them are routed through the methods below.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, AudioRecorder.RecordEventListener, MenuItem.OnMenuItemClickListener, AppListListener, SoundMeterFragment.WarningListener {

    private SoundMeterFragment soundMeterFragment;
    private RecordFragment recordFragment;
    private SettingFragment settingFragment;
    private RelativeLayout soundMeterTheme01Layout;
    private RelativeLayout soundMeterTheme03Layout;
    private LinearLayout settingLayout;
    private LinearLayout recordLayout;
    private ImageView navBarBackground;
    private ImageView settingIcon;
    private ImageView theme01RecordingStatusIcon;
    private ImageView theme01RecordingStatusBackground;
    private ImageView theme03RecordingStatusIcon;
    private ImageView theme03RecordingStatusBackground;
    private ImageView recordIcon;
    private TextView settingLabel;
    private TextView recordingStatusLabel;
    private TextView recordLabel;
    /**
     * Theme index read from the "theme" preference with default 1. Values 1 and 2 use the theme01
     * nav-bar layout; 3 uses theme03 drawables; any other value uses theme04 drawables on the
     * theme03 layout. Only 2 switches toolbar and search icons to dark tints.
     */
    private int theme;
    /**
     * Mirrors the "is_click_save" preference. onRecordSaved(true) sets the preference to true,
     * opening the history page clears it, and updateRecordButton rereads it to choose the record
     * icon.
     */
    private boolean isClickSave;
    /**
     * The last value received by onWarningChanged. updateRecordingStatusIcon reads this field, not
     * its own parameter, to choose the theme 1 icon set on the theme03 layout.
     */
    private boolean isRecording = false;
    /**
     * Null until the service connection delivers the binder; onDestroy stops the service through
     * it and clears it.
     */
    public RecorderService recorderService;
    /**
     * Page code for the nav bar: 11 is settings, 12 the meter and 13 history, as set by
     * switchPage. It starts at 12 because setupFragments shows the meter first.
     */
    private int currentPage = 12;
    /**
     * Set by switchPage(1001): true when the meter was already showing, false when it had to be
     * revealed. The value is then passed to dismissCalibrateOrShowIntro.
     */
    private boolean isSoundMeterVisible;
    /**
     * Whether history has entries. switchPage(1002) shows the choice and search items only when
     * this is true.
     */
    private boolean hasRecordedData;
    /**
     * Tracks search mode as set by setSearchMode. Nav clicks and onRecordSaved leave search mode
     * when it is set.
     */
    private boolean isSearching;
    private RefreshFileListReceiver refreshReceiver;
    private CommonDialog commonDialog;
    private GiftBadgeActionView giftBadgeView;
    private LinearLayout rootLayout;
    private Toolbar toolbar;
    public LinearLayout searchLayout;
    private ImageView quitSearchButton;
    public EditText searchEditText;
    private ImageView clearSearchButton;
    /**
     * This and the menu-item fields below are captured in onPrepareOptionsMenu and stay null
     * before the menu is first prepared.
     */
    private MenuItem vipMenuItem;
    private MenuItem giftMenuItem;
    private MenuItem cameraMenuItem;
    private MenuItem adjustMenuItem;
    private MenuItem choiceMenuItem;
    private MenuItem searchMenuItem;

    /**
     * On connection it takes the service from the binder and makes this activity the recorder's
     * event listener, so samples flow to onVolumeChanged. It then brings the meter's dial in line
     * with the service.
     */
    private ServiceConnection recorderConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            RecorderService.RecorderBinder recorderBinder = (RecorderService.RecorderBinder) iBinder;
            recorderService = recorderBinder.getService();
            recorderService.getAudioRecorder().setEventListener(MainActivity.this);
            if (soundMeterFragment != null) {
                // State 0 gives a fresh dial. Any other state restores min, average, max, sum and
                // sample count from RecorderService's static fields.
                if (RecorderService.serviceState == 0) {
                    soundMeterFragment.resetVolumeDial();
                } else { // 服务在运行，需要 ui 显示备份状态
                    soundMeterFragment.restoreStats(RecorderService.minValue, RecorderService.avgValue, RecorderService.maxValue, RecorderService.sumValue, RecorderService.sampleCount);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    /**
     * Removes every fragment the manager currently holds, one transaction each.
     * commitAllowingStateLoss lets the removal go through even after state has been saved.
     * setupFragments calls it first so that no leftover copies stay stacked in the frame under the
     * new ones.
     */
    private void removeAllFragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (int i = 0, size = fragments.size(); i < size; i++) {
                getSupportFragmentManager().beginTransaction().remove(fragments.get(i)).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Wires the search bar: the back arrow leaves search mode, the clear button empties the field,
     * and each text change filters the record list.
     */
    private void setupListeners() {
        quitSearchButton.setOnClickListener(this::onQuitSearchClick);
        clearSearchButton.setOnClickListener(this::onClearSearchClick);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Text changes count only while the search bar is shown. setSearchMode clears the
                // field after showing the bar and before hiding it, so both entering and leaving
                // search send search(null) and restore the full list.
                if (searchLayout.getVisibility() == View.VISIBLE) {
                    String keyword = charSequence.toString().trim();
                    // Blank or whitespace-only input clears the filter and hides the clear button.
                    // Otherwise the trimmed, lowercased keyword is searched: typing " Bird " sends
                    // "bird" and shows the clear button.
                    if (TextUtils.isEmpty(keyword)) {
                        recordFragment.search(null);
                        if(clearSearchButton.getVisibility() == View.VISIBLE) {
                            clearSearchButton.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        recordFragment.search(keyword.toLowerCase());
                        if(clearSearchButton.getVisibility() == View.INVISIBLE) {
                            clearSearchButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });
    }

    /**
     * Applies VIP state to the UI. VIP hides the banner and the VIP and gift items and activates
     * the dial. Non-VIP shows the banner, restores the VIP item only while the meter page is
     * shown, and restores the gift item only while settings is shown and gifts are enabled and not
     * hidden. Both branches tell the meter and settings fragments. The non-VIP branch also
     * switches auto backup off if it was on.
     */
    private void updateActionBarVisibility(boolean isUserVip) {
        if (isUserVip) {
            if (bannerView != null && bannerView.getVisibility() == View.VISIBLE) {
                bannerView.setVisibility(View.GONE);
            }
            if (vipMenuItem != null && vipMenuItem.isVisible()) {
                vipMenuItem.setVisible(false);
            }
            if (giftMenuItem != null && giftMenuItem.isVisible()) {
                giftMenuItem.setVisible(false);
            }
            if (soundMeterFragment != null) {
                soundMeterFragment.setDialActive(true);
            }
            if (settingFragment != null) {
                settingFragment.setVipAndGiftVisible(true);
            }
        } else {
            if (bannerView != null && bannerView.getVisibility() == View.GONE) {
                bannerView.setVisibility(View.VISIBLE);
            }
            if (!soundMeterFragment.isHidden()) {
                if (vipMenuItem != null && !vipMenuItem.isVisible()) {
                    vipMenuItem.setVisible(true);
                }
            }
            if (!settingFragment.isHidden()) {
                if (PromotionPolicy.isGiftEnabled(this) && !AppActions.isGiftHidden()) {
                    if (giftMenuItem != null && !giftMenuItem.isVisible()) {
                        giftMenuItem.setVisible(true);
                    }
                }
            }
            if (soundMeterFragment != null) {
                soundMeterFragment.setDialActive(false);
            }
            if (settingFragment != null) {
                settingFragment.setVipAndGiftVisible(false);
            }
            if (BackupRepository.Companion.getInstance(AnalyticsTracker.appContext).isAutoBackupEnabled()) {
                BackupRepository.Companion.getInstance(AnalyticsTracker.appContext).setAutoBackupEnabled(false);
            }
        }
    }

    /**
     * For non-VIP users it loads the promotion app list from "/ToolAppList.xml", registers this
     * activity for its results and resets the "show_banner_number" counter to 0. It then requests
     * ad consent; the banner is shown only when the consent update succeeds, and a failure leaves
     * it unshown. VIP users get the banner hidden at once. In both cases later VIP changes are
     * observed and routed to onAdsStateChanged.
     */
    private void setupAdsConsent() {
        if (!AdHelper.isVip(this)) {
            AppActions.initAppList(this, "/ToolAppList.xml");
            AppActions.setAppListListener(this, this);
            preferences.edit().putInt("show_banner_number", 0).apply();
            AppActions.requestConsent(this, new ConsentCallback() {
                @Override
                public void onConsentInfoUpdateFailure(String s) {

                }

                @Override
                public void onConsentInfoUpdateSuccess() {
                    showBannerAd();
                }
            });
        } else {
            if (bannerView != null) {
                bannerView.setVisibility(View.GONE);
            }
        }
        AdHelper.observeVipState(this, MainActivity.this::onAdsStateChanged);
    }

    /**
     * Binding starts first because the connection arrives later, on its own. loadPreferences must
     * run before applyTheme and applyNavBarTheme, since they read theme and, through
     * setCurrentPage and updateRecordButton, isClickSave. The fragments must exist before the
     * listeners and nav clicks can reach them.
     */
    private void initMainComponents() {
        Intent serviceIntent = new Intent(getApplicationContext(), RecorderService.class);
        bindService(serviceIntent, recorderConnection, BIND_AUTO_CREATE);
        loadPreferences();
        registerRefreshReceiver();
        setSupportActionBar(toolbar);
        setupAdsConsent();
        applyTheme(theme, rootLayout, toolbar);
        applyNavBarTheme();
        // Puts the status button into its idle look: illustration icon, default background and app
        // name as the label.
        updateRecordingStatusIcon(false, 0);
        setupFragments();
        setupListeners();

        settingLayout.setOnClickListener(this);
        soundMeterTheme01Layout.setOnClickListener(this);
        soundMeterTheme03Layout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
    }

    private void loadPreferences() {
        // Defaults are theme 1 and no pending save mark.
        theme = preferences.getInt("theme", 1);
        isClickSave = preferences.getBoolean("is_click_save", false);
    }

    /**
     * Resolves every view field from activity_main. It must run after setContentView and before
     * anything that touches these fields.
     */
    private void findViews() {
        rootLayout = findViewById(R.id.main_ll_root);
        toolbar = findViewById(R.id.main_toolbar);
        searchLayout = findViewById(R.id.history_ll_search);
        quitSearchButton = findViewById(R.id.history_iv_quit_search);
        searchEditText = findViewById(R.id.history_et_search);
        clearSearchButton = findViewById(R.id.history_iv_clear_search);
        navBarBackground = findViewById(R.id.main_iv_nav_bar_bg);
        soundMeterTheme01Layout = findViewById(R.id.main_nav_bar_theme01_rl_sound_meter);
        soundMeterTheme03Layout = findViewById(R.id.main_nav_bar_theme03_rl_sound_meter);
        settingLayout = findViewById(R.id.main_nav_bar_ll_setting);
        recordLayout = findViewById(R.id.main_nav_bar_ll_record);
        settingIcon = findViewById(R.id.main_nav_bar_iv_setting);
        theme01RecordingStatusIcon = findViewById(R.id.main_nav_bar_theme01_iv_recording_status);
        theme01RecordingStatusBackground = findViewById(R.id.main_nav_bar_theme01_iv_recording_status_bg);
        theme03RecordingStatusIcon = findViewById(R.id.main_nav_bar_theme03_iv_recording_status);
        theme03RecordingStatusBackground = findViewById(R.id.main_nav_bar_theme03_iv_recording_status_bg);
        recordIcon = findViewById(R.id.main_nav_bar_iv_record);
        settingLabel = findViewById(R.id.main_nav_bar_tv_setting);
        recordingStatusLabel = findViewById(R.id.main_nav_bar_tv_recording_status);
        recordLabel = findViewById(R.id.main_nav_bar_tv_record);
    }

    /**
     * Switches between toolbar and search bar and records the mode in isSearching. Entering search
     * shows the keyboard on the field; leaving it hides the keyboard.
     */
    private void setSearchMode(boolean searching) {
        isSearching = searching;
        if (searching) {
            if (toolbar.getVisibility() == View.VISIBLE) {
                toolbar.setVisibility(View.GONE);
            }
            if (searchLayout.getVisibility() == View.GONE) {
                searchLayout.setVisibility(View.VISIBLE);
            }
            // Cleared after the bar is visible, so the watcher fires with empty text and resets
            // the list to unfiltered.
            searchEditText.setText("");
            EditTextUtils.showSoftKeyboard(searchEditText, this);
        } else {
            // Cleared while the bar is still visible, so the watcher still acts and removes the
            // filter before the bar goes away.
            searchEditText.setText("");
            if (searchLayout.getVisibility() == View.VISIBLE) {
                searchLayout.setVisibility(View.GONE);
            }
            if (toolbar.getVisibility() == View.GONE) {
                toolbar.setVisibility(View.VISIBLE);
            }
            EditTextUtils.hideSoftKeyboard(searchEditText);
        }
    }

    private void onQuitSearchClick(View view) {
        setSearchMode(false);
    }

    private void onClearSearchClick(View view) {
        // Emptying the field goes through the watcher, which clears the filter and hides this
        // button.
        searchEditText.setText("");
    }

    /**
     * Callback registered through AdHelper.observeVipState. It updates this screen's items, then
     * passes the new state to AppActions.
     */
    private void onAdsStateChanged(boolean isUserVip) {
        updateActionBarVisibility(isUserVip);
        AppActions.onVipStateChanged(this, isUserVip);
    }

    /**
     * Handed to AdHelper.showInterstitial from onClick. It opens the meter page without the
     * calibrate path.
     */
    private void openSoundMeter(boolean allowed) {
        switchPage(1001, false);
    }

    private void openHistory(boolean allowed) {
        switchPage(1002, false);
    }

    private void openCamera(boolean allowed) {
        Intent intent = new Intent(this, CameraActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the batch-delete screen with id 0 and nothing preselected, using request code 41.
     * onActivityResult reloads the records when it returns OK with data.
     */
    private void openRecordDelete(boolean allowed) {
        Intent intent = new Intent(this, RecordDeleteActivity.class);
        intent.putExtra("id", 0);
        intent.putExtra("has_selected_id", false);
        startActivityForResult(intent, 41);
    }

    private void onVipIconClick(View view) {
        AdHelper.openVipPage(this);
    }

    /**
     * Listens for "refresh_file_list_broadcast" until onDestroy unregisters it. From API 33 the
     * three-argument form is used with RECEIVER_EXPORTED; older releases use the two-argument
     * form.
     */
    private void registerRefreshReceiver() {
        refreshReceiver = new RefreshFileListReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_file_list_broadcast");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(refreshReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(refreshReceiver, filter);
        }
    }

    /**
     * Clears any fragments left from before, then creates each fragment only if its field is null
     * and adds all three to main_frame_layout. In the same commit it shows the meter and hides the
     * other two. Only the meter fragment gets this activity as its warning listener.
     */
    private void setupFragments() {
        removeAllFragments();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (soundMeterFragment == null) {
            soundMeterFragment = new SoundMeterFragment();
            transaction.add(R.id.main_frame_layout, soundMeterFragment);
            soundMeterFragment.setWarningListener(this);
        }
        if (recordFragment == null) {
            recordFragment = new RecordFragment();
            transaction.add(R.id.main_frame_layout, recordFragment);
        }
        if (settingFragment == null) {
            settingFragment = new SettingFragment();
            transaction.add(R.id.main_frame_layout, settingFragment);
        }
        transaction.show(soundMeterFragment).hide(recordFragment).hide(settingFragment).commit();
    }

    /**
     * Themes 1 and 2 use the theme01 layout and bar. Theme 3 and every other value use the theme03
     * layout with theme03 or theme04 bar and button drawables. Calling setCurrentPage afterwards
     * re-tints the nav labels and record icon for the page that is already shown.
     */
    private void applyNavBarTheme() {
        if (theme == 1 || theme == 2) {
            navBarBackground.setImageResource(R.drawable.theme01_bottom_bar);
            soundMeterTheme03Layout.setVisibility(View.GONE);
            soundMeterTheme01Layout.setVisibility(View.VISIBLE);
        } else {
            soundMeterTheme01Layout.setVisibility(View.GONE);
            soundMeterTheme03Layout.setVisibility(View.VISIBLE);
            if (theme == 3) {
                navBarBackground.setImageResource(R.drawable.theme03_bottom_bar);
                theme03RecordingStatusBackground.setBackgroundResource(R.drawable.theme03_bottom_bar_btn);
            } else {
                navBarBackground.setImageResource(R.drawable.theme04_bottom_bar);
                theme03RecordingStatusBackground.setBackgroundResource(R.drawable.theme04_bottom_bar_btn);
            }
        }
        setCurrentPage(currentPage);
        updateSearchBarColors();
    }

    /**
     * The search back and clear icons and the field text are black on theme 2 and white on all
     * other themes, matching the toolbar tints in onPrepareOptionsMenu.
     */
    private void updateSearchBarColors() {
        Drawable backDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_record_batchchoice_back, null);
        Drawable clearDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_record_textfield_clean, null);
        if (theme == 2) {
            quitSearchButton.setImageDrawable(DrawableTinter.tint(backDrawable, getResources().getColor(R.color.black)));
            searchEditText.setTextColor(getResources().getColor(R.color.black));
            clearSearchButton.setImageDrawable(DrawableTinter.tint(clearDrawable, getResources().getColor(R.color.black)));
        } else {
            quitSearchButton.setImageDrawable(DrawableTinter.tint(backDrawable, getResources().getColor(R.color.white)));
            searchEditText.setTextColor(getResources().getColor(R.color.white));
            clearSearchButton.setImageDrawable(DrawableTinter.tint(clearDrawable, getResources().getColor(R.color.white)));
        }
    }

    /**
     * The dialog is built once with the theme current at that moment and is then reused on every
     * call.
     */
    private void showRecordingPermissionDialog() {
        if (commonDialog == null) {
            commonDialog = new CommonDialog(this, theme, false, getString(R.string.no_open_recording), getString(R.string.need_open_recording), getString(R.string.ok), new CommonDialog.OnCommonClickListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onOk() {
                    // Without RECORD_AUDIO it asks for permission with request code 101;
                    // onRequestPermissionsResult passes that result on to every fragment. With the
                    // permission granted, it starts RecorderService with extra 204 on API 26 and
                    // above, or on older releases when MicPermission.isAvailable() is true.
                    if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(MainActivity.this, Permissions.audioPermissions, 101);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || MicPermission.isAvailable()) {
                            Intent intent = new Intent(MainActivity.this, RecorderService.class);
                            intent.putExtra("sound_meter_service", 204);
                            startService(intent);
                        }
                    }
                }
            });
        }
        commonDialog.show();
    }

    /**
     * Handles a finished save. It resets the status button to idle, marks "is_click_save" when the
     * save came from recording, refreshes the list, notes that history has data, resets the meter
     * and leaves search mode.
     */
    public void onRecordSaved(boolean fromRecord) {
        updateRecordingStatusIcon(false, 0);
        if (fromRecord) {
            preferences.edit().putBoolean("is_click_save", true).apply();
            // Runs after the preference write, because updateRecordButton rereads the preference
            // rather than the field.
            updateRecordButton();
        }
        recordFragment.refreshList();
        hasRecordedData = true;
        refreshSoundMeterFragment();
        if (isSearching) {
            setSearchMode(false);
        }
    }

    public void refreshSoundMeterFragment() {
        if (soundMeterFragment != null) {
            soundMeterFragment.onReset();
        }
    }

    public void dismissCommonDialog() {
        if (commonDialog != null && commonDialog.isShowing()) {
            commonDialog.dismiss();
        }
    }

    /**
     * The field is read once into a local, so the null check and the call use the same reference.
     */
    @Override
    public void onVolumeChanged(long duration, float valueDb) {
        SoundMeterFragment fragment = soundMeterFragment;
        if (fragment != null) {
            fragment.onVolumeSample(duration, valueDb);
        }
    }

    /**
     * Stores the recording flag and redraws the status button. Themes 1 and 2 swap between the red
     * and normal theme01 background. On the theme03 layout, recording uses the red theme03
     * background with the theme 1 icon set. When not recording, it uses that theme's own button
     * and icons. The label tint always follows status through TimeFormatter.applyDbTint.
     */
    @Override
    public void onWarningChanged(boolean isRecording, int status) {
        this.isRecording = isRecording;
        if (theme == 1 || theme == 2) {
            if (isRecording) {
                theme01RecordingStatusBackground.setImageResource(R.drawable.theme01_bottom_bar_btn_red);
            } else {
                theme01RecordingStatusBackground.setImageResource(R.drawable.theme01_bottom_bar_btn);
            }
            ThemeIcons.applyIllustrationIconByTheme(this, theme, status, theme01RecordingStatusIcon);
        } else if (theme == 3) {
            if (isRecording) {
                theme03RecordingStatusBackground.setImageResource(R.drawable.theme03_bottom_bar_btn_red);
                ThemeIcons.applyIllustrationIconByTheme(this, 1, status, theme03RecordingStatusIcon);
            } else {
                theme03RecordingStatusBackground.setImageResource(R.drawable.theme03_bottom_bar_btn);
                ThemeIcons.applyIllustrationIconByTheme(this, theme, status, theme03RecordingStatusIcon);
            }
        } else {
            if (isRecording) {
                theme03RecordingStatusBackground.setImageResource(R.drawable.theme03_bottom_bar_btn_red);
                ThemeIcons.applyIllustrationIconByTheme(this, 1, status, theme03RecordingStatusIcon);
            } else {
                theme03RecordingStatusBackground.setImageResource(R.drawable.theme04_bottom_bar_btn);
                ThemeIcons.applyIllustrationIconByTheme(this, theme, status, theme03RecordingStatusIcon);
            }
        }
        TimeFormatter.applyDbTint(this, recordingStatusLabel, status);
    }

    /**
     * True toggles the meter's calibrate panel. False dismisses it, or shows the intro, for page
     * 12 without the visible flag.
     */
    public void handleRecordingStatus(boolean isRecordingAction) {
        if (isRecordingAction) {
            soundMeterFragment.toggleCalibratePanel();
        } else {
            soundMeterFragment.dismissCalibrateOrShowIntro(12, false);
        }
    }

    /**
     * Always reports the list as handled. The list is passed to AppActions only for non-VIP users.
     */
    @Override
    public boolean onAppListLoaded(ArrayList paths) {
        if (!AdHelper.isVip(this)) {
            AppActions.updateAppList(paths);
        }
        return true;
    }

    public void updateSettingFragment(boolean isGpuVersion) {
        settingFragment.setSaveAudioEnabled(isGpuVersion);
    }

    /**
     * Stores the flag every time, but changes the choice and search items only once the menu has
     * been prepared. Before then, switchPage(1002) applies the stored flag later.
     */
    public void setHistoryMenuVisible(boolean hasData) {
        hasRecordedData = hasData;
        if (choiceMenuItem != null) {
            if (hasRecordedData) {
                if (!choiceMenuItem.isVisible()) {
                    choiceMenuItem.setVisible(true);
                }
                if (!searchMenuItem.isVisible()) {
                    searchMenuItem.setVisible(true);
                }
            } else {
                if (choiceMenuItem.isVisible()) {
                    choiceMenuItem.setVisible(false);
                }
                if (searchMenuItem.isVisible()) {
                    searchMenuItem.setVisible(false);
                }
            }
        }
    }

    @Override
    public void onSaveFailed() {
        // The toast is styled with the current theme index.
        ToastHelper.show(this, theme, getString(R.string.save_fail));
    }

    @Override
    public void onRecordError(int errorCode) {
    }

    /**
     * Every result goes to AppActions first. After that, code 41 reloads records, 42 refreshes
     * them and 354 refreshes the list and marks history as non-empty. Each case needs RESULT_OK
     * and non-null data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppActions.onActivityResult(this, requestCode, resultCode);
        if (requestCode == 41 && resultCode == RESULT_OK) {
            if (data != null) {
                recordFragment.reloadRecords();
            }
        } else if (requestCode == 42 && resultCode == RESULT_OK) {
            if (data != null) {
                recordFragment.refreshRecords();
            }
        } else if (requestCode == 354 && resultCode == RESULT_OK) {
            if (data != null) {
                recordFragment.refreshList();
                hasRecordedData = true;
            }
        }
    }

    /**
     * On history, back first closes an open search bar, then returns to the meter. From settings
     * it returns to the meter. On the meter, hideCalibrateIfShown is tried first, and only when it
     * returns false does AppActions handle the press.
     */
    @Override
    public void onBackPressed() {
        if (recordFragment.isVisible()) {
            if (searchLayout.getVisibility() == View.VISIBLE) {
                setSearchMode(false);
            } else {
                switchPage(1001, false);
            }
        } else if (settingFragment.isVisible()) {
            switchPage(1001, false);
        } else if (!soundMeterFragment.hideCalibrateIfShown()) {
            AppActions.handleBackPressed(this);
        }
    }

    @Override
    public void onClick(View view) {
        // ClickGuard drops taps that come too close together, so one double tap cannot open two
        // interstitials or switch pages twice.
        if (ClickGuard.isFastClick()) return;
        if (view.getId() == R.id.main_nav_bar_ll_setting) {
            if (isSearching) {
                setSearchMode(false);
            }
            switchPage(1003, false);
        } else if (view.getId() == R.id.main_nav_bar_theme01_rl_sound_meter || view.getId() == R.id.main_nav_bar_theme03_rl_sound_meter) {
            if (isSearching) {
                setSearchMode(false);
            }
            // The interstitial is offered only when the meter is actually hidden. A tap while it
            // is showing goes straight to switchPage, which then passes true as the visible flag.
            if (soundMeterFragment.isHidden()) {
                AdHelper.showInterstitial(this, this::openSoundMeter);
            } else {
                switchPage(1001, false);
            }
        } else if (view.getId() == R.id.main_nav_bar_ll_record) {
            // Opening history always goes through the interstitial, with openHistory as its
            // callback.
            AdHelper.showInterstitial(this, this::openHistory);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Drop saved fragment state so the fragments are created anew
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        // Once super has run, the layout is set, then views are found, then components are built.
        // initMainComponents depends on every view field.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViews();
        initMainComponents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Stops the recorder through the binder and unbinds, then unregisters the receiver. Each field
     * is cleared after use.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recorderService != null) {
            recorderService.stopRecorderService();
            recorderService = null;
        }
        if (recorderConnection != null) {
            unbindService(recorderConnection);
            recorderConnection = null;
        }
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
        AppActions.release(getApplication());
    }

    /**
     * Camera and batch choice go through the interstitial. Adjust opens the meter with
     * launchFromAdjust set. Search enters search mode. Returning true marks every click as
     * consumed.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.main_menu_camera) {
            AdHelper.showInterstitial(this, this::openCamera);
        } else if (item.getItemId() == R.id.main_menu_adjust) {
            switchPage(1001, true);
        } else if (item.getItemId() == R.id.main_menu_choice) {
            AdHelper.showInterstitial(this, this::openRecordDelete);
        } else if (item.getItemId() == R.id.main_menu_search) {
            setSearchMode(true);
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // This extra brings the meter fragment forward, hides the search bar and sets the menu
            // as switchPage(1001) does. It then dismisses the calibrate panel, or shows the intro,
            // whether or not the meter was already visible.
            if (intent.getBooleanExtra("enter_record_fragment", false)) {
                if (soundMeterFragment.isHidden()) {
                    getSupportFragmentManager().beginTransaction().show(soundMeterFragment).hide(recordFragment).hide(settingFragment).commit();
                    if (isSearching) {
                        if (searchLayout.getVisibility() == View.VISIBLE) {
                            searchLayout.setVisibility(View.GONE);
                        }
                        if (toolbar.getVisibility() == View.GONE) {
                            toolbar.setVisibility(View.VISIBLE);
                        }
                    }
                    if (giftMenuItem.isVisible()) {
                        giftMenuItem.setVisible(false);
                    }
                    if (choiceMenuItem.isVisible()) {
                        choiceMenuItem.setVisible(false);
                    }
                    if (searchMenuItem.isVisible()) {
                        searchMenuItem.setVisible(false);
                    }
                    if (!AdHelper.isVip(this)) {
                        if (!vipMenuItem.isVisible()) {
                            vipMenuItem.setVisible(true);
                        }
                    }
                    if (!cameraMenuItem.isVisible()) {
                        cameraMenuItem.setVisible(true);
                    }
                    if (!adjustMenuItem.isVisible()) {
                        adjustMenuItem.setVisible(true);
                    }
                    setCurrentPage(12);
                    toolbar.setTitle(R.string.app_name);
                }
                soundMeterFragment.dismissCalibrateOrShowIntro(12, false);
            } else if (intent.getBooleanExtra("is_switch_theme", false)) {
                // The theme extra defaults to 1. Nothing changes unless the value differs from the
                // current theme, and after a switch the meter page is shown.
                int newTheme = intent.getIntExtra("theme", 1);
                if (newTheme != theme) {
                    switchTheme(newTheme);
                    switchPage(1001, false);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs whenever the menu is prepared again, including after invalidateOptionsMenu in
     * switchTheme. It recaptures all item fields and installs the VIP action view. It resets
     * choice, search and gift to hidden and camera and adjust to visible, so any visibility
     * switchPage set earlier is overwritten. Icons use the theme_01_bg color on theme 2 and white
     * on every other theme.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        vipMenuItem = menu.findItem(R.id.ml_menu_vip);
        cameraMenuItem = menu.findItem(R.id.main_menu_camera);
        adjustMenuItem = menu.findItem(R.id.main_menu_adjust);
        choiceMenuItem = menu.findItem(R.id.main_menu_choice);
        searchMenuItem = menu.findItem(R.id.main_menu_search);
        View view = getLayoutInflater().inflate(R.layout.vip_icon_layout, null);
        vipMenuItem.setActionView(view);
        KuxunVipSaleBannerView1 vipBannerView1 = view.findViewById(R.id.vip_icon_view);
        vipBannerView1.setOnClickListener(this::onVipIconClick);
        vipMenuItem.setVisible(!AdHelper.isVip(this));
        choiceMenuItem.setVisible(false);
        searchMenuItem.setVisible(false);
        Drawable cameraDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_home_photo, null);
        if (theme == 2) {
            cameraMenuItem.setIcon(DrawableTinter.tint(cameraDrawable, getResources().getColor(R.color.theme_01_bg)));
        } else {
            cameraMenuItem.setIcon(DrawableTinter.tint(cameraDrawable, getResources().getColor(R.color.white)));
        }
        cameraMenuItem.setOnMenuItemClickListener(this);
        cameraMenuItem.setVisible(true);
        adjustMenuItem.setVisible(true);
        Drawable adjustDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_home_adjust, null);
        Drawable choiceDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_record_batchchoice, null);
        Drawable searchDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_record_search, null);
        if (theme == 2) {
            adjustMenuItem.setIcon(DrawableTinter.tint(adjustDrawable, getResources().getColor(R.color.theme_01_bg)));
            choiceMenuItem.setIcon(DrawableTinter.tint(choiceDrawable, getResources().getColor(R.color.theme_01_bg)));
            searchMenuItem.setIcon(DrawableTinter.tint(searchDrawable, getResources().getColor(R.color.theme_01_bg)));
        } else {
            adjustMenuItem.setIcon(DrawableTinter.tint(adjustDrawable, getResources().getColor(R.color.white)));
            choiceMenuItem.setIcon(DrawableTinter.tint(choiceDrawable, getResources().getColor(R.color.white)));
            searchMenuItem.setIcon(DrawableTinter.tint(searchDrawable, getResources().getColor(R.color.white)));
        }
        adjustMenuItem.setOnMenuItemClickListener(this);
        choiceMenuItem.setOnMenuItemClickListener(this);
        searchMenuItem.setOnMenuItemClickListener(this);
        giftMenuItem = menu.findItem(R.id.main_menu_gift);
        // The gift action view is only fetched and given an image when gifts are enabled and the
        // user is not VIP. Otherwise giftBadgeView keeps its earlier value, which is null if it
        // was never set.
        if (PromotionPolicy.isGiftEnabled(getApplicationContext())) {
            if (!AdHelper.isVip(this)) {
                giftBadgeView = (GiftBadgeActionView) giftMenuItem.getActionView();
                if (theme == 2) {
                    giftBadgeView.setGiftImage(R.drawable.ic_main_gift_black);
                } else {
                    giftBadgeView.setGiftImage(R.drawable.ic_main_gift_white);
                }
            }
        }
        giftMenuItem.setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The activity passes the result to each non-null fragment, so fragments see requests made
     * from this activity, such as code 101.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            fragment = fragments.get(i);
            if (fragment != null) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // "keep_screen_on" defaults to true, so the screen stays on unless the setting was turned
        // off.
        if (preferences.getBoolean("keep_screen_on", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (PromotionPolicy.isGiftEnabled(getApplicationContext())) {
            if (!AdHelper.isVip(this)) {
                if (giftBadgeView != null) {
                    giftBadgeView.updateBadge();
                }
            }
        }
        // Any action AppActions queued earlier runs now that the activity is in the foreground.
        if (AppActions.hasPendingAction()) {
            AppActions.runPendingAction(this);
        }
        ThemeUpdater.update(this, theme, preferences);
    }

    /**
     * Fragment state is stripped on save as well as in onCreate, so a recreated activity always
     * builds fresh fragments through setupFragments.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.remove("android:support:fragments");
    }

    /**
     * Page codes: 1001 is the meter (current page 12), 1002 is history (13), 1003 is settings
     * (11). Each branch shows one fragment and hides the other two, then sets menu items and the
     * title. Menu items are used without null checks, so the menu must have been prepared.
     */
    public void switchPage(int page, boolean launchFromAdjust) {
        if (page == 1001) {
            if (soundMeterFragment.isHidden()) {
                getSupportFragmentManager().beginTransaction().show(soundMeterFragment).hide(recordFragment).hide(settingFragment).commit();
                if (giftMenuItem.isVisible()) {
                    giftMenuItem.setVisible(false);
                }
                if (choiceMenuItem.isVisible()) {
                    choiceMenuItem.setVisible(false);
                }
                if (searchMenuItem.isVisible()) {
                    searchMenuItem.setVisible(false);
                }
                if (!AdHelper.isVip(this)) {
                    if (!vipMenuItem.isVisible()) {
                        vipMenuItem.setVisible(true);
                    }
                }
                if (!cameraMenuItem.isVisible()) {
                    cameraMenuItem.setVisible(true);
                }
                if (!adjustMenuItem.isVisible()) {
                    adjustMenuItem.setVisible(true);
                }
                toolbar.setTitle(R.string.app_name);
                isSoundMeterVisible = false;
            } else {
                isSoundMeterVisible = true;
            }
            // When started from adjust, a service in state 1 toggles the calibrate panel. Any
            // other state shows the recording-permission dialog and dismisses the panel.
            if (launchFromAdjust) { // 调整跳进分贝页，通知 fragment
                if (RecorderService.serviceState == 1) {
                    soundMeterFragment.toggleCalibratePanel();
                } else {
                    showRecordingPermissionDialog();
                    soundMeterFragment.dismissCalibrateOrShowIntro(12, false);
                }
            } else {
                soundMeterFragment.dismissCalibrateOrShowIntro(12, isSoundMeterVisible);
            }
            setCurrentPage(12);
        } else if (page == 1002) {
            getSupportFragmentManager().beginTransaction().show(recordFragment).hide(soundMeterFragment).hide(settingFragment).commit();
            if (cameraMenuItem.isVisible()) {
                cameraMenuItem.setVisible(false);
            }
            if (vipMenuItem.isVisible()) {
                vipMenuItem.setVisible(false);
            }
            if (adjustMenuItem.isVisible()) {
                adjustMenuItem.setVisible(false);
            }
            if (PromotionPolicy.isGiftEnabled(this) && !AdHelper.isVip(this)) {
                if (!giftMenuItem.isVisible()) {
                    giftMenuItem.setVisible(true);
                }
            }
            if (hasRecordedData) {
                if (!choiceMenuItem.isVisible()) {
                    choiceMenuItem.setVisible(true);
                }
                if (!searchMenuItem.isVisible()) {
                    searchMenuItem.setVisible(true);
                }
            }
            toolbar.setTitle(R.string.history);
            // The preference is cleared before setCurrentPage(13), whose updateRecordButton
            // rereads it and sees false. The field itself is only refreshed by that reread.
            if (isClickSave) {
                preferences.edit().putBoolean("is_click_save", false).apply();
            }
            setCurrentPage(13);
            soundMeterFragment.dismissCalibrateOrShowIntro(13, false);
        } else if (page == 1003) {
            getSupportFragmentManager().beginTransaction().show(settingFragment).hide(soundMeterFragment).hide(recordFragment).commit();
            if (cameraMenuItem.isVisible()) {
                cameraMenuItem.setVisible(false);
            }
            if (vipMenuItem.isVisible()) {
                vipMenuItem.setVisible(false);
            }
            if (adjustMenuItem.isVisible()) {
                adjustMenuItem.setVisible(false);
            }
            if (choiceMenuItem.isVisible()) {
                choiceMenuItem.setVisible(false);
            }
            if (searchMenuItem.isVisible()) {
                searchMenuItem.setVisible(false);
            }
            if (PromotionPolicy.isGiftEnabled(this) && !AdHelper.isVip(this)) {
                if (!giftMenuItem.isVisible()) {
                    giftMenuItem.setVisible(true);
                }
            }
            toolbar.setTitle(R.string.setting);
            setCurrentPage(11);
            soundMeterFragment.dismissCalibrateOrShowIntro(13, false);
        }
    }

    /**
     * Rereads "is_click_save" first. With the mark set and the page not history, it shows the
     * plain record icon (ic_home_record for themes 1 and 2, ic_home_record2 otherwise). Otherwise
     * it shows the recorded icon, tinted with the theme's selected color on history, or with the
     * default color elsewhere. For example, theme 3 with no mark on page 12 gives the recorded
     * icon in white.
     */
    public void updateRecordButton() {
        isClickSave = preferences.getBoolean("is_click_save", false);
        if (isClickSave && currentPage != 13) {
            if (theme == 1 || theme == 2) {
                recordIcon.setImageResource(R.drawable.ic_home_record);
            } else {
                recordIcon.setImageResource(R.drawable.ic_home_record2);
            }
        } else {
            if (currentPage == 13) {
                if (theme == 1 || theme == 2) {
                    ThemeIcons.setTintedIcon(this, R.drawable.ic_home_recorded, recordIcon, getResources().getColor(R.color.sound_meter_theme_01_nav_bar_selected));
                } else if (theme == 3) {
                    ThemeIcons.setTintedIcon(this, R.drawable.ic_home_recorded, recordIcon, getResources().getColor(R.color.sound_meter_theme_03_nav_bar_selected));
                } else {
                    ThemeIcons.setTintedIcon(this, R.drawable.ic_home_recorded, recordIcon, getResources().getColor(R.color.sound_meter_theme_04_nav_bar_selected));
                }
            } else {
                if (theme == 1 || theme == 2) {
                    ThemeIcons.setTintedIcon(this, R.drawable.ic_home_recorded, recordIcon, getResources().getColor(R.color.sound_meter_theme_01_nav_bar_default));
                } else {
                    ThemeIcons.setTintedIcon(this, R.drawable.ic_home_recorded, recordIcon, getResources().getColor(R.color.white));
                }
            }
        }
    }

    /**
     * Stores the page code, then re-tints the settings icon and all three nav labels for that page
     * and redraws the record icon.
     */
    public void setCurrentPage(int page) {
        currentPage = page;
        ThemeIcons.applyNavBarTheme(this, theme, settingIcon, settingLabel, recordingStatusLabel, recordLabel, page);
        updateRecordButton();
    }

    /**
     * With true, it draws the status icon for status. On the theme03 layout, the icon set follows
     * the stored isRecording field, not this method's parameter. With false, it restores the idle
     * illustration icon and default background and sets the label back to the app name.
     */
    public void updateRecordingStatusIcon(boolean isRecording, int status) {
        if (isRecording) {
            if (theme == 1 || theme == 2) {
                ThemeIcons.applyIllustrationIconByTheme(this, theme, status, theme01RecordingStatusIcon);
            } else {
                if (this.isRecording) {
                    ThemeIcons.applyIllustrationIconByTheme(this, 1, status, theme03RecordingStatusIcon);
                } else {
                    ThemeIcons.applyIllustrationIconByTheme(this, theme, status, theme03RecordingStatusIcon);
                }
            }
            TimeFormatter.applyDbTint(this, recordingStatusLabel, status);
        } else {
            if (theme == 1 || theme == 2) {
                ThemeIcons.setTintedIcon(this, R.drawable.ic_db_illustrate, theme01RecordingStatusIcon, getResources().getColor(R.color.white));
                theme01RecordingStatusBackground.setImageResource(R.drawable.theme01_bottom_bar_btn);
            } else {
                if (theme == 3) {
                    ThemeIcons.setTintedIcon(this, R.drawable.ic_db_illustrate, theme03RecordingStatusIcon, getResources().getColor(R.color.sound_meter_theme_03_nav_bar_selected));
                    theme03RecordingStatusBackground.setImageResource(R.drawable.theme03_bottom_bar_btn);
                } else {
                    ThemeIcons.setTintedIcon(this, R.drawable.ic_db_illustrate, theme03RecordingStatusIcon, getResources().getColor(R.color.sound_meter_theme_04_nav_bar_selected));
                    theme03RecordingStatusBackground.setImageResource(R.drawable.theme04_bottom_bar_btn);
                }
            }
            recordingStatusLabel.setText(getResources().getString(R.string.app_name));
        }
    }

    /**
     * The new index is stored first, because applyTheme, applyNavBarTheme and the fragments all
     * read it. invalidateOptionsMenu makes onPrepareOptionsMenu re-tint the menu icons for the new
     * theme.
     */
    public void switchTheme(int newTheme) {
        theme = newTheme;
        applyTheme(theme, rootLayout, toolbar);
        invalidateOptionsMenu();
        applyNavBarTheme();
        soundMeterFragment.onThemeChanged(theme);
        recordFragment.setTheme(theme);
        settingFragment.setThemeIndex(theme);
    }

    /**
     * Refreshes the record list when "refresh_file_list_broadcast" arrives. Intents with a null
     * action are ignored.
     */
    private class RefreshFileListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            if (action.equals("refresh_file_list_broadcast")) {
                recordFragment.refreshRecords();
            }
        }
    }
}
