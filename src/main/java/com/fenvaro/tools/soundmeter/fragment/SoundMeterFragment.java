/*
 * Drives a sound-level meter screen that hosts a child dial fragment, a scrolling spectrum view, a
 * list of user marks and a calibration panel. Samples enter through onVolumeSample, which adds the
 * stored calibration offset, feeds the spectrum and dial, and posts the mark-button, intro-dialog
 * and calibration-text updates to the UI thread. The offset stays in the range -30 to 30 and is
 * kept in step across the seek bar, the plus and minus buttons and the "calibrate_value"
 * preference. Marks live in a static list and are written to preferences as one string after each
 * change. A theme number read from preferences picks drawables and colours, and onThemeChanged
 * applies them again and rebuilds the dial.
 */
package com.fenvaro.tools.soundmeter.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.mark.MarkListAdapter;
import app.util.ClickGuard;
import app.util.DisplayUtils;
import app.util.DrawableTinter;
import app.util.ThemeIcons;
import app.util.TimeFormatter;

import com.fenvaro.tools.soundmeter.R;
import com.fenvaro.tools.soundmeter.activity.MainActivity;
import com.fenvaro.tools.soundmeter.dialog.CommonDialog;
import com.fenvaro.tools.soundmeter.dialog.DbIntroDialog;
import com.fenvaro.tools.soundmeter.dialog.MarkDialog;
import com.fenvaro.tools.soundmeter.models.MarkModel;
import com.fenvaro.tools.soundmeter.recordmanager.RecorderService;
import com.fenvaro.tools.soundmeter.view.VolumeSpectrumView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the buttons wired in setupViews and as the dial fragment's
 * RecordStateListener, which calls onReset and onRecordingStateChanged.
 */
public class SoundMeterFragment extends Fragment implements View.OnClickListener, VolumeDialFragment.RecordStateListener {

    /**
     * This list is static, so marks are shared by all instances and outlive a recreated fragment.
     * onReset, and therefore onDestroy, clears it.
     */
    private static final List marks = new ArrayList();
    /**
     * Taken from getContext in setupViews; onRecordingStateChanged checks it for null before
     * reading colours through it.
     */
    private Context appContext;
    private View rootView;
    public MainActivity activity;
    public SharedPreferences preferences;
    private VolumeDialFragment volumeDialFragment;
    /**
     * minDb, maxDb and peakDb are copied from RecorderService by readRecorderStats on each sample,
     * and then passed to the dial.
     */
    public float minDb = 0.0f;
    public float maxDb = 0.0f;
    public float peakDb = 0.0f;
    /**
     * dbSum and sampleCount grow by the calibrated reading and by one on each sample that the
     * spectrum view accepted; restoreStats can overwrite them.
     */
    public float dbSum = 0.0f;
    public float currentDb = 0.0f;
    /**
     * The reading at the previous UI tick, compared with currentDb by tens of dB to decide when
     * the status icon and the intro dialog need refreshing.
     */
    public float lastDb = 0.0f;
    private int sampleCount = 0;
    /**
     * elapsedSeconds and elapsedTenths come from the sample timestamp in milliseconds divided by
     * 1000 and by 100.
     */
    private int elapsedSeconds = 0;
    private int elapsedTenths = 0;
    /**
     * Mirrors the last value given to onRecordingStateChanged, so that onThemeChanged can
     * re-colour the warning and report it again.
     */
    private boolean warningShown = false;
    /**
     * Values 1, 2 and 3 pick their own styling; applyTheme and most other styling methods treat
     * any other value as theme 4.
     */
    private int theme;
    /**
     * Elapsed time in tenths of a second of the last confirmed mark; onSampleTick enables the mark
     * button again only once more than 10 tenths have passed since it.
     */
    private int lastMarkTime;
    /**
     * Offset in dB added to every raw sample, kept between -30 and 30; seek bar progress equals
     * this value plus 30.
     */
    public int calibrateValue;
    /**
     * Captured when the calibration panel opens, and read by the reset button before it sets the
     * offset to zero.
     */
    public int previousCalibrateValue;
    private WarningListener warningListener;
    private ConstraintLayout spectrumContainer;
    private VolumeSpectrumView volumeSpectrumView;
    private ImageView coordinateAxis;
    private ImageView showSpectrumButton;
    private ImageView showMarkListButton;
    private LinearLayout markButtonLayout;
    private ImageView markIcon;
    private TextView markText;
    private RelativeLayout markLayout;
    private TextView markEmptyText;
    private RecyclerView markRecyclerView;
    private MarkListAdapter markAdapter;
    private FrameLayout dialContainer;
    private LinearLayout warningLayout;
    private TextView warningText;
    private LinearLayout calibrateLayout;
    private TextView calibrateTitle;
    private TextView calibrateDescribe;
    private TextView calibrateVolumeText;
    private TextView calibrateVolumeValue;
    private ImageView hideCalibrateButton;
    private ImageView resetCalibrateButton;
    private ImageView reduceCalibrateButton;
    private ImageView addCalibrateButton;
    private SeekBar calibrateSeekBar;
    private DbIntroDialog dbIntroDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept because bindViews looks up every child view through rootView
        // after the activity exists.
        rootView = inflater.inflate(R.layout.fragment_soundmeter, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be bound before setupViews runs, because every styling and listener step in
        // it reads these fields.
        bindViews();
        setupViews();
    }

