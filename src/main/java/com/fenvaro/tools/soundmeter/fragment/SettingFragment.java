/*
 * Runs the settings screen of the sound meter. It reads the user's choices from the default
 * SharedPreferences, shows them in switches and labels, and writes each change back as soon as it
 * is made. Some rows open dialogs, and others start activities, in some cases only after the
 * interstitial callback returns. Setup order matters: onCreateView inflates rootView, then
 * onActivityCreated binds every view and calls initListeners, which loads the preferences, applies
 * the theme, fills the views and registers the click handler. After that, the host activity can
 * push changes in through setThemeIndex, setVipAndGiftVisible and setSaveAudioEnabled, and the
 * warning dialog reports back through onSave.
 */
package com.fenvaro.tools.soundmeter.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.fenvaro.tools.soundmeter.R;
import com.fenvaro.tools.soundmeter.activity.MainActivity;
import com.fenvaro.tools.soundmeter.activity.ThemeActivity;
import com.fenvaro.tools.soundmeter.backup.ui.activity.BackupsActivity;
import com.fenvaro.tools.soundmeter.dialog.DbIntroDialog;
import com.fenvaro.tools.soundmeter.dialog.RecordFormatDialog;
import com.fenvaro.tools.soundmeter.dialog.WarningDbAndMethodDialog;

import promotion.AppActions;

import app.util.AdHelper;
import app.util.ClickGuard;
import app.util.DisplayUtils;
import app.util.ThemeIcons;

import promotion.PromotionPolicy;

import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.feedback.FeedbackActivity;
import net.fenvaro.android.xmlparser.gift.GiftWithGameActivity;

/**
 * One instance handles clicks for every settings row, dispatching on the view id, and also
 * receives the save callback from the warning threshold dialog.
 */
public class SettingFragment extends Fragment implements View.OnClickListener, WarningDbAndMethodDialog.SaveListener {
    /**
     * Set in onCreateView. bindViews looks up every child view from it, so it must be non-null
     * before bindViews runs.
     */
    private View rootView;
    /**
     * Assigned only in initListeners, so it stays null if the fragment was not attached when that
     * method ran.
     */
    private Context context;
    /**
     * Filled by casting getActivity() in initListeners. It is used as the launching activity for
     * intents, dialogs and the interstitial.
     */
    public MainActivity mainActivity;

    /**
     * Every view field below is null until bindViews runs in onActivityCreated. Methods that touch
     * them directly assume the views are already bound.
     */
    private LinearLayout vipLayout;
    private TextView vipText;
    private ImageView vipGoIcon;
    private LinearLayout saveAudioFileLayout;
    private ImageView saveAudioFileIcon;
    private TextView saveAudioFileText;
    private TextView saveAudioFileDescribeText;
    private TextView maxRecordingTimeText;
    private SwitchCompat saveAudioFileSwitch;
    private ImageView savePathIcon;
    private TextView savePathText;
    private TextView savePathDescribeText;
    private LinearLayout keepScreenOnLayout;
    private ImageView keepScreenOnIcon;
    private TextView keepScreenOnText;
    private TextView keepScreenOnDescribeText;
    private SwitchCompat keepScreenOnSwitch;
    private LinearLayout dbWarningLayout;
    private ImageView dbWarningIcon;
    private TextView dbWarningText;
    private TextView dbWarningDescribeText;
    private SwitchCompat dbWarningSwitch;
    private LinearLayout warningDbValueLayout;
    private ImageView warningDbValueIcon;
    private ImageView warningDbValueGoIcon;
    private TextView warningDbValueText;
    private TextView warningDbValueShowText;
    private TextView warningDbValueDescribeText;
    private LinearLayout themeLayout;
    private ImageView themeIcon, themeGoIcon;
    private TextView themeText, themeShowText;
    private LinearLayout formatLayout;
    private ImageView formatIcon, formatGoIcon;
    private TextView formatText, formatShowText;
    private LinearLayout viewRecordsLayout;
    private ImageView viewRecordsIcon;
    private TextView viewRecordsText, viewRecordsDescribeText;
    private SwitchCompat viewRecordsSwitch;
    private LinearLayout backupLayout;
    private ImageView backupIcon, backupGoIcon;
    private TextView backupText;
    private LinearLayout dbIntroLayout;
    private ImageView dbIntroIcon, dbIntroGoIcon;
    private TextView dbIntroText;
    private LinearLayout privacyPolicyLayout;
    private ImageView privacyPolicyIcon, privacyPolicyGoIcon;
    private TextView privacyPolicyText;
    private LinearLayout checkUpdateLayout;
    private ImageView checkUpdateIcon, checkUpdateGoIcon;
    private TextView checkUpdateText;
    private LinearLayout rateForUsLayout;
    private ImageView rateForUsIcon, rateForUsGoIcon;
    private TextView rateForUsText;
    private LinearLayout feedbackLayout;
    private ImageView feedbackIcon, feedbackGoIcon;
    private TextView feedbackText;
    private LinearLayout giftLayout;
    private ImageView giftIcon, giftGoIcon;
    private TextView giftTitleText, giftNumberText;

