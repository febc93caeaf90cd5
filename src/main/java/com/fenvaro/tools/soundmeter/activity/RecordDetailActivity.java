/*
 * Shows one saved sound-level recording from the history database and lets the user rename it,
 * edit its remark, play its audio and attach notes to points on its timeline. Creation binds the
 * views, loads the row named by the "id" extra and, when the row has an audio path, measures the
 * file on a worker thread before building the player on the main thread. That player is either a
 * waveform with marks or a plain seek bar. A MediaPlayer, a linear ValueAnimator and the SeekBar
 * share one position in milliseconds, and playState decides whether startPlayback resumes the
 * player or rebuilds it. Marks sit in a time-sorted list, and every change is written back to the
 * row and followed by a record backup.
 */
package com.fenvaro.tools.soundmeter.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.tools.soundmeter.R;
import com.fenvaro.tools.soundmeter.backup.repository.BackupRepository;
import com.fenvaro.tools.soundmeter.backup.ui.activity.BackupsActivity;
import com.fenvaro.tools.soundmeter.base.BaseActivity;
import com.fenvaro.tools.soundmeter.dialog.CommonDialog;
import com.fenvaro.tools.soundmeter.dialog.DialogLoading;
import com.fenvaro.tools.soundmeter.dialog.MarkDialog;
import com.fenvaro.tools.soundmeter.dialog.NameDialog;
import com.fenvaro.tools.soundmeter.models.History;
import com.fenvaro.tools.soundmeter.models.MarkModel;
import com.fenvaro.tools.soundmeter.view.MaxHeightRecyclerView;
import com.fenvaro.tools.soundmeter.view.MyHorizontalScrollView;
import com.fenvaro.tools.soundmeter.view.MyScrollView;
import com.fenvaro.tools.soundmeter.view.PlayRecordMarkView;
import com.fenvaro.tools.soundmeter.view.PlaySoundRecordView;

import promotion.AppActions;

import app.util.AdHelper;
import util.AudioFocusHelper;
import app.util.ClickGuard;
import app.util.DisplayUtils;
import app.util.DrawableTinter;
import app.util.RecordFileHelper;
import app.util.ThemeIcons;
import app.util.ThemeUpdater;
import app.util.TimeFormatter;
import util.ToastUtil;

import analytics.AnalyticsTracker;
import database.HistoryRepository;
import toast.ToastHelper;
import promotion.PromotionPolicy;
import app.share.dialog.ShareDialog;
import app.ui.mark.MarkListAdapter;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

/**
 * Receives clicks on the play, mark, rename and remark buttons, clicks on the share and backup
 * menu items, and audio-focus changes, which pause playback.
 */