    private void bindViews() {
        spectrumContainer = rootView.findViewById(R.id.sound_meter_cl_spectrum);
        volumeSpectrumView = rootView.findViewById(R.id.sound_meter_volume_spectrum_view);
        coordinateAxis = rootView.findViewById(R.id.sound_meter_iv_coordinate_axis);
        showSpectrumButton = rootView.findViewById(R.id.iv_show_spectrum);
        showMarkListButton = rootView.findViewById(R.id.iv_show_mark_list);
        markButtonLayout = rootView.findViewById(R.id.ll_mark_btn);
        markIcon = rootView.findViewById(R.id.iv_mark_icon);
        markText = rootView.findViewById(R.id.tv_mark);
        markLayout = rootView.findViewById(R.id.main_rl_mark_layout);
        markEmptyText = rootView.findViewById(R.id.main_tv_mark_empty);
        markRecyclerView = rootView.findViewById(R.id.sound_meter_mark_recycler_view);
        dialContainer = rootView.findViewById(R.id.sound_meter_fl_dial);
        warningLayout = rootView.findViewById(R.id.sound_meter_ll_warning);
        warningText = rootView.findViewById(R.id.sound_meter_tv_warning);
        calibrateLayout = rootView.findViewById(R.id.sound_meter_ll_calibrate);
        calibrateTitle = rootView.findViewById(R.id.sound_meter_tv_calibrate);
        calibrateDescribe = rootView.findViewById(R.id.sound_meter_tv_describe_calibrate);
        calibrateVolumeText = rootView.findViewById(R.id.sound_meter_tv_calibrate_volume);
        calibrateVolumeValue = rootView.findViewById(R.id.sound_meter_tv_calibrate_volume_value);
        hideCalibrateButton = rootView.findViewById(R.id.sound_meter_iv_hide_calibrate);
        resetCalibrateButton = rootView.findViewById(R.id.sound_meter_iv_reset_calibrate);
        reduceCalibrateButton = rootView.findViewById(R.id.sound_meter_iv_reduce_calibrate_volume);
        addCalibrateButton = rootView.findViewById(R.id.sound_meter_iv_add_calibrate_volume);
        calibrateSeekBar = rootView.findViewById(R.id.sound_meter_sb_adjust);
    }

    private void setupViews() {
        // Returns before any listener is wired if the fragment has no context or activity yet, so
        // the screen then stays unstyled and does not respond to clicks.
        appContext = getContext();
        activity = (MainActivity) getActivity();
        if (appContext == null || activity == null) {
            return;
        }
        // Must come before applyTheme and the seek bar setup, which both read theme and
        // calibrateValue. The preference defaults are theme 1 and offset 0.
        loadPreferences();
        // The mark button starts disabled; onSampleTick enables it once samples arrive and more
        // than a second has passed since lastMarkTime.
        markButtonLayout.setEnabled(false);
        applyTheme();
        setupDialFragment();
        // Passing true for both flags enables or disables each calibration button by the loaded
        // offset, for example disabling minus when the offset is -30.
        updateCalibrateButtons(true, true);
        setupCalibrateSeekBar();
        showSpectrumButton.setOnClickListener(this);
        showMarkListButton.setOnClickListener(this);
        markButtonLayout.setOnClickListener(this);
        spectrumContainer.setOnClickListener(this);
        hideCalibrateButton.setOnClickListener(this);
        resetCalibrateButton.setOnClickListener(this);
        reduceCalibrateButton.setOnClickListener(this);
        addCalibrateButton.setOnClickListener(this);

    }