    private boolean saveAudioFile;// 保存音频文件
    private boolean keepScreenOn;// 保持屏幕常亮
    private boolean dbWarning;// 是否开启报警
    /**
     * Alarm threshold in decibels. The default is 90, and it is shown with a "dB" suffix, for
     * example "90dB".
     */
    private int warningDbValue;
    private int hintMode;//提醒方式
    /**
     * Stored format key, "amr" by default. showRecordFormat turns it into a label.
     */
    private String recordFormat;
    private boolean viewRecordsAfterSaving;

    /**
     * Theme index read from preferences, default 1. applyThemeResources and updateThemeText branch
     * on 1 to 4, and onClick uses it to pick the feedback style.
     */
    private int theme;
    /**
     * Set in loadPreferences. onClick, onSave and saveRecordFormat write through it, so they only
     * work after initListeners has completed.
     */
    private SharedPreferences preferences;

    /**
     * The ad flag is taken so the call matches the AdHelper.showInterstitial callback shape. The
     * activity starts the same way whatever its value is.
     */
    private void startIntent(Intent intent, boolean ad) {
        startActivity(intent);
    }

    /**
     * The activity starts the intent, not the fragment, so the result goes to MainActivity's
     * onActivityResult with request code 354 and not to this fragment. As with startIntent, the ad
     * flag does not change the launch.
     */
    private void startIntentForResult(Intent intent, boolean ad) {
        mainActivity.startActivityForResult(intent, 354);
    }

    /**
     * Updates the field, queues the write with apply() (the in-memory value changes at once and
     * the disk write happens in the background), then refreshes the label so screen and storage
     * agree.
     */
    private void saveRecordFormat(String format) {
        recordFormat = format;
        preferences.edit().putString("record_format", recordFormat).apply();
        showRecordFormat(recordFormat);
    }