public class RecordDetailActivity extends BaseActivity implements View.OnClickListener,
        MenuItem.OnMenuItemClickListener  , AudioFocusHelper.OnAudioFocusCallback {


    /**
     * The row loaded in loadRecordFields. Rename, remark and mark edits change it in place and
     * write it back under recordId. onActivityResult compares its toString with a fresh read.
     */
    private History history;
    private String startTime;
    private String status;
    private String title;
    private String path;
    private String remark;
    /**
     * Length stored in the database row, in seconds. It feeds the duration labels and the
     * over-an-hour loading-dialog check, while playback and the seek bar use durationMillis
     * measured from the file.
     */
    private int durationSeconds;
    private float minValue;
    private float avgValue;
    private float maxValue;

    private ValueAnimator progressAnimator;
    private int themeType;
    private int recordId;
    private GiftSwitchView giftView;
    private DialogLoading loadingDialog;
    private final Handler handler = new Handler();
    /**
     * Waveform samples parsed from storageVolume, one per 200 ms of audio, so the sample for a
     * position is at index positionMillis / 200. The list stays empty when the row has no sample
     * string, and addMark, refreshDbText and computeExtremeMarks then have nothing to work on.
     */
    private final List markModels = new ArrayList(); // List<MarkModel>

    /**
     * Marks shown on the timeline and in the list, kept sorted by markTime. markTime is in tenths
     * of a second (markTime * 100 gives milliseconds). A tag of 2 or 1 flags a maximum or minimum
     * mark added by computeExtremeMarks.
     */
    private final List marks = new ArrayList(); // List<MarkModel>
    private MarkListAdapter markAdapter;

    /**
     * Raw ';'-separated sample string from the row. Whether it is empty decides which loader runs
     * in loadPlaybackData.
     */
    private String storageVolume;

    private TextView avgDescView;
    private TextView avgValueView;
    private RelativeLayout playDrawLayout;
    private TextView playStartTimeView;
    private TextView playDurationView;
    private MyHorizontalScrollView horizontalScrollView;
    private LinearLayout rootLayout;
    private LinearLayout contentLayout;
    private LinearLayout playLayout;
    private TextView titleView;
    private Toolbar toolbar;
    private TextView minView;
    private TextView maxValueView;
    private ImageView remarkEditButton;
    private ImageView editTitleButton;
    private TextView startTimeView;
    private TextView durationView;
    private TextView decibelView;
    private TextView remarkView;
    private ImageView playButton;
    private ImageView markButton;
    private TextView currentDbView;
    private TextView startTimeDescView;
    private TextView durationDescView;
    private TextView minDescView;
    private TextView decibelDescView;
    private TextView remarkDescView;
    private TextView maxDescView;
    /**
     * Raw saved-marks string from the row, parsed by parseSavedMarks when not empty.
     */
    private String markData;
    /**
     * Audio length measured from the file on a worker thread. It is the seek bar maximum and the
     * end point for every "past the end" check, and it stays 0 until the loader thread has set it.
     */
    private int durationMillis;
    private PlaySoundRecordView soundRecordView;
    private PlayRecordMarkView recordMarkView;
    private SeekBar playSeekBar;
    private MediaPlayer mediaPlayer = null;
    private LinearLayout markListLayout;
    private TextView markListTitleView;
    private MaxHeightRecyclerView markRecyclerView;
    private int playState = 0;    // 0 stopped; 1 playing; 2 paused
    /**
     * Caches whether the mark button is currently disabled for being near a mark, so
     * updateMarkButtonState only touches the button when that state flips.
     */
    private boolean nearMark = false;
    /**
     * Set once the mark list has received its theme background, so applyMarkListBackground runs at
     * most once however often the list is shown again.
     */
    private boolean markListShown = false;
    /**
     * Set when a scroll gesture paused active playback. onScrollIdle or resumeAfterScroll then
     * restarts playback and clear it.
     */
    private boolean autoResume = false;
    /**
     * Last whole second written to the position label. It throttles label updates to once per
     * second.
     */
    private int currentSecond;
    /**
     * Position in milliseconds that a fresh player starts from. The animator, the scroll view and
     * mark-list taps update it, and it is reset to 0 when playback reaches or passes the end.
     */
    private long progressMillis;
    /**
     * Last seek-bar progress in milliseconds, whether set by the user or by code. addMark and mark
     * deletion read it as the current position.
     */
    private long playPosition = 0;
    private MenuItem shareMenuItem;
    private MenuItem backupMenuItem;


    /**
     * Asks for a new title. A non-blank name renames the audio file when there is one, updates and
     * saves the row, starts a backup and sets RESULT_OK so the calling screen can see a change
     * happened.
     */
    private void showRenameDialog() {
        NameDialog dialog = new NameDialog(this, this, themeType,
                true, false, getString(R.string.rename), title, getString(R.string.name_empty),
                getString(R.string.save), new NameDialog.OnNameListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm(String name) {
                // A blank name is rejected with an error toast and nothing is changed.
                if (RecordFileHelper.isBlank(name)) {
                    ToastHelper.show(RecordDetailActivity.this, themeType, getString(R.string.save_error));
                } else {
                    titleView.setText(name);
                    title = name;
                    // Rows without an audio file only get a new title. The row's path is updated
                    // only when the rename helper returns a non-empty path.
                    if (path != null) {
                        path = RecordFileHelper.renameFile(RecordDetailActivity.this, path, name);
                        if (!TextUtils.isEmpty(path))
                            history.setPath(path);
                    }
                    history.setTitle(name);
                    // The row is written to the database before the backup is requested, so the
                    // backup reads the new title.
                    HistoryRepository.getInstance(RecordDetailActivity.this).updateHistory(recordId, history);

                    BackupRepository.Companion.getInstance(AnalyticsTracker.appContext).backupRecord(RecordDetailActivity.this, recordId);

                    ToastHelper.show(RecordDetailActivity.this, themeType, getString(R.string.save_success));
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                }

            }
        });
        dialog.show();

    }


    /**
     * Orders marks by time using compareMarks. Collections.sort is stable, so marks with the same
     * time keep their insertion order.
     */
    private void sortMarks() {
        Collections.sort(marks, RecordDetailActivity::compareMarks);
    }

    /**
     * Offers a new mark at the current playback position, snapped to a 200 ms sample and stored in
     * tenths of a second. Example: with 50 samples and playPosition 3450, index 3450 / 200 = 17
     * gives markTime 34 (3.4 s), the dB value of sample 17, and a dialog showing 3 s. A position
     * of 12000 is past 50 * 200, so markTime becomes 50 * 200 / 100 = 100 with the last sample's
     * dB.
     */
    private void addMark() {
        int count = markModels.size();

        // With no waveform samples, no dB value can be looked up, so the button does nothing.
        if (count > 0) {
            int markTime = 0;
            int decibel = 0;
            if (playPosition == 0) {
                markTime = 0;
                decibel = ((MarkModel) markModels.get(0)).getMarkDb();
            } else if (playPosition < count * 200) {
                int currentIndex = (int) (playPosition / 200);
                if (currentIndex < count) {
                    markTime = currentIndex * 2;
                    decibel = ((MarkModel) markModels.get(currentIndex)).getMarkDb();
                } else {
                    int fixTime = currentIndex - 1;
                    markTime = fixTime * 2;
                    decibel = 

                            ((MarkModel) markModels.get(fixTime)).getMarkDb();

                }
            } else {
                markTime = count * 200 / 100;
                decibel = ((MarkModel) markModels.get(count - 1)).getMarkDb();
            }

            final MarkModel model = new MarkModel();
            model.setMarkTime(markTime);
            model.setMarkDb(decibel);


            // The dialog receives whole seconds (markTime / 10), empty notes and false for its
            // delete option.
            MarkDialog dialog = new MarkDialog(this, this, themeType, markTime / 10,
                    decibel, "", false, new MarkDialog.OnMarkListener() {
                @Override
                public void onDelete() {

                }

                @Override
                public void onConfirm(String editContents) {
                    // The mark is added only on confirm. It is then inserted in time order, saved
                    // and drawn, and the mark button is rechecked so it disables right away near
                    // the new mark.
                    model.setMarkNotes(editContents);
                    marks.add(model);
                    sortMarks();
                    saveMarks();
                    recordMarkView.setMarks(marks, true);   // 画
                    updateMarkButtonState((int) playPosition);
                    // The first mark shows the hidden list. The adapter is created the first time
                    // and only refreshed after that.
                    if (markListLayout.getVisibility() == View.GONE) {
                        if (!markListShown) {
                            applyMarkListBackground();
                            markListShown = true;
                        }
                        markListLayout.setVisibility(View.VISIBLE);
                        if (markAdapter == null) {
                            setupMarkList();
                        } else {
                            markAdapter.setMarks(marks);
                        }
                    } else
                        markAdapter.setMarks(marks);
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds the waveform player once samples and durationMillis are known. It wires the seek bar,
     * the horizontal waveform scroll and the outer scroll view to the shared position, and it
     * keeps the last mark inside the audio length.
     */
    private void setupPlaybackControls() {
        horizontalScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        soundRecordView.setHorizontalScrollView(horizontalScrollView);
        // Over one hour (3,600,000 ms) the position label is widened to fit an hours field.
        boolean hasHour = durationMillis >= 1000 * 60 * 60;
        soundRecordView.setTimeList(durationMillis / 40);
        recordMarkView.setTimeList(durationMillis / 40);
        updateTimeLabelWidth(hasHour);
        playStartTimeView.setText(TimeFormatter.formatDuration(0));
        playDurationView.setText(" / " + TimeFormatter.formatDuration(durationSeconds));
        applyPlayPanelTheme();
        updatePlayButton();
        playSeekBar.setMax(durationMillis);
        playSeekBar.setProgress(0);

        // The seek bar works in milliseconds (its max is durationMillis). Progress set by code,
        // such as from the animator, only updates the label and playPosition. A user drag also
        // seeks the player and moves the waveform, mark button and dB readout.
        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Second: the seconds(for audio)
                int seconds = progress / 1000;

                // The label is rewritten only when the whole second changes, or on every call
                // while currentSecond is 0. Example: progress 4300 and then 4700 both give second
                // 4, so the second call leaves the label as it is.
                if (currentSecond == 0 || Math.abs(seconds - currentSecond) >= 1) {
                    playStartTimeView.setText(TimeFormatter.formatDuration(seconds));
                    currentSecond = seconds;
                }
                if (fromUser) {
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(progress);
                    }

                    if (playDrawLayout.getVisibility() == View.VISIBLE)
                        soundRecordView.setDefaultScaleValue(progress / 10);
                    progressMillis = progress;

                    if (markButton.getVisibility() == View.VISIBLE) {
                        updateMarkButtonState((int) progressMillis);
                    }
                    refreshDbText();
                }
                playPosition = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging pauses both the animator and the player, so the animator does not move
                // the thumb away from under the finger.
                if (progressAnimator != null)
                    progressAnimator.pause();//状态的保存（进度和值）
                pausePlayback();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the thumb before the end always starts playback from there, even if
                // playback had been paused or stopped before the drag. Releasing at the end resets
                // to the stopped state instead.
                if (progressMillis < durationMillis) {
                    startPlayback();
                } else {
                    playState = 0;
                    updatePlayButton();
                    currentSecond = 0;
                    progressMillis = 0;
                }
            }
        });

        soundRecordView.setOnScrollListenerCallback(new PlaySoundRecordView.ScrollCallback() {
            @Override
            public void onScrolled(int x, int y, int oldx, int oldy) {

            }

            @Override
            public void onScrollStarted() {
                // Only active playback is paused and marked for auto-resume. A scroll while paused
                // or stopped leaves the state as it is.
                if (playState == 1) {
                    autoResume = true;
                    pausePlayback();
                }
            }

            @Override
            public void onScrollFlinged(int scrollValue) {
                // The scroll value is used as milliseconds. Setting the seek bar from code does
                // not seek the player, so the new position takes effect when startPlayback runs
                // again.
                progressMillis = scrollValue;
                playSeekBar.setProgress(scrollValue);
                if (markButton.getVisibility() == View.VISIBLE) {
                    updateMarkButtonState((int) progressMillis);
                }
                refreshDbText();
            }

            @Override
            public void onNoData() {
                // With no waveform data the drawing area is hidden, a toast explains it and any
                // loading dialog is closed.
                playDrawLayout.setVisibility(View.GONE);
                ToastHelper.show(RecordDetailActivity.this, themeType, getResources().
                        getString(R.string.unable_to_loading));
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onScrollIdle() {
                // When the scroll settles before the end, playback resumes only if the scroll
                // itself paused it. At or past the end the player state is reset to stopped at
                // position 0.
                if (progressMillis < durationMillis) {
                    if (autoResume) {
                        autoResume = false;
                        startPlayback();
                    }
                } else {
                    playState = 0;
                    updatePlayButton();
                    currentSecond = 0;
                    progressMillis = 0;
                }
            }
        });

        MyScrollView scrollView = findViewById(R.id.record_detail_scrollview);
        // A touch on the outer vertical scroll view also resumes playback that a waveform scroll
        // paused.
        scrollView.setOnTouchEventCallBack(() -> resumeAfterScroll());

        // Marks are sorted, so only the last one can be past the end. It is pulled back to the
        // final tenth of a second and saved. Example: durationMillis 9950 and a last mark at 120
        // become 99.
        if (!marks.isEmpty()) {
            MarkModel lastMarkModel = (MarkModel) marks.get(marks.size() - 1);
            if (lastMarkModel.getMarkTime() > durationMillis / 100) {
                lastMarkModel.setMarkTime(durationMillis / 100);
            }
            saveMarks();
        }

        recordMarkView.setMarks(marks, true);

    }

    /**
     * Reads the "id" extra (0 when absent), fills the summary views from the row, restores saved
     * marks, then starts loading playback data.
     */
    private void loadRecordDetail() {
        recordId = getIntent().getIntExtra("id", 0);
        loadRecordFields();
        // Caps the title at the screen width minus 100 dp, leaving room for the rename icon.
        titleView.setMaxWidth(DisplayUtils.getScreenWidth(this) - DisplayUtils.dpToPx(this, 100));
        titleView.setText(title);
        minView.setText(TimeFormatter.formatDecibel(minValue));
        avgValueView.setText(TimeFormatter.formatDecibel(avgValue));
        maxValueView.setText(TimeFormatter.formatDecibel(maxValue));
        startTimeView.setText(startTime);
        durationView.setText(TimeFormatter.formatDuration(durationSeconds));
        decibelView.setText(status);
        remarkView.setText(remark);
        if (!TextUtils.isEmpty(markData)) {
            parseSavedMarks();
        }
        loadPlaybackData();
    }

    /**
     * Copies every field used by the screen from the database row into fields. It runs before any
     * view is filled.
     */
    private void loadRecordFields() {
        history = HistoryRepository.getInstance(this).getHistory(recordId);
        startTime = history.getStartTime();
        status = history.getStatus();
        title = history.getTitle();
        path = history.getPath();
        remark = history.getRemark();
        durationSeconds = history.getDuration();
        minValue = history.getMinValue();
        avgValue = history.getAvgValue();
        maxValue = history.getMaxValue();
        storageVolume = history.getStorageVolume();
        markData = history.getMark();
    }

    /**
     * Runs after bindViews. It picks the theme, shows a banner for non-VIP users, themes the
     * layout, loads the record, sets up the toolbar and then attaches the click listeners.
     */
    private void setupViews() {
        loadTheme();
        if (!AdHelper.isVip(this)) {
            // The banner type alternates on each opening: a stored count of 0 shows the regular
            // banner and stores 1, and the next opening sees 1, shows the alternate banner and
            // stores 0.
            int showNumber = preferences.getInt("show_banner_number", 0);
            if (showNumber == 1) {
                preferences.edit().putInt("show_banner_number", 0).apply();
                showAlternateBannerAd();
            } else {
                preferences.edit().putInt("show_banner_number", showNumber + 1).apply();
                showBannerAd();
            }
        }
        applyTheme(themeType, rootLayout, toolbar);

        // The record must be loaded before the toolbar theme is applied.
        loadRecordDetail();
        setupToolbar();
        applyToolbarTheme();

        playButton.setOnClickListener(this);
        remarkEditButton.setOnClickListener(this);
        editTitleButton.setOnClickListener(this);
        markButton.setOnClickListener(this);
    }

    private void loadTheme() {
        // Themes are numbered 1 to 4, with 1 as the default. Code elsewhere treats any value other
        // than 1, 2 or 3 like theme 4.
        themeType = preferences.getInt("theme", 1);
    }

    /**
     * Resolves every view from the layout. It must run before setupViews, which reads them.
     */
    private void bindViews() {
        rootLayout = findViewById(R.id.record_detail_ll_root);
        toolbar = findViewById(R.id.record_detail_toolbar);
        contentLayout = findViewById(R.id.record_detail_ll_content);
        titleView = findViewById(R.id.record_detail_tv_title);
        editTitleButton = findViewById(R.id.record_detail_iv_edit_title);//重命名
        minDescView = findViewById(R.id.record_detail_tv_min_des);
        minView = findViewById(R.id.record_detail_tv_min);
        avgDescView = findViewById(R.id.record_detail_tv_avg_des);
        avgValueView = findViewById(R.id.record_detail_tv_avg);
        maxDescView = findViewById(R.id.record_detail_tv_max_des);
        maxValueView = findViewById(R.id.record_detail_tv_max);
        startTimeDescView = findViewById(R.id.record_detail_tv_start_time_des);
        startTimeView = findViewById(R.id.record_detail_tv_start_time);
        durationDescView = findViewById(R.id.record_detail_tv_duration_des);
        durationView = findViewById(R.id.record_detail_tv_duration);
        decibelDescView = findViewById(R.id.record_detail_tv_decibel_description_des);
        decibelView = findViewById(R.id.record_detail_tv_decibel_description);
        remarkDescView = findViewById(R.id.record_detail_tv_remark_des);
        remarkView = findViewById(R.id.record_detail_tv_remark);
        remarkEditButton = findViewById(R.id.record_detail_iv_remark_edit);//备注
        playLayout = findViewById(R.id.record_detail_ll_record_play);
        currentDbView = findViewById(R.id.record_detail_tv_current_db);
        playStartTimeView = findViewById(R.id.record_detail_tv_play_start_time);
        playDurationView = findViewById(R.id.record_detail_tv_play_duration);

        playButton = findViewById(R.id.record_detail_iv_play_btn);
        markButton = findViewById(R.id.record_detail_iv_mark);
        playDrawLayout = findViewById(R.id.record_detail_rl_play_draw_view);
        horizontalScrollView = findViewById(R.id.record_detail_hor_scrollview);
        soundRecordView = findViewById(R.id.record_detail_play_sound_record_view);
        recordMarkView = findViewById(R.id.record_detail_play_record_mark_view);
        playSeekBar = findViewById(R.id.record_detail_sb_play);

        markListLayout = findViewById(R.id.record_detail_ll_mark_list);
        markListTitleView = findViewById(R.id.record_detail_tv_mark_list);
        markRecyclerView = findViewById(R.id.record_detail_mark_recycle_view);
    }

    /**
     * Disables the mark button while the position, in milliseconds, is within one second of any
     * mark, so two marks cannot be placed that close. Example: a mark at 34 (3400 ms) and an
     * offset of 2500 give a gap of 900, so the button is disabled; an offset of 4500 gives -1100,
     * so it is enabled again.
     */
    private void updateMarkButtonState(int offset) {
        int count = marks.size();
        for (int i = 0; i < count; i++) {
            MarkModel markModel = (MarkModel) marks.get(i);
            if (markModel.getMarkTime() * 100 - offset <= 1000 && markModel.getMarkTime() * 100 - offset >= -1000) {
                // The scan stops at the first close mark. nearMark ensures the button's enabled
                // state and alpha only change when the answer changes.
                if (!nearMark) {
                    setMarkButtonEnabled(false);
                    nearMark = true;
                }
                return;
            }
        }
        if (nearMark) {
            setMarkButtonEnabled(true);
            nearMark = false;
        }
    }

    /**
     * A disabled button is also drawn at half opacity.
     */
    private void setMarkButtonEnabled(boolean enabled) {
        markButton.setEnabled(enabled);
        if (enabled) {
            markButton.setAlpha(1.0f);
        } else {
            markButton.setAlpha(0.5f);
        }
    }

    /**
     * Adds marks for the loudest and quietest samples, tagged 2 and 1. Any mark already tagged
     * makes it return at once, and tags are saved, so this runs only once per recording. A sample
     * that matches an existing mark exactly only gets the tag. If another mark with the same dB
     * lies within 10 tenths (1 s), the sample is skipped, and otherwise a new mark is added.
     */
    private void computeExtremeMarks() {
        for (int i = 0; i < marks.size(); i++) {
            MarkModel model = (MarkModel) marks.get(i);
            if (model.getMarkDbMaxOrMin() == 2 || model.getMarkDbMaxOrMin() == 1)
                return;
        }

        // Both extremes start from the first sample, so a flat recording gives max == min and only
        // the max branch ever matches.
        int maxVal = ((MarkModel) markModels.get(0)).getMarkDb();
        int minVal = ((MarkModel) markModels.get(0)).getMarkDb();

        for (int i = 0; i < markModels.size(); i++) {
            int val = ((MarkModel) markModels.get(i)).getMarkDb();
            if (maxVal < val)
                maxVal = val;
            else if (minVal > val)
                minVal = val;
        }
        // Sample i lies at i * 200 ms, which is i * 2 tenths, the key compared with markTime.
        // Example: the max 80 dB at samples 5 and 6 gives keys 10 and 12. Key 10 adds a mark. Key
        // 12 then finds that mark only 2 tenths away and is skipped. A third peak at sample 20
        // (key 40) is 30 away and gets its own mark.
        for (int i = 0; i < markModels.size(); i++) {

            int val = ((MarkModel) markModels.get(i)).getMarkDb();
            if (maxVal == val) {
                int key = i * 2;
                int k;
                for (k = 0; k < marks.size(); k++) {
                    MarkModel markModel = (MarkModel) marks.get(k);
                    if (markModel.getMarkDb() == val && markModel.getMarkTime() == key) {
                        markModel.setMarkDbMaxOrMin(2);
                        break;
                    } else if (markModel.getMarkDb() == val && Math.abs(key - markModel.getMarkTime()) < 10) {
                        break;
                    }
                }
                // The loop reached the end without a break, so no mark was close enough and a new
                // tagged mark is appended.
                if (k >= marks.size()) {
                    MarkModel model = new MarkModel();
                    model.setMarkTime(key);
                    model.setMarkDb(val);
                    model.setMarkDbMaxOrMin(2);
                    marks.add(model);
                }
            } else if (minVal == val) {
                int key = i * 2;
                int k;
                for (k = 0; k < marks.size(); k++) {
                    MarkModel markModel = (MarkModel) marks.get(k);
                    if (markModel.getMarkDb() == val && markModel.getMarkTime() == key) {
                        markModel.setMarkDbMaxOrMin(1);
                        break;
                    } else if (markModel.getMarkDb() == val && Math.abs(key - markModel.getMarkTime()) < 10) {
                        break;
                    }
                }
                if (k >= marks.size()) {
                    MarkModel model = new MarkModel();
                    model.setMarkTime(key);
                    model.setMarkDb(val);
                    model.setMarkDbMaxOrMin(1);
                    marks.add(model);
                }
            }
        }

        // Appended marks are out of order until sorted. Saving here also stores the tags, which
        // stops the next run.
        sortMarks();
        saveMarks();

        if (markListLayout.getVisibility() == View.GONE) {
            if (!markListShown) {
                applyMarkListBackground();
                markListShown = true;
            }
            markListLayout.setVisibility(View.VISIBLE);
            if (markAdapter == null) {
                setupMarkList();
            } else {
                markAdapter.setMarks(marks);
            }
        } else
            markAdapter.setMarks(marks);
    }

    /**
     * Called from the outer scroll view's touch callback. It acts only when a waveform scroll
     * paused playback. It resumes before the end, and at or past the end it resets to stopped at
     * 0.
     */
    private void resumeAfterScroll() {
        if (autoResume) {
            if (progressMillis < durationMillis) {
                autoResume = false;
                startPlayback();
            } else {
                playState = 0;
                updatePlayButton();
                currentSecond = 0;
                progressMillis = 0;
            }
        }
    }

    /**
     * The ad callback's flag is not used, so the share screen opens whether or not an interstitial
     * was shown.
     */
    private void launchIntent(Intent intent, boolean shown) {
        startActivity(intent);
    }

    /**
     * Opens the backups screen with request code 3592, which onActivityResult checks.
     */
    private void startBackupsActivity(boolean shown) {
        startActivityForResult(new Intent(this, BackupsActivity.class), 3592);
    }

    /**
     * Runs on each animator frame. The animated value is the playback position in milliseconds,
     * and it drives the seek bar, the waveform scale (value / 10), the mark button and the dB
     * readout.
     */
    private void onProgressAnimated(final ValueAnimator valueAnimator) {
        final int value = (Integer) valueAnimator.getAnimatedValue();
        progressMillis = value;
        playSeekBar.setProgress(value);
        if (playDrawLayout.getVisibility() == View.VISIBLE)
            soundRecordView.setDefaultScaleValue(value / 10);
        if (markButton.getVisibility() == View.VISIBLE) {
            updateMarkButtonState((int) value);
        }
        refreshDbText();
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    /**
     * Orders marks by ascending markTime, returning 0 for equal times.
     */
    private static int compareMarks(final MarkModel lhs, final MarkModel rhs) {
        if (lhs.getMarkTime() > rhs.getMarkTime())
            return 1;
        else if (lhs.getMarkTime() == rhs.getMarkTime())
            return 0;
        else
            return -1;
    }

    /**
     * When playback finishes, the state returns to stopped with progressMillis at 0, so the next
     * play builds a new player from the start. Audio focus is given up.
     */
    private void onPlaybackComplete(final MediaPlayer player) {
        playState = 0;
        updatePlayButton();
        currentSecond = 0;
        progressMillis = 0;
        AudioFocusHelper.abandonFocus(this);
    }

    /**
     * Without an audio path the player panel is hidden. Otherwise both loaders measure the file
     * off the main thread, but only a row with a sample string gets the waveform and marks.
     */
    private void loadPlaybackData() {
        if (TextUtils.isEmpty(path)) {
            if (playLayout.getVisibility() == View.VISIBLE)
                playLayout.setVisibility(View.GONE);
        } else {
            // Recordings over an hour (3600 s) show a non-cancelable loading dialog while the file
            // is measured. The loaders dismiss it when they finish or fail.
            if (durationSeconds > 3600) {
                loadingDialog = DialogLoading.showLoading(new WeakReference<Activity>(this),
                        themeType, getString(net.fenvaro.promotionsdk.R.string.fenvaro_loading),
                        false, false);
            }

            if (TextUtils.isEmpty(storageVolume)) {
                loadWaveformInBackground();
            } else {
                loadWaveformAndMarks();
            }

        }
    }

    /**
     * Parses the sample string and measures the audio on a new thread, then posts the view work to
     * the Handler. The Handler was created with the activity, so the posted work runs on the main
     * thread.
     */
    private void loadWaveformAndMarks() {
        final Thread thread = new Thread() {
            // Runs on the main thread after samples and duration are ready. It shows the first
            // sample's dB, adds the extreme marks, builds the controls, reveals the waveform and
            // tints the mark button for the theme.
            private void showWaveformUi() {
                if (!markModels.isEmpty()) {
                    if (currentDbView.getVisibility() == View.GONE) {
                        currentDbView.setVisibility(View.VISIBLE);
                    }

                    // Theme 2 gets the white readout background, and the other themes get the
                    // black one.
                    if (themeType == 2) {
                        currentDbView.setBackgroundResource(R.drawable.current_db_white_bg);
                    } else {
                        currentDbView.setBackgroundResource(R.drawable.current_db_black_bg);
                    }
                    currentDbView.setText(((MarkModel) markModels.get(0)).getMarkDb() + "dB");
                }

                if (!markModels.isEmpty())
                    computeExtremeMarks();

                setupPlaybackControls();
                playLayout.setVisibility(View.VISIBLE);
                playDrawLayout.setVisibility(View.VISIBLE);

                if (loadingDialog != null)
                    loadingDialog.dismiss();
                // A first mark within the first second (markTime up to 10) starts the button
                // disabled, because position 0 is within one second of that mark.
                if (!marks.isEmpty()) {
                    MarkModel model = (MarkModel) marks.get(0);
                    setMarkButtonEnabled(model.getMarkTime() > 10);
                }

                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_sign,
                        null);
                if (themeType == 1) {

                    markButton.setImageDrawable(DrawableTinter.tint(drawable,
                            getResources().getColor(R.color.theme_01_mark_color)));
                } else if (themeType == 2) {
                    markButton.setImageDrawable(DrawableTinter.tint(drawable,
                            getResources().getColor(R.color.theme_02_mark_color)));
                } else if (themeType == 3) {
                    markButton.setImageDrawable(DrawableTinter.tint(drawable,
                            getResources().getColor(R.color.theme_03_mark_color)));
                } else {
                    markButton.setImageDrawable(DrawableTinter.tint(drawable,
                            getResources().getColor(R.color.theme_04_mark_color)));
                }
                markButton.setVisibility(View.VISIBLE);
            }

            private void applyWaveform(String[] samples) {

                // The waveform view receives the raw sample strings, not the parsed samples.
                soundRecordView.setSoundData(null, true, themeType, samples);

                // This already runs on the main thread through the Handler, so runOnUiThread runs
                // the view setup straight away.
                runOnUiThread(this::showWaveformUi);
            }

            @Override
            public void run() {
                try {
                    // Each ';' entry is either "time,db" or a plain dB value. A plain value leaves
                    // the sample's time at its default. A non-numeric field throws
                    // NumberFormatException, which the catch below handles by closing the loading
                    // dialog with no player shown.
                    String[] markStrings = storageVolume.split(";");

                    for (String entry : markStrings) {
                        if (entry.contains(",")) {
                            String[] fields = entry.split(",");
                            MarkModel model = new MarkModel();
                            model.setMarkTime(Integer.parseInt(fields[0]));
                            model.setMarkDb(Integer.parseInt(fields[1]));
                            markModels.add(model);
                        } else {
                            MarkModel model = new MarkModel();
                            model.setMarkDb(Integer.parseInt(entry));
                            markModels.add(model);
                        }
                    }

                    // Measured on this thread because reading the file can be slow. The value is
                    // treated as milliseconds everywhere.
                    durationMillis = (int) RecordFileHelper.getAudioDuration(path);
                    if (handler != null) {
                        final String[] newlyread = markStrings;
                        // The raw strings are handed to the waveform view. The UI setup (current
                        // level, extreme marks, player) is then marshalled to the main thread,
                        // because it touches views.
                        handler.post(() -> applyWaveform(newlyread));
                    } else {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                } catch (Exception e) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Measures the audio length only, for rows without waveform samples, then shows the plain
     * seek-bar player.
     */
    private void loadWaveformInBackground() {
        if (path == null){
            return;
        }
        final Thread thread = new Thread() {
            private void showPlaybackUi() {
                // The panel is built only after durationMillis is set, because it becomes the seek
                // bar maximum.
                resetPlaybackView();
                if (loadingDialog != null)
                    loadingDialog.dismiss();
            }

            private void postFinish() {
                runOnUiThread(this::showPlaybackUi);
            }

            @Override
            public void run() {
                try {
                    durationMillis = (int) RecordFileHelper.getAudioDuration(path);
                    if (handler != null) {
                        handler.post(this::postFinish);
                    } else {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                } catch (Exception e) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Saved marks are ';'-separated records of "time,db[,notes[,tag]]". The first two fields must parse
     * as integers, or this throws. An empty notes or tag field is left at the model's default. The
     * record may also end with an empty trailing field, which split drops.
     */
    private void parseSavedMarks() {
        String[] strings = markData.split(";");
        for (String entry : strings) {
            String[] fields = entry.split(",");
            MarkModel model = new MarkModel();
            model.setMarkTime(Integer.parseInt(fields[0]));
            model.setMarkDb(Integer.parseInt(fields[1]));
            if (fields.length == 3) {
                if (!TextUtils.isEmpty(fields[2])) {
                    model.setMarkNotes(fields[2]);
                }
            } else if (fields.length == 4) {
                if (!TextUtils.isEmpty(fields[2])) {
                    model.setMarkNotes(fields[2]);
                }
                if (!TextUtils.isEmpty(fields[3])) {
                    model.setMarkDbMaxOrMin(Integer.parseInt(fields[3]));
                }
            }
            marks.add(model);
        }
        if (!marks.isEmpty()) {
            if (!markListShown) {
                applyMarkListBackground();
                markListShown = true;
            }
            markListLayout.setVisibility(View.VISIBLE);
            setupMarkList();
        }
    }

    /**
     * This writes the format that parseSavedMarks reads: "time,db,notes,tag;". Empty notes leave
     * an empty third field, so the tag keeps its position. A ',' or ';' in the notes is stored in
     * its full-width form, so the fields keep their places on the next parse. Every save also
     * updates the database row and triggers a record backup.
     */
    private void saveMarks() {
        // Example: a mark at 34 with 72 dB, notes "a,b" and tag 2 is written as "34,72,a，b,2;".
        // With empty notes it becomes "34,72,,2;".
        StringBuilder stringBuilder = new StringBuilder();
        int k = marks.size();
        for (int i = 0; i < k; i++) {
            MarkModel model = (MarkModel) marks.get(i);
            if (!TextUtils.isEmpty(model.getMarkNotes())) {
                stringBuilder.append(model.getMarkTime()).append(",").append(model.getMarkDb()).append(",").
                        append(model.getMarkNotes().replace(',', '，').replace(';', '；')).append(",").append(model.getMarkDbMaxOrMin()).append(";");
            } else {
                stringBuilder.append(model.getMarkTime()).append(",").append(model.getMarkDb()).append(",").
                        append(",").append(model.getMarkDbMaxOrMin()).append(";");
            }
        }
        history.setMark(stringBuilder.toString());
        HistoryRepository.getInstance(this).updateHistory(recordId, history);

        BackupRepository.Companion.getInstance(AnalyticsTracker.appContext).backupRecord(this, recordId);
    }

    /**
     * Replaces any running animator with one that counts from the player's current position to its
     * duration over the remaining time. The linear interpolator keeps the animated value equal to
     * elapsed playback time. Example: position 4000 and duration 10000 animate 4000 to 10000 over
     * 6000 ms.
     */
    private void startProgressAnimation() {
        if (progressAnimator != null) {
            // Listeners are removed before cancel, so the old animator cannot push a stale
            // position into the seek bar.
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
            progressAnimator = null;
        }
        progressAnimator = ValueAnimator.ofInt(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
        progressAnimator.setDuration(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition());
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(animator -> onProgressAnimated(animator));
        progressAnimator.start();
    }

    /**
     * Applies one theme's colours: primary text for values, secondary text for labels, an icon
     * tint for the two edit buttons, and seek-bar drawables.
     */
    private void applyThemeColors(final int contentBackground, final int primaryTextColor, final int secondaryTextColor, final int iconColor, final Drawable seekProgress, final Drawable seekThumb) {
        contentLayout.setBackgroundResource(contentBackground);
        titleView.setTextColor(primaryTextColor);
        minView.setTextColor(primaryTextColor);
        avgValueView.setTextColor(primaryTextColor);
        maxValueView.setTextColor(primaryTextColor);
        startTimeView.setTextColor(primaryTextColor);
        durationView.setTextColor(primaryTextColor);
        decibelView.setTextColor(primaryTextColor);
        remarkView.setTextColor(primaryTextColor);
        minDescView.setTextColor(secondaryTextColor);
        avgDescView.setTextColor(secondaryTextColor);
        maxDescView.setTextColor(secondaryTextColor);
        startTimeDescView.setTextColor(secondaryTextColor);
        durationDescView.setTextColor(secondaryTextColor);
        decibelDescView.setTextColor(secondaryTextColor);
        remarkDescView.setTextColor(secondaryTextColor);
        ThemeIcons.setTintedIcon(this, R.drawable.ic_record_rename, editTitleButton, iconColor);
        ThemeIcons.setTintedIcon(this, R.drawable.ic_record_edit, remarkEditButton, iconColor);
        playSeekBar.setProgressDrawable(seekProgress);
        playSeekBar.setThumb(seekThumb);
    }

    /**
     * Gives the mark list the same panel background and label colour as the player panel for the
     * theme.
     */
    private void applyMarkListBackground() {
        if (themeType == 1) {
            markListLayout.setBackgroundResource(R.drawable.dialog_theme_01_bg);
            markListTitleView.setTextColor(getResources().getColor(R.color.theme_01_describe_text));
        } else if (themeType == 2) {
            markListLayout.setBackgroundResource(R.drawable.dialog_theme_02_bg);
            markListTitleView.setTextColor(getResources().getColor(R.color.theme_02_describe_text));
        } else if (themeType == 3) {
            markListLayout.setBackgroundResource(R.drawable.dialog_theme_03_bg);
            markListTitleView.setTextColor(getResources().getColor(R.color.theme_03_describe_text));
        } else {
            markListLayout.setBackgroundResource(R.drawable.dialog_theme_04_bg);
            markListTitleView.setTextColor(getResources().getColor(R.color.theme_04_describe_text));
        }
    }

    /**
     * Creates the vertical mark list. The adapter receives the shared marks list, and later
     * changes are pushed through setMarks or updateMarkAt.
     */
    private void setupMarkList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        markRecyclerView.setLayoutManager(linearLayoutManager);
        markAdapter = new MarkListAdapter(this, marks, themeType, true, new MarkListAdapter.MarkListener() {
            @Override
            public void onItemClick(MarkModel model) {
                // Taps only seek when the player panel is shown. The mark's tenths of a second are
                // converted to milliseconds for the jump.
                if (playLayout.getVisibility() == View.VISIBLE) {
                    int val = model.getMarkTime();
                    progressMillis = val * 100L;
                    if (progressMillis < durationMillis) {
                        // A paused player resumes from the seek bar's progress, so the bar is
                        // moved first. A stopped or playing player is rebuilt at progressMillis by
                        // startPlayback instead.
                        if (playState == 2) {
                            playSeekBar.setProgress((int) progressMillis);//滚动条滚动
                        }
                        startPlayback();
                    } else {
                        // A mark at or past the end stops playback and parks the bar and waveform
                        // at the end, while the next start is reset to 0.
                        if (playState == 1) {
                            stopPlayback();
                        }
                        updatePlayButton();
                        playState = 0;
                        currentSecond = 0;
                        progressMillis = 0;
                        playSeekBar.setProgress(durationMillis);
                        soundRecordView.setDefaultScaleValue(durationMillis / 10);
                    }
                }
            }

            @Override
            public void onEditClick(MarkModel model, int position) {
                // The edit dialog receives the model from marks at the adapter position.
                showMarkDialog((MarkModel) marks.get(position), position);
            }
        });
        markRecyclerView.setAdapter(markAdapter);
    }

    /**
     * Tints the share and backup icons: theme 2 uses the theme 1 background colour and the other
     * themes use white. It needs the menu items, so it runs from onCreateOptionsMenu.
     */
    private void updateMenuIcons() {
        Drawable shareDrawable = ResourcesCompat.getDrawable(getResources(),
                R.drawable.ic_record_share, null);
        Drawable backupDrawable = ResourcesCompat.getDrawable(getResources(),
                R.drawable.ic_sidebar_cloud_backup, null);

        if (themeType == 2) {

            shareMenuItem.setIcon(DrawableTinter.tint(shareDrawable,
                    getResources().getColor(R.color.theme_01_bg)));
            backupMenuItem.setIcon(DrawableTinter.tint(backupDrawable,
                    getResources().getColor(R.color.theme_01_bg)));
        } else {
            shareMenuItem.setIcon(DrawableTinter.tint(shareDrawable,
                    getResources().getColor(R.color.white)));
            backupMenuItem.setIcon(DrawableTinter.tint(backupDrawable,
                    getResources().getColor(R.color.white)));
        }
    }

    /**
     * Shows the pause icon while playing and the play icon when paused or stopped. Theme 2 tints
     * it with its default text colour and the other themes use white.
     */
    private void updatePlayButton() {
        if (playState == 1) {
            if (themeType == 2) {

                ThemeIcons.setTintedIcon(this, R.drawable.ic_record_pause,
                        playButton,
                        getResources().getColor(R.color.theme_02_default_text));
            } else {
                ThemeIcons.setTintedIcon(this, R.drawable.ic_record_pause,
                        playButton,
                        getResources().getColor(R.color.white));
            }
        } else {
            if (themeType == 2) {
                ThemeIcons.setTintedIcon(this, R.drawable.ic_record_play,
                        playButton,
                        getResources().getColor(R.color.theme_02_default_text));
            } else {
                ThemeIcons.setTintedIcon(this, R.drawable.ic_record_play,
                        playButton,
                        getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Gives the player panel its theme background and colours the position and duration labels.
     */
    private void applyPlayPanelTheme() {
        if (themeType == 1) {
            playLayout.setBackgroundResource(R.drawable.dialog_theme_01_bg);
            playStartTimeView.setTextColor(getResources().getColor(R.color.theme_01_describe_text));
            playDurationView.setTextColor(getResources().getColor(R.color.theme_01_describe_text));
        } else if (themeType == 2) {
            playLayout.setBackgroundResource(R.drawable.dialog_theme_02_bg);
            playStartTimeView.setTextColor(getResources().getColor(R.color.theme_02_describe_text));
            playDurationView.setTextColor(getResources().getColor(R.color.theme_02_describe_text));
        } else if (themeType == 3) {
            playLayout.setBackgroundResource(R.drawable.dialog_theme_03_bg);
            playStartTimeView.setTextColor(getResources().getColor(R.color.theme_03_describe_text));
            playDurationView.setTextColor(getResources().getColor(R.color.theme_03_describe_text));
        } else {
            playLayout.setBackgroundResource(R.drawable.dialog_theme_04_bg);
            playStartTimeView.setTextColor(getResources().getColor(R.color.theme_04_describe_text));
            playDurationView.setTextColor(getResources().getColor(R.color.theme_04_describe_text));
        }
    }

    /**
     * Tints the back arrow (black for theme 2, white otherwise), then passes the theme's colours
     * and seek-bar drawables to applyThemeColors.
     */
    private void applyToolbarTheme() {
        Drawable toolbarDrawable = ResourcesCompat.getDrawable(getResources(),
                R.drawable.ic_back, null);
        if (themeType == 2) {
            toolbar.setNavigationIcon(DrawableTinter.tint(toolbarDrawable,
                    getResources().getColor(R.color.black)));
        } else {
            toolbar.setNavigationIcon(DrawableTinter.tint(toolbarDrawable,
                    getResources().getColor(R.color.white)));
        }

        if (themeType == 1) {
            applyThemeColors(R.drawable.dialog_theme_01_bg,
                    getResources().getColor(R.color.theme_01_default_text),
                    getResources().getColor(R.color.theme_01_describe_text),
                    getResources().getColor(R.color.white),
                    ResourcesCompat.getDrawable(getResources(),
                            R.drawable.theme_01_seekbar_progress_play, null),
                    ResourcesCompat.getDrawable(getResources(),
                            R.drawable.theme_01_thumb_play, null));

        } else if (themeType == 2) {

            applyThemeColors(R.drawable.dialog_theme_02_bg,
                    getResources().getColor(R.color.theme_02_default_text),
                    getResources().getColor(R.color.theme_02_describe_text),
                    getResources().getColor(R.color.black),
                    ResourcesCompat.getDrawable(getResources(),
                            R.drawable.theme_02_seekbar_progress_play, null),
                    ResourcesCompat.getDrawable(getResources(),
                            R.drawable.theme_02_thumb_play, null));

        } else if (themeType == 3) {
            applyThemeColors(R.drawable.dialog_theme_03_bg,
                    getResources().getColor(R.color.theme_03_default_text),
                    getResources().getColor(R.color.theme_03_describe_text),
                    getResources().getColor(R.color.white),
                    ResourcesCompat.getDrawable(getResources(),
                            R.drawable.theme_03_seekbar_progress_play, null),
                    ResourcesCompat.getDrawable(getResources(),
                            R.drawable.theme_03_thumb_play, null));

        } else {

            applyThemeColors(R.drawable.dialog_theme_04_bg,
                    getResources().getColor(R.color.theme_04_default_text),
                    getResources().getColor(R.color.theme_04_describe_text),
                    getResources().getColor(R.color.white),
                    ResourcesCompat.getDrawable(getResources(),
                            R.drawable.theme_04_seekbar_progress_play, null),
                    ResourcesCompat.getDrawable(getResources(),
                            R.drawable.theme_04_thumb_play, null));

        }

    }

    /**
     * Uses the toolbar as the action bar without its built-in title, because the record title is
     * shown in its own view. The back arrow behaves like the Back button.
     */
    private void setupToolbar() {
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        toolbar.setNavigationOnClickListener((v) -> onNavigationClick(v));
    }

    /**
     * Fixes the position label's width to the measured width of a zero-filled sample plus 2 dp, so
     * the label does not change width as the digits change.
     */
    private void updateTimeLabelWidth(boolean hasHour) {
        String sample;
        if (hasHour)
            sample = "00:00:00";
        else
            sample = "00:00";

        Paint paint = playStartTimeView.getPaint();
        Rect bounds = new Rect();
        paint.getTextBounds(sample, 0, sample.length(), bounds);
        int textWidth = (int) paint.measureText(sample);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) playStartTimeView.getLayoutParams();
        params.width = textWidth + DisplayUtils.dpToPx(this, 2);
    }

    /**
     * Shows the dB value of the sample under progressMillis, using the last sample past the end
     * and showing negative values as 0. Example: progressMillis 1250 gives index 6.
     */
    private void refreshDbText() {
        if (markModels.isEmpty()) {
            return;
        }
        if (progressMillis / 200 < markModels.size()) {
            int mDb = ((MarkModel) markModels.get((int) (progressMillis / 200))).getMarkDb();
            if (mDb < 0) {
                mDb = 0;
            }
            currentDbView.setText(mDb + "dB");
        } else {
            int mDb = ((MarkModel) markModels.get(markModels.size() - 1)).getMarkDb();
            if (mDb < 0) {
                mDb = 0;
            }
            currentDbView.setText(mDb + "dB");
        }
    }

    /**
     * Edits an existing mark. Extreme marks (tag 2 or 1) cannot be deleted, and a deletion needs a
     * second confirmation.
     */
    private void showMarkDialog(final MarkModel model, final int position) {
        boolean deletable = true;
        if (model.getMarkDbMaxOrMin() == 2 || model.getMarkDbMaxOrMin() == 1)
            deletable = false;

        MarkDialog dialog = new MarkDialog(this, this, themeType,
                model.getMarkTime() / 10, model.getMarkDb(),
                model.getMarkNotes(), deletable, new MarkDialog.OnMarkListener() {
            @Override
            public void onDelete() {
                CommonDialog dialog = new CommonDialog(RecordDetailActivity.this,
                        themeType, false,
                        getString(R.string.delete), getString(R.string.delete_mark_msg),
                        getString(R.string.ok), new CommonDialog.OnCommonClickListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onOk() {
                        // Removes the model by identity, redraws, hides the list when it becomes
                        // empty, saves, and rechecks the mark button for the current position.
                        marks.remove(model);
                        recordMarkView.setMarks(marks, true);
                        markAdapter.setMarks(marks);
                        if (marks.isEmpty()) {
                            if (markListLayout.getVisibility() == View.VISIBLE) {
                                markListLayout.setVisibility(View.GONE);
                            }
                        }
                        saveMarks();
                        if (markButton.getVisibility() == View.VISIBLE) {
                            updateMarkButtonState((int) playPosition);
                        }
                    }
                });
                dialog.show();
            }

            @Override
            public void onConfirm(String text) {
                // A mark without notes always saves the dialog text. A mark with notes saves only
                // when the text differs, so an unchanged confirm does not write to the database or
                // start a backup.
                if (TextUtils.isEmpty(model.getMarkNotes())) {
                    model.setMarkNotes(text);
                    markAdapter.updateMarkAt(marks, position);
                    saveMarks();
                } else {
                    if (!model.getMarkNotes().equals(text)) {
                        model.setMarkNotes(text);
                        markAdapter.updateMarkAt(marks, position);
                        saveMarks();
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Builds the plain player used when there is no waveform. Its seek bar listener only seeks the
     * player and tracks the position, and the waveform area and mark button are hidden.
     */
    private void resetPlaybackView() {
        boolean hasHour;
        if (durationMillis >= 60 * 60 * 1000)
            hasHour = true;
        else
            hasHour = false;

        updateTimeLabelWidth(hasHour);
        playStartTimeView.setText(TimeFormatter.formatDuration(0));
        playDurationView.setText(" / " + TimeFormatter.formatDuration(durationSeconds));
        applyPlayPanelTheme();
        updatePlayButton();
        playSeekBar.setMax(durationMillis);
        playSeekBar.setProgress(0);

        playSeekBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                int seconds = progress / 1000;
                // This uses the same once-per-second label throttle as the waveform player's seek
                // bar.
                if (currentSecond == 0 || Math.abs(seconds - currentSecond) >= 1) {
                    playStartTimeView.setText(TimeFormatter.formatDuration(seconds));
                    currentSecond = seconds;
                }

                if (fromUser) {
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(progress);
                    }
                    progressMillis = (long) progress;
                }

                playPosition = (long) progress;
            }

            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
                if (progressAnimator != null) {
                    progressAnimator.pause();
                }

                pausePlayback();
            }

            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
                if (progressMillis < durationMillis) {
                    startPlayback();
                } else {
                    playState = 0;
                    updatePlayButton();
                    currentSecond = 0;
                    progressMillis = 0;
                }
            }
        });
        // The panel may be hidden from an earlier state, so it is made visible, while the waveform
        // area and mark button are hidden because there are no samples.
        if (playLayout.getVisibility() == View.GONE) {
            playLayout.setVisibility(View.VISIBLE);
        }

        if (playDrawLayout.getVisibility() == View.VISIBLE) {
            playDrawLayout.setVisibility(View.GONE);
        }

        if (markButton.getVisibility() == View.VISIBLE) {
            markButton.setVisibility(View.GONE);
        }
    }

    /**
     * Edits the remark. Unlike a rename, an empty remark is accepted. The row is saved, a backup
     * is requested and RESULT_OK is set.
     */
    private void showRemarkDialog() {
        NameDialog nameDialog = new NameDialog(this, this, themeType,
                false, true, getString(R.string.remark), remark, getString(R.string.remark_empty),
                getString(R.string.save), new NameDialog.OnNameListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm(String name) {
                remarkView.setText(name);
                remark = name;
                history.setRemark(name);
                HistoryRepository.getInstance(RecordDetailActivity.this).updateHistory(recordId, history);

                BackupRepository.Companion.getInstance(AnalyticsTracker.appContext).backupRecord(RecordDetailActivity.this, recordId);

                ToastHelper.show(RecordDetailActivity.this, themeType, getString(R.string.save_success));
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);

            }
        });
        nameDialog.show();

    }

    /**
     * When paused, playback resumes the existing player and seeks it to the seek bar. Otherwise
     * the old player is released and a new one is prepared from the file, moved to progressMillis
     * and started. A setup exception returns early, so playState and the button stay as they were.
     */
    public void startPlayback() {
        if (playState == 2) {
            mediaPlayer.start();
            // The seek follows start so that a bar moved while paused takes effect. Example:
            // paused at 5000 and dragged to 8000, playback resumes at 8000.
            mediaPlayer.seekTo(playSeekBar.getProgress());
            startProgressAnimation();
        } else {
            // Any existing player is stopped and released before the replacement is
            // created, so only one MediaPlayer holds the file and audio focus.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                AudioFocusHelper.abandonFocus(this);
            }
            try {
                AudioFocusHelper.requestFocus(this);
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                playSeekBar.setProgress((int) progressMillis);
                mediaPlayer.seekTo(playSeekBar.getProgress());    // 先设置 再startProgressAnimation
                // mediapplayer.seekTo到正确位置，然后调用播放api start方法，然后开始播放。
                mediaPlayer.start();
                startProgressAnimation();
                // The completion listener is attached after start and resets the state when
                // playback reaches the end.
                mediaPlayer.setOnCompletionListener((completionMediaPlayer) -> onPlaybackComplete(completionMediaPlayer));
            } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
                e.printStackTrace();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        // Only reached once playback actually started.
        playState = 1;
        updatePlayButton();
        AudioFocusHelper.onPlaybackStarted(this);
    }

    /**
     * Does nothing with no player or when already stopped. Otherwise it stops and releases the
     * player, drops the animator and gives up audio focus.
     */
    public void stopPlayback() {
        if (mediaPlayer == null)
            return;
        else if (playState == 0)
            return;
        else {
            mediaPlayer.stop();
            if (progressAnimator != null) {
                progressAnimator.removeAllUpdateListeners();
                progressAnimator.cancel();
                progressAnimator = null;
            }

            mediaPlayer.release();
            mediaPlayer = null;
            playState = 0;
            AudioFocusHelper.abandonFocus(this);
        }
    }

    /**
     * Builds a content URI for the file through FileProvider with the package name plus
     * ".fileprovider" as authority. That authority must match a provider declared for the app.
     */
    public Uri toShareUri(final File file) {
        return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
    }

    @Override
    public void onFocusGained() {
    }

    /**
     * Focus loss pauses playing audio. Regaining focus does not resume it.
     */
    @Override
    public void onFocusLost() {
        if (playState == 1)
            pausePlayback();
    }

    @Override
    public void onFocusDucked() {
    }

    @Override
    public void onFocusLostTransient() {
        if (playState == 1)
            pausePlayback();
    }

    /**
     * Acts only while playing. It keeps the player and animator positions, so startPlayback's
     * paused branch can resume them.
     */
    public void pausePlayback() {
        if (mediaPlayer == null) {
            return;
        } else {
            if (playState == 1) {
                mediaPlayer.pause();
                if (progressAnimator != null) {
                    progressAnimator.pause();//状态的保存（进度和值）
                }

                playState = 2;
                updatePlayButton();
            }
        }
    }

    /**
     * After the backups screen returns, the row is read again. If its string form differs from the
     * held copy, a notice is shown and the screen closes, so stale values are not kept on screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3592) {
            History latest = HistoryRepository.getInstance(this).getHistory(recordId);
            String latestText = latest.toString();
            if (!latestText.equals(history.toString())) {
                ToastUtil.show(getApplicationContext(), getString(R.string.data_modified));
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Taps that ClickGuard reports as too fast are ignored, which stops a double tap from
        // opening two dialogs or toggling playback twice.
        if (!ClickGuard.isFastClick()) {
            if (view.getId() == R.id.record_detail_iv_remark_edit) {
                showRemarkDialog();
            } else if (view.getId() == R.id.record_detail_iv_edit_title) {
                showRenameDialog();
            } else if (view.getId() == R.id.record_detail_iv_play_btn) {
                // The play button toggles: playing pauses, and paused or stopped starts.
                if (playState == 1) {
                    pausePlayback();
                } else
                    startPlayback();
            } else if (view.getId() == R.id.record_detail_iv_mark) {
                addMark();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_record_detail);
        // Views are bound before setupViews reads them.
        bindViews();
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_record_detail, menu);
        MenuItem giftItem = menu.findItem(R.id.record_detail_menu_gift);
        shareMenuItem = menu.findItem(R.id.record_detail_menu_share);
        backupMenuItem = menu.findItem(R.id.menu_backup_restore);
        // The gift item is shown only when promotions allow it, it is not hidden and the user is
        // not VIP.
        if (PromotionPolicy.isGiftEnabled(this) && !AppActions.isGiftHidden() && !AdHelper.isVip(this)) {
            giftItem.setVisible(true);
            View giftLayout = LayoutInflater.from(this).inflate(net.fenvaro.promotionsdk.R.layout.layout_toolbar_gift_item, null);
            giftView = giftLayout.findViewById(net.fenvaro.promotionsdk.R.id.iv_gift_cover);
            AppActions.setupGiftMenuItem(this, giftItem, giftView);
        } else {
            giftItem.setVisible(false);
        }

        updateMenuIcons();
        // The share and backup items use this activity's onMenuItemClick.
        shareMenuItem.setOnMenuItemClickListener(this);
        backupMenuItem.setOnMenuItemClickListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the gift view and the player, if any.
        if (giftView != null) {
            giftView.release();
            giftView = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Without an audio file only the image share screen is opened, after an interstitial. With
        // a file, a dialog offers audio sharing through a content URI or the image share screen.
        if (menuItem.getItemId() == R.id.record_detail_menu_share) {
            if (path == null) {
                Intent shareIntent = new Intent(this, ShareActivity.class);
                shareIntent.putExtra("id", recordId);
                AdHelper.showInterstitial(this, (show) -> launchIntent(shareIntent, show));
            } else {
                ShareDialog dialog = new ShareDialog(this, themeType, new ShareDialog.ShareListener() {
                    private void startIntent(final Intent intent, final boolean isAd) {
                        startActivity(intent);
                    }

                    @Override
                    public void onAudioShare() {
                        shareUri(toShareUri(new File(path)));
                    }

                    @Override
                    public void onPhotoShare() {
                        Intent shareIntent = new Intent(RecordDetailActivity.this, ShareActivity.class);
                        shareIntent.putExtra("id", recordId);
                        AdHelper.showInterstitial(RecordDetailActivity.this, (show) -> startIntent(shareIntent, show));
                    }
                });
                dialog.show();
            }
        } else if (menuItem.getItemId() == R.id.menu_backup_restore) {
            // The backups screen opens after an interstitial. Its result is checked in
            // onActivityResult.
            AdHelper.showInterstitial(this, (show) -> startBackupsActivity(show));
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses playback. When the activity is finishing, the player is also
        // released and audio focus is given up.
        if (playState == 1)
            pausePlayback();
        if (this.isFinishing()) {
            stopPlayback();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the screen on unless the "keep_screen_on" preference is off, and it is on by
        // default.
        boolean isOn = preferences != null && preferences.getBoolean("keep_screen_on", true);
        if (isOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        ThemeUpdater.update(this, themeType, preferences);
    }

    public void shareUri(Uri uri) {
        if (uri != null) {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.STREAM", uri);
            intent.setType("audio/*");
            intent.setFlags(268435456);
            intent.addFlags(1);
            startActivity(Intent.createChooser(intent, getString(R.string.share)));
        }

    }
}