    private void loadPreferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        theme = preferences.getInt("theme", 1);
        calibrateValue = preferences.getInt("calibrate_value", 0);
    }

    private void setupCalibrateSeekBar() {
        // The progress is set before the listener is attached, so this first setProgress does not
        // write the preference back.
        applySeekBarTheme();
        // the seek bar progress is the calibration value shifted by 30
        calibrateSeekBar.setProgress(calibrateValue + 30);
        calibrateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and also for programmatic setProgress calls from the
                // buttons, so every change of progress ends here with the offset saved to
                // preferences.
                calibrateValue = progress - 30;
                updateCalibrateButtons(true, true);
                preferences.edit().putInt("calibrate_value", calibrateValue).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void setupDialFragment() {
        // Any earlier dial is removed first, so calling this again from onThemeChanged leaves one
        // dial in the container instead of stacking a new one on top.
        removeChildFragments();
        volumeDialFragment = null;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (volumeDialFragment == null)
            volumeDialFragment = new VolumeDialFragment();
        // The new dial is attached to the dial container and gets this fragment as its listener
        // right after the commit is queued.
        transaction.add(R.id.sound_meter_fl_dial, volumeDialFragment).commit();
        volumeDialFragment.setRecordListener(this);
    }

    private void removeChildFragments() {
        // Each child fragment is removed in its own transaction. commitAllowingStateLoss lets the
        // removal go ahead even after the state has been saved.
        List fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            int size = fragments.size();
            for (int i = 0; i < size; i++) {
                getChildFragmentManager().beginTransaction().remove((Fragment) fragments.get(i)).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Delegates to the dial's startRecordIfPermitted, and does nothing before setupDialFragment
     * has created the dial.
     */
    public void resetVolumeDial() {
        if (volumeDialFragment != null) {
            volumeDialFragment.startRecordIfPermitted();
        }
    }

    /**
     * With the calibration panel open, request code 12 slides it away first. hideCalibratePanel
     * then runs after 300 ms, the same length as the slide. Otherwise, when showIntro is set and
     * the recorder state is not 0, the intro dialog opens with the level of the current reading
     * highlighted.
     */
    public void dismissCalibrateOrShowIntro(int requestCode, boolean showIntro) {
        if (calibrateLayout.getVisibility() == View.VISIBLE) {
            if (requestCode == 12) {
                animateCalibratePanel(false);
            }
            new Handler().postDelayed(this::hideCalibratePanel, 300L);
        } else if (showIntro && RecorderService.serviceState != 0) {
            // An existing dialog is reused: its icons are reset and the current level is
            // highlighted again, rather than a new dialog being built.
            if (dbIntroDialog != null) {
                dbIntroDialog.resetIconStyles();
                dbIntroDialog.highlightLevel((int) currentDb);
            } else
                dbIntroDialog = new DbIntroDialog(appContext, theme, true, (int) currentDb);
            dbIntroDialog.show();
            // Storing the reading shown at open time lets onSampleTick update the dialog only when
            // the reading moves into another band of ten dB.
            lastDb = currentDb;
        }
    }

    public void dismissIntroDialog() {
        if (dbIntroDialog != null && dbIntroDialog.isShowing()) {
            dbIntroDialog.dismiss();
        }
    }

    /**
     * Returns true only when the calibration panel was open and has started closing, so the caller
     * can tell whether the event was handled.
     */
    public boolean hideCalibrateIfShown() {
        if (calibrateLayout.getVisibility() == View.VISIBLE) {
            dismissCalibrateOrShowIntro(12, false);
            return true;
        }
        return false;
    }

    /**
     * Opening makes the panel visible before its slide starts, and records the current offset for
     * the reset button. Closing goes through the same delayed path as the other dismiss calls.
     */
    public void toggleCalibratePanel() {
        if (calibrateLayout.getVisibility() == View.GONE) {
            calibrateLayout.setVisibility(View.VISIBLE);
            animateCalibratePanel(true);
            previousCalibrateValue = calibrateValue;
        } else {
            dismissCalibrateOrShowIntro(12, false);
        }
    }

    private void animateCalibratePanel(boolean show) {
        // When showing, the panel moves from the dial's height down to its place; when hiding, it
        // moves back by the same height. The dial container's height sets the distance, so both
        // must share the same area.
        int fromY = show ? dialContainer.getHeight() : 0;
        int toY = show ? 0 : dialContainer.getHeight();
        TranslateAnimation animation = new TranslateAnimation(0, 0, fromY, toY);
        animation.setDuration(300L);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // On hide, the dial is made visible as the slide starts, so it is already shown
                // beneath the panel as the panel moves off.
                if (!show && dialContainer.getVisibility() == View.GONE) {
                    dialContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // On show, the dial is hidden only after the panel has finished covering it.
                if (show && dialContainer.getVisibility() == View.VISIBLE) {
                    dialContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        calibrateLayout.startAnimation(animation);
    }

    /**
     * Called 300 ms after a hide is requested; it also restores the dial in case the slide's start
     * callback did not run.
     */
    private void hideCalibratePanel() {
        calibrateLayout.setVisibility(View.GONE);
        if (dialContainer.getVisibility() == View.GONE) {
            dialContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is passed on to every non-null child fragment, which includes the dial hosted
        // in the dial container.
        List fragments = getChildFragmentManager().getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = (Fragment) fragments.get(i);
            if (fragment != null) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Restyles everything for the new theme and rebuilds the dial. When
     * RecorderService.serviceState is 2, the current readings are pushed into the new dial 100 ms
     * later. When the state is not 0, the warning listener is told the warning state again, so
     * setWarningListener must have been called by then.
     */
    public void onThemeChanged(final int theme) {
        this.theme = theme;
        applyTheme();
        setupDialFragment();
        applySeekBarTheme();
        volumeSpectrumView.setTheme(theme, true);
        if (markAdapter != null) {
            markAdapter.setTheme(theme);
        }
        if (dbIntroDialog != null) {
            dbIntroDialog.applyTheme(theme);
        }
        if (RecorderService.serviceState == 2) {
            // The delay gives the committed dial transaction time to attach before updateDialView
            // calls into the new dial.
            new Handler().postDelayed(this::updateDialView, 100L);
        }
        if (RecorderService.serviceState != 0) {
            if (warningShown) {
                if (theme == 2) {
                    warningText.setTextColor(getResources().getColor(R.color.warning_text_theme_02));
                } else {
                    warningText.setTextColor(getResources().getColor(R.color.white));
                }
                warningListener.onWarningChanged(true, (int) currentDb);
            } else {
                warningListener.onWarningChanged(false, (int) currentDb);
            }
        } else {
            // With the recorder state 0, the activity's status icon is reset to its not-recording
            // form instead of going through the warning listener.
            activity.updateRecordingStatusIcon(false, (int) currentDb);
        }
    }

    /**
     * Themes 1 and 2 give the axis image only a 6 dp top margin, while theme 3 and the fallback
     * branch add 14 dp on each side. After the branch-specific images and colours, the shared
     * steps keep the mark button's enabled state and the tab matching the current mark-list
     * visibility.
     */
    private void applyTheme() {
        if (theme == 1) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) coordinateAxis.getLayoutParams();
            params.setMargins(0, DisplayUtils.dpToPx(appContext, 6.0f), 0, 0);
            coordinateAxis.setImageResource(R.drawable.theme01_bg_table);
            applyCalibrateTheme(R.drawable.sound_meter_theme_01_dial_bg, getResources().getColor(R.color.white),
                    getResources().getColor(R.color.theme_01_describe_text), getResources().getColor(R.color.theme_01_default_text));
        } else if (theme == 2) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) coordinateAxis.getLayoutParams();
            params.setMargins(0, DisplayUtils.dpToPx(appContext, 6.0f), 0, 0);
            coordinateAxis.setImageResource(R.drawable.theme02_bg_table);
            applyCalibrateTheme(R.drawable.sound_meter_theme_02_dial_bg, getResources().getColor(R.color.black),
                    getResources().getColor(R.color.theme_02_describe_text), getResources().getColor(R.color.theme_02_default_text));
        } else if (theme == 3) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) coordinateAxis.getLayoutParams();
            params.setMargins(DisplayUtils.dpToPx(appContext, 14.0f), DisplayUtils.dpToPx(appContext, 6.0f), DisplayUtils.dpToPx(appContext, 14.0f), 0);
            coordinateAxis.setImageResource(R.drawable.theme03_bg_table);
            applyCalibrateTheme(R.drawable.sound_meter_theme_03_dial_bg, getResources().getColor(R.color.white),
                    getResources().getColor(R.color.theme_03_describe_text), getResources().getColor(R.color.theme_03_default_text));
        } else {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) coordinateAxis.getLayoutParams();
            params.setMargins(DisplayUtils.dpToPx(appContext, 14.0f), DisplayUtils.dpToPx(appContext, 6.0f), DisplayUtils.dpToPx(appContext, 14.0f), 0);
            coordinateAxis.setImageResource(R.drawable.theme04_bg_table);
            applyCalibrateTheme(R.drawable.sound_meter_theme_04_dial_bg, getResources().getColor(R.color.white),
                    getResources().getColor(R.color.theme_04_describe_text), getResources().getColor(R.color.theme_04_default_text));
        }
        // The enabled flag is read back and passed in unchanged, so restyling never enables or
        // disables the mark button by itself.
        updateMarkButton(markButtonLayout.isEnabled());
        applySpectrumButtons(markLayout.getVisibility() == View.GONE);
        applyMarkLayoutBackground();
        applyMarkLayoutMargins();
    }

    private void applyMarkLayoutBackground() {
        if (theme == 1) {
            markLayout.setBackgroundResource(R.color.theme_01_bg);
        } else if (theme == 2) {
            markLayout.setBackgroundResource(R.color.theme_02_bg);
        } else if (theme == 3) {
            markLayout.setBackgroundResource(R.color.theme_03_bg);
        } else {
            markLayout.setBackgroundResource(R.color.theme_04_bg);
        }
    }

    /**
     * Themes 1 and 2 get 8 dp side margins and no vertical margin; the others get 6 dp at the
     * sides and 8 dp above and below.
     */
    private void applyMarkLayoutMargins() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) markLayout.getLayoutParams();
        if (theme == 1 || theme == 2) {
            params.setMargins(DisplayUtils.dpToPx(appContext, 8.0f), 0, DisplayUtils.dpToPx(appContext, 8.0f), 0);
        } else {
            params.setMargins(DisplayUtils.dpToPx(appContext, 6.0f), DisplayUtils.dpToPx(appContext, 8.0f), DisplayUtils.dpToPx(appContext, 6.0f), DisplayUtils.dpToPx(appContext, 8.0f));
        }
    }

    /**
     * Sets the enabled flag and the alpha (1.0 when enabled, 0.5 when not), then applies the
     * theme's selector background, text colour and tinted sign icon. Any exception raised while
     * styling is printed and ignored, so the enabled flag set first still holds.
     */
    private void updateMarkButton(boolean enabled) {
        try {
            markButtonLayout.setEnabled(enabled);
            markButtonLayout.setAlpha(enabled ? 1.0f : 0.5f);
            if (getResources() == null)
                return;
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_sign, null);
            if (theme == 1) {
                markButtonLayout.setBackgroundResource(R.drawable.theme_01_mark_btn_selector);
                markText.setTextColor(getResources().getColor(R.color.white));
                markIcon.setImageDrawable(DrawableTinter.tint(drawable, getResources().getColor(R.color.theme_01_mark_color)));
            } else if (theme == 2) {
                markButtonLayout.setBackgroundResource(R.drawable.theme_02_mark_btn_selector);
                markText.setTextColor(getResources().getColor(R.color.theme_02_mark_no_use_btn_color));
                markIcon.setImageDrawable(DrawableTinter.tint(drawable, getResources().getColor(R.color.theme_02_mark_color)));
            } else if (theme == 3) {
                markButtonLayout.setBackgroundResource(R.drawable.theme_03_mark_btn_selector);
                markText.setTextColor(getResources().getColor(R.color.white));
                markIcon.setImageDrawable(DrawableTinter.tint(drawable, getResources().getColor(R.color.theme_03_mark_color)));
            } else {
                markButtonLayout.setBackgroundResource(R.drawable.theme_04_mark_btn_selector);
                markText.setTextColor(getResources().getColor(R.color.white));
                markIcon.setImageDrawable(DrawableTinter.tint(drawable, getResources().getColor(R.color.theme_04_mark_color)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The tab that is selected gets a white icon and its theme's selected background; the other
     * gets the theme's unused-button colour and default background. showSpectrum true means the
     * spectrum tab is the selected one.
     */
    private void applySpectrumButtons(boolean showSpectrum) {
        Drawable spectrumDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_graph, null);
        Drawable markListDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_list, null);
        if (theme == 1) {
            if (showSpectrum) {
                showSpectrumButton.setImageDrawable(DrawableTinter.tint(spectrumDrawable, getResources().getColor(R.color.white)));
                showMarkListButton.setImageDrawable(DrawableTinter.tint(markListDrawable, getResources().getColor(R.color.theme_01_mark_no_use_btn_color)));
                showSpectrumButton.setBackgroundResource(R.drawable.theme_01_spectrum_selected_btn_bg);
                showMarkListButton.setBackgroundResource(R.drawable.theme_01_mark_list_default_btn_bg);
            } else {
                showSpectrumButton.setImageDrawable(DrawableTinter.tint(spectrumDrawable, getResources().getColor(R.color.theme_01_mark_no_use_btn_color)));
                showMarkListButton.setImageDrawable(DrawableTinter.tint(markListDrawable, getResources().getColor(R.color.white)));
                showSpectrumButton.setBackgroundResource(R.drawable.theme_01_spectrum_default_btn_bg);
                showMarkListButton.setBackgroundResource(R.drawable.theme_01_mark_list_selected_btn_bg);
            }
            markEmptyText.setTextColor(getResources().getColor(R.color.white));
        } else if (theme == 2) {
            if (showSpectrum) {
                showSpectrumButton.setImageDrawable(DrawableTinter.tint(spectrumDrawable, getResources().getColor(R.color.white)));
                showMarkListButton.setImageDrawable(DrawableTinter.tint(markListDrawable, getResources().getColor(R.color.theme_02_mark_no_use_btn_color)));
                showSpectrumButton.setBackgroundResource(R.drawable.theme_02_spectrum_selected_btn_bg);
                showMarkListButton.setBackgroundResource(R.drawable.theme_02_mark_list_default_btn_bg);
            } else {
                showSpectrumButton.setImageDrawable(DrawableTinter.tint(spectrumDrawable, getResources().getColor(R.color.theme_02_mark_no_use_btn_color)));
                showMarkListButton.setImageDrawable(DrawableTinter.tint(markListDrawable, getResources().getColor(R.color.white)));
                showSpectrumButton.setBackgroundResource(R.drawable.theme_02_spectrum_default_btn_bg);
                showMarkListButton.setBackgroundResource(R.drawable.theme_02_mark_list_selected_btn_bg);
            }
            markEmptyText.setTextColor(getResources().getColor(R.color.theme_02_default_text));
        } else if (theme == 3) {
            if (showSpectrum) {
                showSpectrumButton.setImageDrawable(DrawableTinter.tint(spectrumDrawable, getResources().getColor(R.color.white)));
                showMarkListButton.setImageDrawable(DrawableTinter.tint(markListDrawable, getResources().getColor(R.color.theme_03_mark_no_use_btn_color)));
                showSpectrumButton.setBackgroundResource(R.drawable.theme_03_spectrum_selected_btn_bg);
                showMarkListButton.setBackgroundResource(R.drawable.theme_03_mark_list_default_btn_bg);
            } else {
                showSpectrumButton.setImageDrawable(DrawableTinter.tint(spectrumDrawable, getResources().getColor(R.color.theme_03_mark_no_use_btn_color)));
                showMarkListButton.setImageDrawable(DrawableTinter.tint(markListDrawable, getResources().getColor(R.color.white)));
                showSpectrumButton.setBackgroundResource(R.drawable.theme_03_spectrum_default_btn_bg);
                showMarkListButton.setBackgroundResource(R.drawable.theme_03_mark_list_selected_btn_bg);
            }
            markEmptyText.setTextColor(getResources().getColor(R.color.white));
        } else {
            if (showSpectrum) {
                showSpectrumButton.setImageDrawable(DrawableTinter.tint(spectrumDrawable, getResources().getColor(R.color.white)));
                showMarkListButton.setImageDrawable(DrawableTinter.tint(markListDrawable, getResources().getColor(R.color.theme_04_mark_no_use_btn_color)));
                showSpectrumButton.setBackgroundResource(R.drawable.theme_04_spectrum_selected_btn_bg);
                showMarkListButton.setBackgroundResource(R.drawable.theme_04_mark_list_default_btn_bg);
            } else {
                showSpectrumButton.setImageDrawable(DrawableTinter.tint(spectrumDrawable, getResources().getColor(R.color.theme_04_mark_no_use_btn_color)));
                showMarkListButton.setImageDrawable(DrawableTinter.tint(markListDrawable, getResources().getColor(R.color.white)));
                showSpectrumButton.setBackgroundResource(R.drawable.theme_04_spectrum_default_btn_bg);
                showMarkListButton.setBackgroundResource(R.drawable.theme_04_mark_list_selected_btn_bg);
            }
            markEmptyText.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Title, volume text and value share valueColor; the description uses hintColor; all four
     * panel buttons are tinted with iconColor.
     */
    private void applyCalibrateTheme(int backgroundRes, int iconColor, int hintColor, int valueColor) {
        calibrateLayout.setBackgroundResource(backgroundRes);
        calibrateTitle.setTextColor(valueColor);
        calibrateDescribe.setTextColor(hintColor);
        calibrateVolumeText.setTextColor(valueColor);
        calibrateVolumeValue.setTextColor(valueColor);
        ThemeIcons.setTintedIcon(appContext, R.drawable.ic_adjust_down, hideCalibrateButton, iconColor);
        ThemeIcons.setTintedIcon(appContext, R.drawable.ic_adjust_reset, resetCalibrateButton, iconColor);
        ThemeIcons.setTintedIcon(appContext, R.drawable.ic_adjust_subtract, reduceCalibrateButton, iconColor);
        ThemeIcons.setTintedIcon(appContext, R.drawable.ic_adjust_add, addCalibrateButton, iconColor);
    }

    /**
     * Only themes 1 to 4 are matched here, so any other theme value leaves the seek bar drawables
     * as they were.
     */
    private void applySeekBarTheme() {
        if (theme == 1) {
            calibrateSeekBar.setProgressDrawable(ResourcesCompat.getDrawable(appContext.getResources(), R.drawable.theme_01_seek_bar_progress, null));
            calibrateSeekBar.setThumb(ResourcesCompat.getDrawable(appContext.getResources(), R.drawable.theme_01_seek_bar_btn, null));
        } else if (theme == 2) {
            calibrateSeekBar.setProgressDrawable(ResourcesCompat.getDrawable(appContext.getResources(), R.drawable.theme_02_seek_bar_progress, null));
            calibrateSeekBar.setThumb(ResourcesCompat.getDrawable(appContext.getResources(), R.drawable.theme_02_seek_bar_btn, null));
        } else if (theme == 3) {
            calibrateSeekBar.setProgressDrawable(ResourcesCompat.getDrawable(appContext.getResources(), R.drawable.theme_03_seek_bar_progress, null));
            calibrateSeekBar.setThumb(ResourcesCompat.getDrawable(appContext.getResources(), R.drawable.theme_03_seek_bar_btn, null));
        } else if (theme == 4) {
            calibrateSeekBar.setProgressDrawable(ResourcesCompat.getDrawable(appContext.getResources(), R.drawable.theme_04_seek_bar_progress, null));
            calibrateSeekBar.setThumb(ResourcesCompat.getDrawable(appContext.getResources(), R.drawable.theme_04_seek_bar_btn, null));
        }
    }

    /**
     * Keeps the minus and plus buttons in step with the -30 to 30 range. allowIncrease enables
     * minus above -30 and disables plus at 30; allowDecrease enables plus below 30 and disables
     * minus at -30. Each change also re-tints the icon, black for theme 2 and white otherwise.
     * Example: going from 29 to 30 with flags true and false disables plus and leaves minus
     * enabled.
     */
    private void updateCalibrateButtons(boolean allowIncrease, boolean allowDecrease) {
        if (allowIncrease) {
            // The isEnabled check means the icon is only re-tinted when the state actually flips,
            // not on every call.
            if (calibrateValue > -30 && !reduceCalibrateButton.isEnabled()) {
                reduceCalibrateButton.setEnabled(true);
                if (theme != 2) {
                    ThemeIcons.setTintedIcon(appContext, R.drawable.ic_adjust_subtract, reduceCalibrateButton, getResources().getColor(R.color.white));
                } else {
                    ThemeIcons.setTintedIcon(appContext, R.drawable.ic_adjust_subtract, reduceCalibrateButton, getResources().getColor(R.color.black));
                }
            }
            if (calibrateValue == 30 && addCalibrateButton.isEnabled()) {
                addCalibrateButton.setEnabled(false);
                if (theme != 2) {
                    ThemeIcons.setTintedIcon(appContext, R.drawable.ic_adjust_add, addCalibrateButton, getResources().getColor(R.color.white_translucent));
                } else {
                    ThemeIcons.setTintedIcon(appContext, R.drawable.ic_adjust_add, addCalibrateButton, getResources().getColor(R.color.black_translucent));
                }
            }
        }
        if (allowDecrease) {
            if (calibrateValue < 30 && !addCalibrateButton.isEnabled()) {
                addCalibrateButton.setEnabled(true);
                if (theme != 2) {
                    ThemeIcons.setTintedIcon(appContext, R.drawable.ic_adjust_add, addCalibrateButton, getResources().getColor(R.color.white));
                } else {
                    ThemeIcons.setTintedIcon(appContext, R.drawable.ic_adjust_add, addCalibrateButton, getResources().getColor(R.color.black));
                }
            }
            if (calibrateValue == -30 && reduceCalibrateButton.isEnabled()) {
                reduceCalibrateButton.setEnabled(false);
                if (theme != 2) {
                    ThemeIcons.setTintedIcon(appContext, R.drawable.ic_adjust_subtract, reduceCalibrateButton, getResources().getColor(R.color.white_translucent));
                } else {
                    ThemeIcons.setTintedIcon(appContext, R.drawable.ic_adjust_subtract, reduceCalibrateButton, getResources().getColor(R.color.black_translucent));
                }
            }
        }
    }

    @Override
    public void onReset() {
        minDb = 0.0f;
        maxDb = 0.0f;
        peakDb = 0.0f;
        dbSum = 0.0f;
        currentDb = 0.0f;
        lastDb = 0.0f;
        sampleCount = 0;
        elapsedSeconds = 0;
        volumeSpectrumView.resetState();
        lastMarkTime = 0;
        elapsedTenths = 0;
        updateMarkButton(false);
        if (!marks.isEmpty()) {
            marks.clear();
        }
        if (markLayout.getVisibility() == View.VISIBLE) {
            markLayout.setVisibility(View.GONE);
        }
        if (markRecyclerView.getVisibility() == View.VISIBLE) {
            markRecyclerView.setVisibility(View.GONE);
        }
        if (markEmptyText.getVisibility() == View.VISIBLE) {
            markEmptyText.setVisibility(View.GONE);
        }
        applySpectrumButtons(true);
    }

    public void onVolumeSample(long timestamp, float db) {
        // Example: a raw 42 dB with an offset of -5 gives 37 dB. Results below 0 are clamped to 0,
        // so a strongly negative offset cannot produce a negative reading.
        currentDb = db + calibrateValue;
        if (currentDb < 0.0f) {
            currentDb = 0.0f;
        }
        // The timestamp is in milliseconds: 12 345 ms gives 123 tenths and 12 seconds.
        elapsedTenths = (int) (timestamp / 100L);
        elapsedSeconds = (int) (timestamp / 1000L);
        try {
            volumeSpectrumView.addSample(currentDb, elapsedSeconds, elapsedTenths);
        } catch (Exception ex) {
            ex.printStackTrace();
            // If the spectrum view rejects the sample, the sum, count, stats, dial and UI tick are
            // all skipped for it.
            return;
        }
        dbSum += currentDb;
        sampleCount++;
        readRecorderStats();
        if (volumeDialFragment != null) {
            volumeDialFragment.updateVolume(currentDb, minDb, maxDb, peakDb, elapsedSeconds, false);
        }
        // The marks, dialog, status icon and calibration texts are updated on the UI thread
        // through runOnUiThread.
        activity.runOnUiThread(() -> onSampleTick(timestamp));
    }

    /**
     * Copies the service's fields one for one: minValue into minDb, maxValue into peakDb and
     * avgValue into maxDb.
     */
    public void readRecorderStats() {
        minDb = RecorderService.minValue;
        peakDb = RecorderService.maxValue;
        maxDb = RecorderService.avgValue;
    }

    private void onSampleTick(long timestamp) {
        // timestamp / 100 is in tenths, the same unit as lastMarkTime. Example: with a last mark
        // at 50 and a timestamp of 6100 ms, 61 - 50 = 11 > 10, so the button is enabled again.
        if (!markButtonLayout.isEnabled() && ((timestamp / 100L) - lastMarkTime) > 10L) {
            updateMarkButton(true);
        }
        // Casting each reading divided by ten to int compares ten-dB bands: 58 dB gives band 5 and
        // 61 dB gives band 6, so the level is highlighted again; 52 to 58 dB stays in band 5 and
        // nothing is redrawn.
        if (dbIntroDialog != null && dbIntroDialog.isShowing() && (Math.abs((int) (lastDb / 10.0f) - (int) (currentDb / 10.0f)) >= 1)) {
            dbIntroDialog.highlightLevel((int) currentDb);
        }
        if (Math.abs((int) (lastDb / 10.0f) - (int) (currentDb / 10.0f)) >= 1) {
            activity.updateRecordingStatusIcon(true, (int) currentDb);
        }
        if (calibrateLayout.getVisibility() == View.VISIBLE) {
            String valueText = TimeFormatter.formatDecibel(currentDb) + "dB";
            calibrateVolumeText.setText(valueText);
            // The second line shows the raw reading before the offset, followed by the signed
            // offset from formatCalibrateValue.
            String adjustedText = "(" + TimeFormatter.formatDecibel(currentDb - (float) calibrateValue) + formatCalibrateValue() + ")dB";
            calibrateVolumeValue.setText(adjustedText);
        }
        // Updated last, so both band checks above compare against the previous tick's reading.
        lastDb = currentDb;
    }

    /**
     * Forces a sign for non-negative offsets: 5 gives "+5" and 0 gives "+0", while -3 already
     * carries its sign as "-3".
     */
    private String formatCalibrateValue() {
        if (calibrateValue >= 0) {
            return "+" + calibrateValue;
        }
        return String.valueOf(calibrateValue);
    }

    /**
     * The final true flag is the only difference from the per-sample call in onVolumeSample, which
     * passes false.
     */
    private void updateDialView() {
        volumeDialFragment.updateVolume(currentDb, minDb, maxDb, peakDb, elapsedSeconds, true);
    }

    public void setDialActive(boolean enabled) {
        if (volumeDialFragment != null) {
            volumeDialFragment.updateGiftSwitch(enabled);
        }
    }

    /**
     * Replaces the accumulators only; currentDb, lastDb and the elapsed times keep their present
     * values.
     */
    public void restoreStats(float savedMinDb, float savedMaxDb, float savedPeakDb, float savedDbSum, int savedCount) {
        minDb = savedMinDb;
        maxDb = savedMaxDb;
        peakDb = savedPeakDb;
        dbSum = savedDbSum;
        sampleCount = savedCount;
    }

    @Override
    public void onRecordingStateChanged(boolean visible) {
        warningShown = visible;
        if (visible) {
            if (warningLayout.getVisibility() == View.INVISIBLE) {
                if (theme == 2) {
                    // Without a context the colour falls back to a literal value instead of a
                    // resource.
                    if (appContext != null) {
                        warningText.setTextColor(appContext.getResources().getColor(R.color.warning_text_theme_02));
                    } else {
                        warningText.setTextColor(Color.parseColor("#45464d"));
                    }
                } else {
                    if (appContext != null) {
                        warningText.setTextColor(appContext.getResources().getColor(R.color.white));
                    } else {
                        warningText.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                }
                warningLayout.setVisibility(View.VISIBLE);
                warningListener.onWarningChanged(true, (int) currentDb);
            }
        } else if (warningLayout.getVisibility() == View.VISIBLE) {
            warningLayout.setVisibility(View.INVISIBLE);
            warningListener.onWarningChanged(false, (int) currentDb);
        }
    }

    private void showMarkEditDialog(final MarkModel markModel, final int position) {
        // The stored mark time is in tenths, so dividing by 10 gives the seconds the dialog shows;
        // passing true opens it in edit mode with the delete option wired below.
        MarkDialog dialog = new MarkDialog(activity, appContext, theme, markModel.getMarkTime() / 10, markModel.getMarkDb(), markModel.getMarkNotes(), true, new MarkDialog.OnMarkListener() {
            @Override
            public void onDelete() {
                // Deletion needs a second confirmation; only onOk removes the mark, refreshes the
                // spectrum and list, and rewrites the saved string.
                CommonDialog commonDialog = new CommonDialog(appContext, theme, false, getString(R.string.delete), getString(R.string.delete_mark_msg), getString(R.string.ok), new CommonDialog.OnCommonClickListener() {
                    @Override
                    public void onOk() {
                        marks.remove(markModel);
                        volumeSpectrumView.setMarkList(marks);
                        // When the last mark goes, the list is swapped for the empty-state text
                        // rather than being handed an empty list.
                        if (!marks.isEmpty()) {
                            markAdapter.setMarks(marks);
                        } else {
                            if (markRecyclerView.getVisibility() == View.VISIBLE) {
                                markRecyclerView.setVisibility(View.GONE);
                            }
                            if (markEmptyText.getVisibility() == View.GONE) {
                                markEmptyText.setVisibility(View.VISIBLE);
                            }
                        }
                        updateMarkButton(!markButtonLayout.isEnabled());
                        saveMarkList();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                commonDialog.show();
            }

            @Override
            public void onConfirm(String notes) {
                // Notes are saved when the mark had none before, or when the new text differs from
                // the old; confirming unchanged notes writes nothing.
                if (TextUtils.isEmpty(markModel.getMarkNotes())) {
                    markModel.setMarkNotes(notes);
                    markAdapter.updateMarkAt(marks, position);
                    saveMarkList();
                } else {
                    if (!markModel.getMarkNotes().equals(notes)) {
                        markModel.setMarkNotes(notes);
                        markAdapter.updateMarkAt(marks, position);
                        saveMarkList();
                    }
                }
            }
        });
        dialog.show();
    }

    // Marks are stored as "time,db,notes;" entries; a ',' or ';' in the notes is stored in its
    // full-width form, so it separates no field
    private void saveMarkList() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < marks.size(); i++) {
            MarkModel mark = (MarkModel) marks.get(i);
            if (TextUtils.isEmpty(mark.getMarkNotes())) {
                // Example: a mark at 123 tenths and 45 dB with no notes adds "123,45,;"; the
                // trailing comma still leaves an empty notes field.
                builder.append(mark.getMarkTime()).append(",").append(mark.getMarkDb()).append(",").append(";");
            } else {
                builder.append(mark.getMarkTime()).append(",").append(mark.getMarkDb()).append(",").append(mark.getMarkNotes().replace(',', '，').replace(';', '；')).append(";");
            }
        }
        // The whole list is rewritten under one key on every change, so this string always matches
        // the in-memory list at the time of the call.
        preferences.edit().putString("mark_information", builder.toString()).apply();
    }

    public void setWarningListener(WarningListener listener) {
        warningListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Taps that ClickGuard reports as too fast are dropped before any branch runs.
        if (ClickGuard.isFastClick())
            return;
        // Taps on the spectrum area or the hide button go to the else branch at the end, which
        // only closes an open calibration panel.
        if (view.getId() != R.id.sound_meter_cl_spectrum && view.getId() != R.id.sound_meter_iv_hide_calibrate) {
            if (view.getId() == R.id.ll_mark_btn) {
                // The time and level are captured when the button is tapped, not when the dialog
                // is confirmed, so the mark records the moment of the tap.
                final int markTimeMs = elapsedTenths;
                final MarkModel mark = new MarkModel();
                mark.setMarkTime(markTimeMs);
                mark.setMarkDb((int) currentDb);
                // The dialog gets elapsedSeconds for display and an empty note; false opens it in
                // create mode, so its delete callback is left empty.
                MarkDialog dialog = new MarkDialog(activity, appContext, theme, elapsedSeconds, (int) currentDb, "", false, new MarkDialog.OnMarkListener() {
                    @Override
                    public void onDelete() {

                    }

                    @Override
                    public void onConfirm(final String notes) {
                        // If the confirm comes within 10 tenths of the captured time, the button
                        // is disabled at once; onSampleTick enables it again once more than a
                        // second has passed.
                        lastMarkTime = markTimeMs;
                        if (((elapsedTenths - lastMarkTime) <= 10)) {
                            updateMarkButton(false);
                        }
                        mark.setMarkNotes(notes);
                        marks.add(mark);
                        volumeSpectrumView.setMarkList(marks);
                        if (markLayout.getVisibility() == View.VISIBLE) {
                            if (markEmptyText.getVisibility() == View.VISIBLE) {
                                markEmptyText.setVisibility(View.GONE);
                            }
                            if (markRecyclerView.getVisibility() == View.GONE) {
                                markRecyclerView.setVisibility(View.VISIBLE);
                            }
                            // The adapter is created only while the list is showing. When it is
                            // hidden, the mark is still kept, and setupMarkAdapter picks it up
                            // from the shared list the next time the list opens.
                            if (markAdapter == null) {
                                setupMarkAdapter();
                            }
                        }
                        if (markAdapter != null) {
                            markAdapter.setMarks(marks);
                        }
                        saveMarkList();
                    }
                });
                dialog.show();
            } else if (view.getId() == R.id.iv_show_spectrum) {
                if (markLayout.getVisibility() == View.VISIBLE) {
                    markLayout.setVisibility(View.GONE);
                    applySpectrumButtons(true);
                }
            } else if (view.getId() == R.id.iv_show_mark_list) {
                // Opening the list chooses between the recycler and the empty text by whether any
                // marks exist, and creates the adapter on first use.
                if (markLayout.getVisibility() == View.GONE) {
                    markLayout.setVisibility(View.VISIBLE);
                    applyMarkLayoutBackground();
                    if (!marks.isEmpty()) {
                        if (markEmptyText.getVisibility() == View.VISIBLE) {
                            markEmptyText.setVisibility(View.GONE);
                        }
                        if (markRecyclerView.getVisibility() == View.GONE) {
                            markRecyclerView.setVisibility(View.VISIBLE);
                        }
                        if (markAdapter == null) {
                            setupMarkAdapter();
                        }
                    } else {
                        if (markRecyclerView.getVisibility() == View.VISIBLE) {
                            markRecyclerView.setVisibility(View.GONE);
                        }
                        if (markEmptyText.getVisibility() == View.GONE) {
                            markEmptyText.setVisibility(View.VISIBLE);
                        }
                    }
                    applySpectrumButtons(false);
                }
            } else if (view.getId() == R.id.sound_meter_iv_reset_calibrate) {
                // The value saved when the panel was opened is restored first. Then the bar is
                // moved to progress 30, and the offset is set to 0 and stored.
                calibrateValue = previousCalibrateValue;
                // These texts are built from the offset saved when the panel opened, before the
                // bar and the offset are set back to zero.
                String valueText = (int) currentDb + calibrateValue + "dB";
                calibrateVolumeText.setText(valueText);
                String adjustedText = "(" + (int) currentDb + "+" + calibrateValue + ")dB";
                calibrateVolumeValue.setText(adjustedText);
                // If progress was not already 30, the seek bar listener runs and sets the offset
                // to 0 itself; the lines after it make the result the same either way.
                calibrateSeekBar.setProgress(30);
                calibrateValue = 0;
                updateCalibrateButtons(true, true);
                previousCalibrateValue = 0;
                preferences.edit().putInt("calibrate_value", calibrateValue).apply();
            } else if (view.getId() == R.id.sound_meter_iv_reduce_calibrate_volume) {
                // progress is taken from the value before the decrement
                int progress = calibrateValue;
                calibrateValue--;
                // (old value - 1) + 30 equals old value + 29. Example: offset 5 becomes 4 and the
                // bar moves to 34, which the listener reads back as 34 - 30 = 4.
                calibrateSeekBar.setProgress(progress + 29);
                updateCalibrateButtons(false, true);
                preferences.edit().putInt("calibrate_value", calibrateValue).apply();
            } else if (view.getId() == R.id.sound_meter_iv_add_calibrate_volume) {
                // progress is taken from the value before the increment
                int progress = calibrateValue;
                calibrateValue++;
                // (old value + 1) + 30 equals old value + 31. Example: offset 29 becomes 30 and
                // the bar moves to 60; updateCalibrateButtons(true, false) then disables plus.
                calibrateSeekBar.setProgress(progress + 31);
                updateCalibrateButtons(true, false);
                preferences.edit().putInt("calibrate_value", calibrateValue).apply();
            }
        } else {
            if (calibrateLayout.getVisibility() == View.VISIBLE) {
                dismissCalibrateOrShowIntro(12, false);
            }
        }
    }

    /**
     * Builds a vertical list backed by the shared static marks list. Only the edit callback does
     * anything, opening the edit dialog for that row's position.
     */
    private void setupMarkAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(appContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        markRecyclerView.setLayoutManager(layoutManager);
        markAdapter = new MarkListAdapter(appContext, marks, theme, false, new MarkListAdapter.MarkListener() {
            @Override
            public void onItemClick(MarkModel mark) {
            }

            @Override
            public void onEditClick(MarkModel mark, int position) {
                showMarkEditDialog(mark, position);
            }
        });
        markRecyclerView.setAdapter(markAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onReset clears the static marks list along with the readings, so marks do not carry over
        // to the next instance; the spectrum view's lists are then cleared too.
        onReset();
        if (volumeSpectrumView != null) {
            volumeSpectrumView.clearLists();
        }
    }

    /**
     * Told whether the loudness warning is showing, along with the current reading cut to a whole
     * number of dB.
     */
    public interface WarningListener {
        void onWarningChanged(boolean visible, int db);
    }
}