    /**
     * The threshold row follows the alarm switch. GONE, unlike INVISIBLE, also removes the row's
     * space from the layout.
     */
    private void updateWarningDbVisibility() {
        if (dbWarning) {
            warningDbValueLayout.setVisibility(View.VISIBLE);
        } else {
            warningDbValueLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only "amr" and "mp3" are shown as themselves. Any other string, even an unexpected one, is
     * labelled "3gpp". The format must not be null, because equals is called on it.
     */
    private void showRecordFormat(String format) {
        if (format.equals("amr")) {
            formatShowText.setText("amr");
        } else if (format.equals("mp3")) {
            formatShowText.setText("mp3");
        } else {
            formatShowText.setText("3gpp");
        }
    }

    /**
     * Each hint code from 21 to 27 picks one string resource. With the default 24, the row shows
     * interface_hint. Any other code leaves the text as it was, because there is no else branch.
     */
    private void updateHintText() {
        if (hintMode == 21) {
            warningDbValueDescribeText.setText(R.string.vibrate_hint);
        } else if (hintMode == 22) {
            warningDbValueDescribeText.setText(R.string.voice_hint);
        } else if (hintMode == 24) {
            warningDbValueDescribeText.setText(R.string.interface_hint);
        } else if (hintMode == 23) {
            warningDbValueDescribeText.setText(R.string.vibrate_and_voice_hint);
        } else if (hintMode == 25) {
            warningDbValueDescribeText.setText(R.string.vibrate_and_interface_hint);
        } else if (hintMode == 26) {
            warningDbValueDescribeText.setText(R.string.voice_and_interface_hint);
        } else if (hintMode == 27) {
            warningDbValueDescribeText.setText(R.string.vibrate_and_voice_and_interface_hint);
        }
    }

    /**
     * Tints each row icon and its arrow icon with describeColor when isTheme2 is true, and with
     * defaultColor otherwise. Titles and value labels get defaultColor, description lines get
     * describeColor, and all four switches get the same thumb and track drawables.
     */
    private void applyThemeColors(boolean isTheme2, int defaultColor, int describeColor, int thumbRes, int trackRes) {
        ThemeIcons.setTintedIcon(context, R.drawable.ic_setting_audiofile, saveAudioFileIcon, isTheme2 ? describeColor : defaultColor);
        ThemeIcons.setTintedIcon(context, R.drawable.ic_setting_save, savePathIcon, isTheme2 ? describeColor : defaultColor);
        ThemeIcons.setTintedIcon(context, R.drawable.ic_setting_lighting, keepScreenOnIcon, isTheme2 ? describeColor : defaultColor);
        ThemeIcons.setTintedIcon(context, R.drawable.ic_setting_dbwarning, dbWarningIcon, isTheme2 ? describeColor : defaultColor);
        ThemeIcons.setTintedIcon(context, R.drawable.ic_setting_dbvalue, warningDbValueIcon, isTheme2 ? describeColor : defaultColor);
        ThemeIcons.setTintedIcon(context, R.drawable.ic_record_next, vipGoIcon, isTheme2 ? describeColor : defaultColor);
        ThemeIcons.setTintedIcon(context, R.drawable.ic_record_next, warningDbValueGoIcon, isTheme2 ? describeColor : defaultColor);
        ThemeIcons.setTintedIcon(context, R.drawable.ic_setting_theme, themeIcon, isTheme2 ? describeColor : defaultColor);
        ThemeIcons.setTintedIcon(context, R.drawable.ic_record_next, themeGoIcon, isTheme2 ? describeColor : defaultColor);
        ThemeIcons.setTintedIcon(context, R.drawable.ic_setting_db, dbIntroIcon, isTheme2 ? describeColor : defaultColor);
        ThemeIcons.setTintedIcon(context, R.drawable.ic_record_next, dbIntroGoIcon, isTheme2 ? describeColor : defaultColor);
        ThemeIcons.setTintedIcon(context, R.drawable.ic_setting_privacy, privacyPolicyIcon, isTheme2 ? describeColor : defaultColor);
        ThemeIcons.setTintedIcon(context, R.drawable.ic_record_next, privacyPolicyGoIcon, isTheme2 ? describeColor : defaultColor);
        ThemeIcons.setTintedIcon(context, R.drawable.ic_setting_update, checkUpdateIcon, isTheme2 ? describeColor : defaultColor);
        ThemeIcons.setTintedIcon(context, R.drawable.ic_record_next, checkUpdateGoIcon, isTheme2 ? describeColor : defaultColor);
        ThemeIcons.setTintedIcon(context, R.drawable.ic_setting_praise, rateForUsIcon, isTheme2 ? describeColor : defaultColor);
        ThemeIcons.setTintedIcon(context, R.drawable.ic_record_next, rateForUsGoIcon, isTheme2 ? describeColor : defaultColor);
        ThemeIcons.setTintedIcon(context, R.drawable.ic_setting_feedback, feedbackIcon, isTheme2 ? describeColor : defaultColor);
        ThemeIcons.setTintedIcon(context, R.drawable.ic_record_next, feedbackGoIcon, isTheme2 ? describeColor : defaultColor);
        ThemeIcons.setTintedIcon(context, R.drawable.ic_setting_gift, giftIcon, isTheme2 ? describeColor : defaultColor);
        ThemeIcons.setTintedIcon(context, R.drawable.ic_record_next, giftGoIcon, isTheme2 ? describeColor : defaultColor);

        ThemeIcons.setTintedIcon(context, R.drawable.ic_setting_audiofile, formatIcon, isTheme2 ? describeColor : defaultColor);
        ThemeIcons.setTintedIcon(context, R.drawable.ic_record_next, formatGoIcon, isTheme2 ? describeColor : defaultColor);
        ThemeIcons.setTintedIcon(context, R.drawable.ic_setting_backup, backupIcon, isTheme2 ? describeColor : defaultColor);
        ThemeIcons.setTintedIcon(context, R.drawable.ic_record_next, backupGoIcon, isTheme2 ? describeColor : defaultColor);
        ThemeIcons.setTintedIcon(context, R.drawable.ic_setting_view_records, viewRecordsIcon, isTheme2 ? describeColor : defaultColor);

        // Thumb and track are set as resources, so the selector drawables passed in decide how the
        // checked and unchecked states look.
        saveAudioFileSwitch.setThumbResource(thumbRes);
        saveAudioFileSwitch.setTrackResource(trackRes);
        keepScreenOnSwitch.setThumbResource(thumbRes);
        keepScreenOnSwitch.setTrackResource(trackRes);
        dbWarningSwitch.setThumbResource(thumbRes);
        dbWarningSwitch.setTrackResource(trackRes);
        viewRecordsSwitch.setThumbResource(thumbRes);
        viewRecordsSwitch.setTrackResource(trackRes);

        vipText.setTextColor(defaultColor);
        saveAudioFileText.setTextColor(defaultColor);
        saveAudioFileDescribeText.setTextColor(describeColor);
        maxRecordingTimeText.setTextColor(describeColor);
        savePathText.setTextColor(defaultColor);
        savePathDescribeText.setTextColor(describeColor);
        keepScreenOnText.setTextColor(defaultColor);
        keepScreenOnDescribeText.setTextColor(describeColor);
        dbWarningText.setTextColor(defaultColor);
        dbWarningDescribeText.setTextColor(describeColor);
        warningDbValueText.setTextColor(defaultColor);
        warningDbValueShowText.setTextColor(defaultColor);
        warningDbValueDescribeText.setTextColor(describeColor);
        themeText.setTextColor(defaultColor);
        themeShowText.setTextColor(defaultColor);

        formatText.setTextColor(defaultColor);
        formatShowText.setTextColor(defaultColor);
        viewRecordsText.setTextColor(defaultColor);
        viewRecordsDescribeText.setTextColor(describeColor);
        backupText.setTextColor(defaultColor);
        dbIntroText.setTextColor(defaultColor);
        privacyPolicyText.setTextColor(defaultColor);
        checkUpdateText.setTextColor(defaultColor);
        rateForUsText.setTextColor(defaultColor);
        feedbackText.setTextColor(defaultColor);
        giftTitleText.setTextColor(defaultColor);
    }

    /**
     * Picks the palette for the current theme. Theme 2 uses only theme_02 resources and tints
     * icons with its describe color. Theme 1 uses theme_01 resources. Every other value shares the
     * theme_01 text color, the theme_03 describe color and the theme_01 thumb, and differs only in
     * the track. getResources() needs the fragment to be attached.
     */
    private void applyThemeResources() {
        if (theme == 2) {
            applyThemeColors(true,
                    getResources().getColor(R.color.theme_02_default_text),
                    getResources().getColor(R.color.theme_02_describe_text),
                    R.drawable.theme_02_thumb_selector,
                    R.drawable.theme_02_switch_track_selector);
            return;
        }

        // Read once and shared by every branch after theme 2, which is the only theme with its own
        // default text color.
        int defaultColor = getResources().getColor(R.color.theme_01_default_text);
        if (theme == 1) {
            applyThemeColors(false,
                    defaultColor,
                    getResources().getColor(R.color.theme_01_describe_text),
                    R.drawable.theme_01_thumb_selector,
                    R.drawable.theme_01_switch_track_selector);
            return;
        }

        // Shared by theme 3 and the fallback. The two differ only in the track selector they pass.
        int describeColor = getResources().getColor(R.color.theme_03_describe_text);
        if (theme == 3) {
            applyThemeColors(false,
                    defaultColor,
                    describeColor,
                    R.drawable.theme_01_thumb_selector,
                    R.drawable.theme_03_switch_track_selector);
            return;
        }

        // Fallback: theme 4, and also any stored value outside 1 to 3 (0 or 5, for example), gets
        // the theme_04 track.
        applyThemeColors(false,
                defaultColor,
                describeColor,
                R.drawable.theme_01_thumb_selector,
                R.drawable.theme_04_switch_track_selector);
    }

    /**
     * Values outside 1 to 4 leave the label with whatever text it already had.
     */
    private void updateThemeText() {
        if (theme == 1) {
            themeShowText.setText(getResources().getString(R.string.theme_default));
        } else if (theme == 2) {
            themeShowText.setText(getResources().getString(R.string.theme_simplicity));
        } else if (theme == 3) {
            themeShowText.setText(getResources().getString(R.string.theme_three));
        } else if (theme == 4) {
            themeShowText.setText(getResources().getString(R.string.theme_four));
        }
    }

    /**
     * Returns early when gifts are disabled, when the user is VIP, or when the views are not bound
     * yet, so calling it before bindViews does nothing.
     */
    private void updateGiftNumber() {
        if (!PromotionPolicy.isGiftEnabled(context) || AdHelper.isVip(context) || giftNumberText == null) {
            return;
        }
        // The badge shows only when it is not hidden and the count is positive. A count of 3 shows
        // "3", while a count of 0 or a hidden badge hides the view.
        if (!AppActions.isGiftBadgeHidden() && AppActions.getGiftCount() > 0) {
            // Concatenating with "" turns the int into text. Passing the int itself to setText
            // would treat it as a string resource id.
            giftNumberText.setText("" + AppActions.getGiftCount());
            giftNumberText.setVisibility(View.VISIBLE);
        } else {
            giftNumberText.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog gets the current theme and format to preselect. Its callback sends the chosen
     * format through saveRecordFormat, which stores it and updates the label.
     */
    private void showRecordFormatDialog() {
        new RecordFormatDialog(context, theme, recordFormat, format -> {
            saveRecordFormat(format);
        }).show();
    }

    /**
     * If the fragment is detached, this returns without registering any listener, and context,
     * mainActivity and preferences stay unset.
     */
    private void initListeners() {
        if (getActivity() == null)
            return;
        if (getContext() == null)
            return;
        // The cast assumes the host is MainActivity. Any other host throws ClassCastException
        // here.
        mainActivity = (MainActivity) getActivity();
        context = getContext();

        // Preferences must load first, because the theme and view-filling steps both read the
        // fields that loadPreferences sets.
        loadPreferences();
        applyThemeResources();
        applyPreferencesToViews();

        // Every row routes to onClick, which tells them apart by view id. A row added to the
        // layout also needs a line here and a branch there.
        vipLayout.setOnClickListener(this);
        saveAudioFileLayout.setOnClickListener(this);
        keepScreenOnLayout.setOnClickListener(this);
        dbWarningLayout.setOnClickListener(this);
        warningDbValueLayout.setOnClickListener(this);
        themeLayout.setOnClickListener(this);
        formatLayout.setOnClickListener(this);
        viewRecordsLayout.setOnClickListener(this);
        backupLayout.setOnClickListener(this);
        dbIntroLayout.setOnClickListener(this);
        privacyPolicyLayout.setOnClickListener(this);
        checkUpdateLayout.setOnClickListener(this);
        rateForUsLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        giftLayout.setOnClickListener(this);
    }

    /**
     * Reads each setting with its default. Theme 1, saving audio off, screen kept on, alarm on at
     * 90 dB, hint code 24, format "amr", and view records after saving off.
     */
    private void loadPreferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        theme = preferences.getInt("theme", 1);
        saveAudioFile = preferences.getBoolean("save_audio_file", false);
        keepScreenOn = preferences.getBoolean("keep_screen_on", true);
        dbWarning = preferences.getBoolean("db_warning", true);
        warningDbValue = preferences.getInt("warning_db_value", 90);
        hintMode = preferences.getInt("hint_mode", 24);
        recordFormat = preferences.getString("record_format", "amr");
        viewRecordsAfterSaving = preferences.getBoolean("isViewRecordsAfterSaving", false);
    }

    /**
     * rootView must already be inflated. An id missing from the inflated layout leaves its field
     * null, and the later calls on that field would throw.
     */
    private void bindViews() {
        vipLayout = rootView.findViewById(R.id.setting_ll_vip);
        vipText = rootView.findViewById(R.id.setting_tv_vip);
        vipGoIcon = rootView.findViewById(R.id.setting_iv_vip_go);
        saveAudioFileLayout = rootView.findViewById(R.id.setting_ll_save_audio_file);
        saveAudioFileIcon = rootView.findViewById(R.id.setting_iv_save_audio_file);
        saveAudioFileText = rootView.findViewById(R.id.setting_tv_save_audio_file);
        saveAudioFileDescribeText = rootView.findViewById(R.id.setting_tv_save_audio_file_describe);
        maxRecordingTimeText = rootView.findViewById(R.id.setting_tv_max_recording_time);
        saveAudioFileSwitch = rootView.findViewById(R.id.setting_switch_save_audio_file);
        savePathIcon = rootView.findViewById(R.id.setting_iv_save_path);
        savePathText = rootView.findViewById(R.id.setting_tv_save_path);
        savePathDescribeText = rootView.findViewById(R.id.setting_tv_save_path_describe);
        keepScreenOnLayout = rootView.findViewById(R.id.setting_ll_keep_screen_on);
        keepScreenOnIcon = rootView.findViewById(R.id.setting_iv_keep_screen_on);
        keepScreenOnText = rootView.findViewById(R.id.setting_tv_keep_screen_on);
        keepScreenOnDescribeText = rootView.findViewById(R.id.setting_tv_keep_screen_on_describe);
        keepScreenOnSwitch = rootView.findViewById(R.id.setting_switch_keep_screen_on);
        dbWarningLayout = rootView.findViewById(R.id.setting_ll_db_warning);
        dbWarningIcon = rootView.findViewById(R.id.setting_iv_db_warning);
        dbWarningText = rootView.findViewById(R.id.setting_tv_db_warning);
        dbWarningDescribeText = rootView.findViewById(R.id.setting_tv_db_warning_describe);
        dbWarningSwitch = rootView.findViewById(R.id.setting_switch_db_warning);
        warningDbValueLayout = rootView.findViewById(R.id.setting_ll_warning_db_value);
        warningDbValueIcon = rootView.findViewById(R.id.setting_iv_warning_db_value);
        warningDbValueGoIcon = rootView.findViewById(R.id.setting_iv_warning_db_value_go);
        warningDbValueText = rootView.findViewById(R.id.setting_tv_warning_db_value);
        warningDbValueShowText = rootView.findViewById(R.id.setting_tv_warning_db_value_show);
        warningDbValueDescribeText = rootView.findViewById(R.id.setting_tv_warning_db_value_describe);
        themeLayout = rootView.findViewById(R.id.setting_ll_theme);
        themeIcon = rootView.findViewById(R.id.setting_iv_theme);
        themeGoIcon = rootView.findViewById(R.id.setting_iv_theme_go);
        themeText = rootView.findViewById(R.id.setting_tv_theme);
        themeShowText = rootView.findViewById(R.id.setting_tv_theme_show);
        formatLayout = rootView.findViewById(R.id.setting_ll_format);
        formatIcon = rootView.findViewById(R.id.setting_iv_format);
        formatGoIcon = rootView.findViewById(R.id.setting_iv_format_go);
        formatText = rootView.findViewById(R.id.setting_tv_format);
        formatShowText = rootView.findViewById(R.id.setting_tv_format_show);
        viewRecordsLayout = rootView.findViewById(R.id.setting_ll_view_records_after_saving);
        viewRecordsIcon = rootView.findViewById(R.id.setting_iv_view_records_after_saving);
        viewRecordsText = rootView.findViewById(R.id.setting_tv_view_records_after_saving);
        viewRecordsDescribeText = rootView.findViewById(R.id.setting_tv_view_records_after_saving_describe);
        viewRecordsSwitch = rootView.findViewById(R.id.setting_switch_view_records_after_saving);
        backupLayout = rootView.findViewById(R.id.setting_ll_backup);
        backupIcon = rootView.findViewById(R.id.setting_iv_backup);
        backupGoIcon = rootView.findViewById(R.id.setting_iv_backup_go);
        backupText = rootView.findViewById(R.id.setting_tv_backup);
        dbIntroLayout = rootView.findViewById(R.id.setting_ll_db_intro);
        dbIntroIcon = rootView.findViewById(R.id.setting_iv_db_intro);
        dbIntroGoIcon = rootView.findViewById(R.id.setting_iv_db_intro_go);
        dbIntroText = rootView.findViewById(R.id.setting_tv_db_intro);
        privacyPolicyLayout = rootView.findViewById(R.id.setting_ll_privacy_policy);
        privacyPolicyIcon = rootView.findViewById(R.id.setting_iv_privacy_policy);
        privacyPolicyGoIcon = rootView.findViewById(R.id.setting_iv_privacy_policy_go);
        privacyPolicyText = rootView.findViewById(R.id.setting_tv_privacy_policy);
        checkUpdateLayout = rootView.findViewById(R.id.setting_ll_check_update);
        checkUpdateIcon = rootView.findViewById(R.id.setting_iv_check_update);
        checkUpdateGoIcon = rootView.findViewById(R.id.setting_iv_check_update_go);
        checkUpdateText = rootView.findViewById(R.id.setting_tv_check_update);
        rateForUsLayout = rootView.findViewById(R.id.setting_ll_rate_for_us);
        rateForUsIcon = rootView.findViewById(R.id.setting_iv_rate_for_us);
        rateForUsGoIcon = rootView.findViewById(R.id.setting_iv_rate_for_us_go);
        rateForUsText = rootView.findViewById(R.id.setting_tv_rate_for_us);
        feedbackLayout = rootView.findViewById(R.id.setting_ll_feedback);
        feedbackIcon = rootView.findViewById(R.id.setting_iv_feedback);
        feedbackGoIcon = rootView.findViewById(R.id.setting_iv_feedback_go);
        feedbackText = rootView.findViewById(R.id.setting_tv_feedback);
        giftLayout = rootView.findViewById(R.id.setting_ll_gift_title);
        giftIcon = rootView.findViewById(R.id.setting_iv_gift_title);
        giftGoIcon = rootView.findViewById(R.id.setting_iv_gift_title_go);
        giftTitleText = rootView.findViewById(R.id.setting_tv_gift_title);
        giftNumberText = rootView.findViewById(R.id.setting_tv_gift_number);
    }

    /**
     * Copies the loaded fields into the views. It must follow loadPreferences and bindViews, since
     * it reads both the fields and the views.
     */
    private void applyPreferencesToViews() {
        saveAudioFileSwitch.setChecked(saveAudioFile);
        keepScreenOnSwitch.setChecked(keepScreenOn);
        dbWarningSwitch.setChecked(dbWarning);
        viewRecordsSwitch.setChecked(viewRecordsAfterSaving);
        // The path is built only from the package name and is shown as text. Nothing here reads or
        // creates that directory.
        String path = "/storage/emulated/0/Android/data/" + context.getPackageName() + "/files/sound_meter";
        savePathDescribeText.setText(path);
        // The gift row shows only when gifts are enabled and the user is not VIP. The 70 dp bottom
        // margin goes on the gift row when it is shown, and on the feedback row otherwise.
        if (PromotionPolicy.isGiftEnabled(context) && !AdHelper.isVip(context)) {
            giftLayout.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) giftLayout.getLayoutParams()).setMargins(0, 0, 0, DisplayUtils.dpToPx(context, 70.0F));
        } else {
            // With the gift row gone, the same 70 dp margin moves to the feedback row instead.
            giftLayout.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) feedbackLayout.getLayoutParams()).setMargins(0, 0, 0, DisplayUtils.dpToPx(context, 70.0F));
        }
        // The upgrade row is hidden for VIP users and shown to everyone else.
        if (!AdHelper.isVip(context)) {
            vipLayout.setVisibility(View.VISIBLE);
        } else {
            vipLayout.setVisibility(View.GONE);
        }
        // Applies the loaded alarm flag to the threshold row before its label and hint are filled.
        updateWarningDbVisibility();
        warningDbValueShowText.setText(warningDbValue + "dB");
        updateHintText();

        updateThemeText();
        showRecordFormat(recordFormat);
    }

    public void setThemeIndex(int theme) {
        this.theme = theme;
        applyThemeResources();
        updateThemeText();
    }

    /**
     * Called by WarningDbAndMethodDialog when the user saves. The labels update first, then each
     * key is written with its own apply(). Both values take effect in memory right away. The value
     * is not range-checked here.
     */
    @Override
    public void onSave(int value, int hint) {
        warningDbValue = value;
        warningDbValueShowText.setText(warningDbValue + "dB");
        hintMode = hint;
        updateHintText();
        preferences.edit().putInt("hint_mode", hintMode).apply();
        preferences.edit().putInt("warning_db_value", warningDbValue).apply();
    }

    /**
     * Views are bound here because onCreateView has already set rootView. bindViews must run
     * before initListeners, which reads and configures those views.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
        initListeners();
    }

    /**
     * Every branch is skipped when ClickGuard reports a fast repeat click, so a quick double tap
     * cannot toggle a switch twice or open two screens.
     */
    @Override
    public void onClick(View view) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (view.getId() == R.id.setting_ll_vip) { // 升级成高级版
            AdHelper.openVipPage(context);
        } else if (view.getId() == R.id.setting_ll_save_audio_file) { // 保存音频文件
            // Toggle rows follow the same three steps: flip the field, sync the switch, persist
            // the key. Leaving out one step would put the screen, the field and storage out of
            // step.
            saveAudioFile = !saveAudioFile;
            saveAudioFileSwitch.setChecked(saveAudioFile);
            preferences.edit().putBoolean("save_audio_file", saveAudioFile).apply();
        } else if (view.getId() == R.id.setting_ll_keep_screen_on) { // 保持屏幕常亮
            keepScreenOn = !keepScreenOn;
            keepScreenOnSwitch.setChecked(keepScreenOn);
            preferences.edit().putBoolean("keep_screen_on", keepScreenOn).apply();
        } else if (view.getId() == R.id.setting_ll_db_warning) {// 是否开启报警
            dbWarning = !dbWarning;
            dbWarningSwitch.setChecked(dbWarning);
            // The threshold row's visibility follows the new alarm state right away, before the
            // preference write.
            updateWarningDbVisibility();
            preferences.edit().putBoolean("db_warning", dbWarning).apply();
        } else if (view.getId() == R.id.setting_ll_warning_db_value) {//弹框
            // The dialog gets the current threshold and hint code. This fragment is registered as
            // its listener, so onSave receives the user's choice.
            WarningDbAndMethodDialog warningDbAndMethodDialog = new WarningDbAndMethodDialog(context, mainActivity, theme, warningDbValue, hintMode);
            warningDbAndMethodDialog.show();
            warningDbAndMethodDialog.setOnSaveListener(this);
        } else if (view.getId() == R.id.setting_ll_theme) {// 主题风格
            Intent intent = new Intent(mainActivity, ThemeActivity.class);
            // The theme screen starts only from inside the interstitial callback. The callback's
            // status is passed along, but startIntent starts the activity the same way whatever
            // its value.
            AdHelper.showInterstitial(mainActivity, status -> {
                startIntent(intent, status);
            });
        } else if (view.getId() == R.id.setting_ll_format) {// 录音格式
            showRecordFormatDialog();
        } else if (view.getId() == R.id.setting_ll_view_records_after_saving) {// 保存录音后显示该录音记录
            viewRecordsAfterSaving = !viewRecordsAfterSaving;
            viewRecordsSwitch.setChecked(viewRecordsAfterSaving);
            // The key "isViewRecordsAfterSaving" matches the one read in loadPreferences. Changing
            // one without the other would lose the setting.
            preferences.edit().putBoolean("isViewRecordsAfterSaving", viewRecordsAfterSaving).apply();
        } else if (view.getId() == R.id.setting_ll_backup) {// 备份与恢复
            Intent backUpIntent = new Intent(mainActivity, BackupsActivity.class);
            // The backup screen also waits for the interstitial callback, then starts through the
            // activity with request code 354.
            AdHelper.showInterstitial(mainActivity, ad -> {
                startIntentForResult(backUpIntent, ad);
            });
        } else if (view.getId() == R.id.setting_ll_db_intro) {// 分贝介绍
            DbIntroDialog dbIntroDialog = new DbIntroDialog(context, theme, false, 0);
            dbIntroDialog.show();
        } else if (view.getId() == R.id.setting_ll_privacy_policy) {// 隐私
            PrivacyActivity.start(context, "https://privacy-policy.example/");
        } else if (view.getId() == R.id.setting_ll_check_update) {// 检查版本
            AppActions.checkUpdate(mainActivity);
        } else if (view.getId() == R.id.setting_ll_rate_for_us) {// 给我们评分
            AppActions.rateApp(mainActivity);
        } else if (view.getId() == R.id.setting_ll_feedback) {// 反馈帮助
            // FeedbackActivity gets style 1 under theme 2 and style 2 under every other theme.
            if (theme == 2) {
                FeedbackActivity.start(context, 1);
            } else {
                FeedbackActivity.start(context, 2);
            }
        } else if (view.getId() == R.id.setting_ll_gift_title) {
            // The gift screen opens at once, without waiting for an interstitial, unlike the theme
            // and backup rows.
            startActivity(new Intent(mainActivity, GiftWithGameActivity.class));
        }
    }

    /**
     * Inflates without attaching, since passing false leaves attaching to the fragment manager.
     * The view is stored in rootView for bindViews.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return rootView = inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the gift badge each time the fragment resumes, so a count that changed while
        // another screen was showing appears on return.
        updateGiftNumber();
    }

    //显示高级版以及礼物
    public void setVipAndGiftVisible(boolean isAd) {
        // true hides both the upgrade row and the gift row, and false shows both. The null checks
        // make a call before bindViews a no-op. Each row changes only if it is currently in the
        // opposite state.
        if (isAd) {
            if (vipLayout != null && vipLayout.getVisibility() == View.VISIBLE) {
                vipLayout.setVisibility(View.GONE);
            }

            if (giftLayout != null && giftLayout.getVisibility() == View.VISIBLE) {
                giftLayout.setVisibility(View.GONE);
            }
        } else {
            if (vipLayout != null && vipLayout.getVisibility() == View.GONE) {
                vipLayout.setVisibility(View.VISIBLE);
            }

            if (giftLayout != null && giftLayout.getVisibility() == View.GONE) {
                giftLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Changes only the in-memory flag and the switch, with no preference write. The switch must
     * already be bound, or setChecked throws a NullPointerException.
     */
    public void setSaveAudioEnabled(boolean enabled) {
        saveAudioFile = enabled;
        saveAudioFileSwitch.setChecked(saveAudioFile);
    }
}
