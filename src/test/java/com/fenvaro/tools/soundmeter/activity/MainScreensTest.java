/*
 * Drives the app's start and main pages end to end under Robolectric, with one RecorderService
 * created per test and registered as the binder that bindService returns. A test opens
 * MainActivity through openMain and taps views through click. It hands the startService intents
 * the pages sent to the service with deliverCommands, and pushes microphone amplitudes through
 * FeedMediaRecorder with feed, which then runs the main looper so the pages show the readings.
 * setUp resets the static state the tests share, such as LevelSmoother's levels,
 * FeedMediaRecorder's queues, preferences and purchases, so every expected decibel figure starts
 * from 40. AppOpenAdLoads keeps the ad unit ids that the app-open ad tests compare.
 */
package com.fenvaro.tools.soundmeter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.android.billingclient.api.PlayBillingStandIn;
import com.android.billingclient.api.Purchase;
import com.fenvaro.tools.soundmeter.R;
import com.fenvaro.tools.soundmeter.fragment.SoundMeterFragment;
import com.fenvaro.tools.soundmeter.fragment.VolumeDialFragment;
import com.fenvaro.tools.soundmeter.models.History;
import com.fenvaro.tools.soundmeter.recordmanager.FeedMediaRecorder;
import com.fenvaro.tools.soundmeter.recordmanager.RecorderService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

import net.fenvaro.android.xmlparser.gift.GiftWithGameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.util.AdHelper;
import app.util.ClickGuard;
import app.util.LevelSmoother;
import app.util.TimeFormatter;
import database.HistoryRepository;
import fenvaro.iab.lib.vip.utils.startup.KuxunVipInitializer;

/**
 * The start and main screens as the program joins them: the guide, the meter page measuring through
 * RecorderService with the test's microphone (FeedMediaRecorder), calibration, marks, saving, the
 * warning, the dB reference, the history, the settings, the themes and the app-open ad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FeedMediaRecorder.class, MainScreensTest.AppOpenAdLoads.class})
public class MainScreensTest {
    /**
     * The app-open ad loads that reach the Mobile Ads stand-in from this test's app, which then answers them.
     */
    @Implements(AppOpenAd.Companion.class)
    public static class AppOpenAdLoads {
        /**
         * Unit ids in the order load was called with the test's application as its context. The
         * list is static, so it outlives each test, and the ad tests clear it before they act.
         */
        static final List<String> UNIT_IDS = new ArrayList<>();
        /**
         * The companion whose load was called; the shadow needs it to forward the call to the
         * companion's own code.
         */
        @RealObject
        private AppOpenAd.Companion real;

        /**
         * Records the unit id only when the caller passes the application itself, so loads made
         * with an activity or another context are not counted. It then runs the companion's own
         * load through the Direct reflector, so the ad request still goes out as it would without
         * the shadow.
         */
        @Implementation
        protected void load(Context context, String adUnitId, AdRequest request, AppOpenAd.AppOpenAdLoadCallback callback) {
            if (context == RuntimeEnvironment.getApplication()) {
                UNIT_IDS.add(adUnitId);
            }
            reflector(Loader.class, real).load(context, adUnitId, request, callback);
        }

        /**
         * A reflector view of AppOpenAd.Companion; its Direct method reaches the original load
         * rather than this shadow's, which would otherwise call itself again.
         */
        @ForType(AppOpenAd.Companion.class)
        interface Loader {
            @Direct
            void load(Context context, String adUnitId, AdRequest request, AppOpenAd.AppOpenAdLoadCallback callback);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    // The default preferences file the pages read and write; the tests seed and check keys such as
    // calibrate_value, theme and warning_db_value here.
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    // Created in setUp and kept for the whole test: its binder is what MainActivity gets on
    // binding, and deliverCommands hands it the pages' start commands.
    private ServiceController<RecorderService> service;
    // Set only by openMain; tearDown closes the activity only when a test opened one.
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        // WorkManager with an executor that runs each task on the calling thread, so work the app
        // enqueues finishes before the test goes on; setDelegate makes this the instance
        // WorkManager hands out.
        Configuration configuration = new Configuration.Builder().setExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
        // Purchases are emptied before the VIP library starts, so a test begins without a purchase
        // unless it adds one.
        PlayBillingStandIn.inAppPurchases.clear();
        new KuxunVipInitializer().create(app);
        prefs.edit().clear().apply();
        // Both the raw and the smoothed level start at 40 dB, and the expected readings below are
        // worked out from this start; the smoothed one is written through reflection.
        LevelSmoother.level = 40;
        ReflectionHelpers.setStaticField(LevelSmoother.class, "smoothedLevel", 40f);
        FeedMediaRecorder.AMPLITUDES.clear();
        FeedMediaRecorder.SEGMENTS.clear();
        // With RECORD_AUDIO granted, the main page can start measuring without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The service is created before any activity, so its binder is already registered for
        // RecorderService's component when the pages bind. The test then reads that same
        // instance's state.
        service = Robolectric.buildService(RecorderService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecorderService.class),
                service.get().onBind(null));
    }

    @After
    public void tearDown() {
        // Tests that only use other activities never set controller.
        if (controller != null) {
            // The activity is closed first, while the service it is bound to still exists.
            controller.pause().stop().destroy();
        }
        service.destroy();
    }

    private MainActivity openMain(Intent intent) {
        // setup takes the activity through create, start and resume until it is visible, and
        // idling afterwards runs the work the pages posted while starting.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        main = controller.get();
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A tap that ClickGuard lets through: Robolectric's clock stands still between taps.
     */
    private static void click(View view) {
        // Putting the last tap 1000 ms before the current clock lets every call through, however
        // many taps a test makes in a row. The looper is then run so the tap's posted work
        // finishes.
        ReflectionHelpers.setStaticField(ClickGuard.class, "lastClickTime", SystemClock.elapsedRealtime() - 1000);
        view.performClick();
        idle();
    }

    private <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Hands the commands the screens sent (startService) to the service.
     */
    private void deliverCommands() {
        // Drains every start intent Robolectric recorded, oldest first. Intents for other services
        // are taken off the queue and dropped, so they are not seen again.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(RecorderService.class.getName())) {
                // Each RecorderService intent goes through onStartCommand with flags 0 and start
                // id 1, on the same service instance, so the service's state carries over between
                // commands.
                service.withIntent(intent).startCommand(0, 1);
            }
        }
    }

    /**
     * The readings of these amplitudes, then the main thread's work on them.
     */
    private static void feed(int amplitude, int readings) throws InterruptedException {
        // Queues the readings on the fed recorder, then runs the main looper so the views show the
        // last reading before the test checks them.
        FeedMediaRecorder.feed(amplitude, readings);
        idle();
    }

    /**
     * With the microphone allowed, the meter page starts measuring once the service is bound.
     */
    private void startMeasuring() {
        // The page sends its start command by itself once resumed with the permission; delivering
        // that command to the service is all that is left.
        deliverCommands();
    }

    @Test
    public void guidePagesLeadToTheMeterPageWithItsBarAndMenu() {
        ActivityController<GuidePageActivity> guide = Robolectric.buildActivity(GuidePageActivity.class).setup();
        TextView title = guide.get().findViewById(R.id.guide_page_tv);
        TextView next = guide.get().findViewById(R.id.guide_page_tv_next);
        // Each tap on next moves the guide one page, and the title is checked against pages two,
        // three and four in that order.
        for (int page : new int[]{R.string.guide_pager_two, R.string.guide_pager_three, R.string.guide_pager_four}) {
            next.performClick();
            idle();
            assertEquals(app.getString(page), title.getText().toString());
        }
        // On the last page the next button shows the start label; its tap finishes the guide and
        // starts MainActivity.
        assertEquals(app.getString(R.string.guide_pager_start), next.getText().toString());
        next.performClick();
        assertTrue(guide.get().isFinishing());
        Intent started = shadowOf(guide.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        guide.destroy();

        // The intent the guide started is reused to open MainActivity, so the main page gets the
        // same extras the guide sent.
        openMain(started);
        assertEquals(app.getString(R.string.app_name), ((Toolbar) view(R.id.main_toolbar)).getTitle().toString());
        assertEquals(View.VISIBLE, view(R.id.dial_iv_start).getVisibility());
        assertTrue(view(R.id.dial_iv_start).isShown());
        assertTrue(view(R.id.main_nav_bar_ll_setting).isShown());
        assertTrue(view(R.id.main_nav_bar_ll_record).isShown());
        assertNotNull(view(R.id.main_menu_camera));
        assertNotNull(view(R.id.main_menu_adjust));
        assertTrue(view(R.id.main_nav_bar_theme01_rl_sound_meter).isShown());

        // a widget's tap brings the meter page back from another page
        click(view(R.id.main_nav_bar_ll_setting));
        // Settings takes the meter page off the screen, so its start button is no longer shown.
        assertFalse(view(R.id.dial_iv_start).isShown());
        // newIntent delivers the extra while the activity stays alive, so the meter page comes
        // back without the activity being created again.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("enter_record_fragment", true));
        idle();
        assertTrue(view(R.id.dial_iv_start).isShown());
    }

    @Test
    public void measuresOnTheDialAndCalibrates() throws Exception {
        openMain(new Intent());
        startMeasuring();
        feed(1000, 3);
        // The test expects serviceState 1 while the pause button shows, 2 once paused and 0 after
        // a save.
        assertEquals(1, RecorderService.serviceState);
        assertEquals(View.VISIBLE, view(R.id.dial_iv_pause).getVisibility());
        // 60 dB from the smoother's 40: 52, 56.8, 58.72
        assertEquals("58.7", text(R.id.dial_tv_volume_current));
        assertEquals("52.0", text(R.id.dial_tv_volume_min));
        assertEquals("58.7", text(R.id.dial_tv_volume_max));
        // The minimum is the first reading (52.0) and the maximum the last (58.7). The average is
        // (52 + 56.8 + 58.72) / 3 = 55.84, shown to one decimal as 55.8.
        assertEquals("55.8", text(R.id.dial_tv_volume_avg));

        // The adjust menu item opens the calibration panel on the meter page.
        click(view(R.id.main_menu_adjust));
        assertEquals(View.VISIBLE, view(R.id.sound_meter_ll_calibrate).getVisibility());
        click(view(R.id.sound_meter_iv_add_calibrate_volume));
        click(view(R.id.sound_meter_iv_add_calibrate_volume));
        // Each add tap raises the stored offset by one, so two taps store 2.
        assertEquals(2, prefs.getInt("calibrate_value", 0));
        // One more reading is needed before the dial and the panel show the offset.
        feed(1000, 1);
        // the dial and the service show the reading with the offset, the panel its parts
        String reading = TimeFormatter.formatDecibel(RecorderService.currentValue);
        assertEquals(reading, text(R.id.dial_tv_volume_current));
        assertEquals(reading + "dB", text(R.id.sound_meter_tv_calibrate_volume));
        assertEquals("(" + TimeFormatter.formatDecibel(RecorderService.currentValue - 2) + "+2)dB",
                text(R.id.sound_meter_tv_calibrate_volume_value));

        // Pause sends the service a command; it is delivered and the looper is run again so the
        // page sees the new state.
        click(view(R.id.dial_iv_pause));
        deliverCommands();
        idle();
        assertEquals(2, RecorderService.serviceState);
        assertEquals(View.VISIBLE, view(R.id.dial_iv_start).getVisibility());
        // Start sends a new command, and a reading must arrive before the page switches back to
        // the pause button.
        click(view(R.id.dial_iv_start));
        deliverCommands();
        feed(1000, 1);
        assertEquals(1, RecorderService.serviceState);
        assertEquals(View.VISIBLE, view(R.id.dial_iv_pause).getVisibility());
    }

    @Test
    public void marksAMomentWithItsNote() throws Exception {
        openMain(new Intent());
        startMeasuring();
        // Eight readings of 60 dB bring the smoothed level from 40 to within a few hundredths of
        // 60, inside the 50 to 60 range the stored mark must show.
        feed(1000, 8);
        click(view(R.id.ll_mark_btn));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_mark_et_mark)).setText("door; shut, hard");
        click(dialog.findViewById(R.id.dialog_mark_tv_ok));
        // The stored entry is a number from 10 to 19, a level from 50 to 60, and the note, closed
        // by a semicolon. The note's ASCII semicolon and comma are turned into full-width ones, so
        // they cannot split fields or entries.
        assertTrue(prefs.getString("mark_information", "").matches("1\\d,(5\\d|60),door； shut， hard;"));
        // The mark button is disabled right after a mark is saved.
        assertFalse(view(R.id.ll_mark_btn).isEnabled());

        click(view(R.id.iv_show_mark_list));
        RecyclerView list = view(R.id.sound_meter_mark_recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The list holds the one mark just saved.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void savesUnderANameWithItsAudioFile() throws Exception {
        openMain(new Intent());
        // The bytes the fed recorder gives as its recorded segment; the saved audio file must
        // contain exactly these.
        FeedMediaRecorder.SEGMENTS.add("#!AMR\nwalk".getBytes());
        startMeasuring();
        feed(1000, 3);
        // Counting first makes the check independent of records stored before this test.
        int before = HistoryRepository.getInstance(app).getAll().size();
        click(view(R.id.dial_iv_save));
        // The save button sends the service a command, which is delivered before the dialogs are
        // answered.
        deliverCommands();
        // the first save asks whether to keep the audio
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_tv_ok));
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.dialog_name_et_name)).setText("evening");
        click(name.findViewById(R.id.dialog_name_tv_ok));
        deliverCommands();
        // The record appears only after real time has passed, so the test polls up to 100 times at
        // 20 ms, about 2 s, until the repository holds one more record.
        for (int i = 0; i < 100 && HistoryRepository.getInstance(app).getAll().size() == before; i++) {
            Thread.sleep(20);
        }
        // A further 100 ms and a looper run let the page show its toast and reset its buttons once
        // the record is stored.
        Thread.sleep(100);
        idle();

        List<History> all = HistoryRepository.getInstance(app).getAll();
        assertEquals(before + 1, all.size());
        // getAll lists the newest record first, so index 0 is the one just saved.
        History saved = all.get(0);
        assertEquals("evening", saved.getTitle());
        // The audio file is named after the title, with the .amr extension.
        assertTrue(saved.getPath().endsWith("evening.amr"));
        assertEquals("#!AMR\nwalk", new String(java.nio.file.Files.readAllBytes(new File(saved.getPath()).toPath())));
        assertEquals(app.getString(R.string.save_successful_to_history), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.dial_iv_start).getVisibility());
        assertEquals(0, RecorderService.serviceState);
    }

    @Test
    public void warnsOverTheThresholdByVibrationSoundAndIndicator() throws Exception {
        prefs.edit().putInt("warning_db_value", 55).putInt("hint_mode", 27).apply();
        openMain(new Intent());
        // The meter page is the main activity's first fragment and the dial is the first fragment
        // of its child manager; the test reaches the dial for its SoundPool.
        SoundMeterFragment meter = (SoundMeterFragment) main.getSupportFragmentManager().getFragments().get(0);
        VolumeDialFragment dial = (VolumeDialFragment) meter.getChildFragmentManager().getFragments().get(0);
        // Marks the alert sound as loaded, as a finished load would, so the dial can play it.
        shadowOf(dial.soundPool).notifyResourceLoaded(R.raw.alert_sound, true);
        startMeasuring();
        feed(1000, 1);
        // The first 60 dB reading smooths to 52, which is below 55, so no warning shows.
        assertEquals(View.INVISIBLE, view(R.id.sound_meter_ll_warning).getVisibility());
        feed(1000, 1);
        // The second reading smooths to 56.8, which is above 55: the indicator shows, the device
        // vibrates and the alert sound plays.
        assertEquals(View.VISIBLE, view(R.id.sound_meter_ll_warning).getVisibility());
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        assertTrue(shadowOf(dial.soundPool).wasResourcePlayed(R.raw.alert_sound));
    }

    @Test
    public void theDbReferenceHighlightsTheCurrentLevel() throws Exception {
        openMain(new Intent());
        startMeasuring();
        feed(1000, 3);
        // tapping the meter button on the meter page opens the reference at the reading's band
        click(view(R.id.main_nav_bar_theme01_rl_sound_meter));
        Dialog intro = ShadowDialog.getLatestDialog();
        assertTrue(intro.isShowing());
        // 58.7 dB puts the highlight on row four alone, so row five has no background.
        assertNotNull(intro.findViewById(R.id.db_intro_ll_four).getBackground());
        assertEquals(null, intro.findViewById(R.id.db_intro_ll_five).getBackground());
        feed(31623, 1);
        // 90 dB after 58.7: smoothed to 77.5, boosted into the 80s
        assertEquals(82, (int) RecorderService.currentValue);
        // The open dialog moves its highlight with each new reading: row seven gets the background
        // and row four loses it.
        assertNotNull(intro.findViewById(R.id.db_intro_ll_seven).getBackground());
        assertEquals(null, intro.findViewById(R.id.db_intro_ll_four).getBackground());
    }

    // Stores a record without an audio path. Its 65-second duration is what the list shows as
    // 01:05.
    private static History record(String title, String remark) {
        History history = new History();
        history.setTitle(title);
        history.setRemark(remark);
        history.setStartTime("2024-01-05 14:30:12");
        history.setDuration(65);
        history.setMinValue(40);
        history.setAvgValue(50);
        history.setMaxValue(60);
        HistoryRepository.getInstance(RuntimeEnvironment.getApplication()).insert(history);
        return history;
    }

    @Test
    public void historyListsRecordsNewestFirstSearchesAndOpensARecord() {
        record("Kitchen", null);
        record("Street", "rush hour traffic");
        // getAll lists newest first, so this is the id of Street, which was inserted last.
        int newest = HistoryRepository.getInstance(app).getAll().get(0).getId();
        openMain(new Intent());
        click(view(R.id.main_nav_bar_ll_record));
        assertEquals(app.getString(R.string.history), ((Toolbar) view(R.id.main_toolbar)).getTitle().toString());
        RecyclerView list = view(R.id.record_recycler_view);
        // A fixed measure and layout make the RecyclerView create the rows that getChildAt reads;
        // before this the list has no children.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        int all = HistoryRepository.getInstance(app).getAll().size();
        // The list shows every stored record, not only the two added here.
        assertEquals(all, list.getAdapter().getItemCount());
        assertEquals("Street", ((TextView) list.getChildAt(0).findViewById(R.id.item_record_tv_title)).getText().toString());
        assertEquals("01:05", ((TextView) list.getChildAt(0).findViewById(R.id.item_record_tv_duration)).getText().toString());

        click(view(R.id.main_menu_search));
        assertEquals(View.VISIBLE, view(R.id.history_ll_search).getVisibility());
        ((EditText) view(R.id.history_et_search)).setText(" TRAFFIC ");
        idle();
        // The search trims spaces, ignores case and matches the remark as well as the title, so it
        // finds the one record, Street, whose remark holds traffic.
        assertEquals(1, list.getAdapter().getItemCount());
        ((EditText) view(R.id.history_et_search)).setText("no such record");
        idle();
        // With no match the search-empty text shows, and the no-data text stays gone because
        // records exist.
        assertEquals(View.VISIBLE, view(R.id.record_tv_search_empty).getVisibility());
        assertEquals(View.GONE, view(R.id.record_tv_data_empty).getVisibility());
        assertEquals(app.getColor(R.color.record_theme_01_no_record_text),
                ((TextView) view(R.id.record_tv_search_empty)).getCurrentTextColor());
        click(view(R.id.history_iv_quit_search));
        // Quitting the search brings back the full list.
        assertEquals(all, list.getAdapter().getItemCount());

        // The list is laid out again after the adapter changed, so child 0 is the newest row once
        // more.
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        idle();
        Intent detail = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RecordDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The row opens the detail page for a result, with the newest record's id as the id extra.
        assertEquals(newest, detail.getIntExtra("id", 0));
    }

    private void toggle(int row, int switchId, String key, boolean before) {
        // The default given to getBoolean is the expected start value, so an unset key counts as
        // already holding it.
        assertEquals(before, prefs.getBoolean(key, before));
        click(view(row));
        // One tap on the row flips both the stored value and the row's switch.
        assertEquals(!before, prefs.getBoolean(key, before));
        assertEquals(!before, ((SwitchCompat) view(switchId)).isChecked());
    }

    @Test
    public void settingsRowsWriteTheirPreferences() {
        openMain(new Intent());
        click(view(R.id.main_nav_bar_ll_setting));
        assertEquals(app.getString(R.string.setting), ((Toolbar) view(R.id.main_toolbar)).getTitle().toString());
        toggle(R.id.setting_ll_save_audio_file, R.id.setting_switch_save_audio_file, "save_audio_file", false);
        toggle(R.id.setting_ll_keep_screen_on, R.id.setting_switch_keep_screen_on, "keep_screen_on", true);
        toggle(R.id.setting_ll_view_records_after_saving, R.id.setting_switch_view_records_after_saving,
                "isViewRecordsAfterSaving", false);
        toggle(R.id.setting_ll_db_warning, R.id.setting_switch_db_warning, "db_warning", true);
        // Switching db_warning off hides the threshold row, and a second tap on the row shows it
        // again.
        assertEquals(View.GONE, view(R.id.setting_ll_warning_db_value).getVisibility());
        click(view(R.id.setting_ll_db_warning));
        assertEquals(View.VISIBLE, view(R.id.setting_ll_warning_db_value).getVisibility());

        click(view(R.id.setting_ll_format));
        Dialog format = ShadowDialog.getLatestDialog();
        ((android.widget.RadioButton) format.findViewById(R.id.rb_mp3)).setChecked(true);
        click(format.findViewById(R.id.tv_ok));
        // The format dialog writes mp3 when ok is tapped, and the settings row shows the new
        // format.
        assertEquals("mp3", prefs.getString("record_format", "amr"));
        assertEquals("mp3", text(R.id.setting_tv_format_show));

        // keep screen on was turned off: the page lets the screen sleep once resumed
        controller.pause().resume();
        // The keep-screen-on bit is masked out of the window's flags; 0 means the window no longer
        // holds the screen on.
        assertEquals(0, main.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void aThemeChosenOnItsPageReachesTheMainPage() {
        openMain(new Intent());
        click(view(R.id.main_nav_bar_ll_setting));
        click(view(R.id.setting_ll_theme));
        // Robolectric only records started activities, so the test opens ThemeActivity itself from
        // the recorded intent.
        Intent themes = shadowOf(main).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), themes.getComponent().getClassName());

        ActivityController<ThemeActivity> themePage = Robolectric.buildActivity(ThemeActivity.class, themes).setup();
        ThemeActivity page = themePage.get();
        // With no theme stored, the page marks theme one as selected.
        assertEquals(View.VISIBLE, page.findViewById(R.id.theme_iv_selected_theme_one).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.theme_iv_selected_theme_three).getVisibility());
        // Choosing theme three stores 3 and finishes the page, which starts the main page again.
        click(page.findViewById(R.id.theme_tv_theme_three));
        assertTrue(page.isFinishing());
        assertEquals(3, prefs.getInt("theme", 1));
        themePage.destroy();

        // The intent ThemeActivity started reaches the open main activity through newIntent; after
        // a pause and resume, theme three's bar shows.
        controller.newIntent(shadowOf(page).getNextStartedActivity());
        controller.pause().resume();
        idle();
        // Theme three shows its own meter button in place of theme one's, and the meter page stays
        // on screen.
        assertEquals(View.VISIBLE, view(R.id.main_nav_bar_theme03_rl_sound_meter).getVisibility());
        assertEquals(View.GONE, view(R.id.main_nav_bar_theme01_rl_sound_meter).getVisibility());
        assertTrue(view(R.id.dial_iv_start).isShown());
        assertEquals(app.getString(R.string.theme_three), text(R.id.setting_tv_theme_show));
    }

    // Native graphics make the Canvas really draw into the Bitmap, so the icon's pixels can be
    // compared with the bar's color.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onTheWhiteThemeTheBackShowsAndAChangedDialKeepsItsGift() {
        prefs.edit().putInt("theme", 2).apply();
        openMain(new Intent());
        click(view(R.id.main_nav_bar_ll_setting));
        click(view(R.id.setting_ll_theme));
        ActivityController<ThemeActivity> themePage =
                Robolectric.buildActivity(ThemeActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ThemeActivity page = themePage.get();
        Toolbar bar = page.findViewById(R.id.theme_toolbar);
        Drawable back = bar.getNavigationIcon();
        // A bitmap of the icon's intrinsic size; the icon is drawn into it and its center pixel is
        // read.
        Bitmap icon = Bitmap.createBitmap(back.getIntrinsicWidth(), back.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        back.setBounds(0, 0, icon.getWidth(), icon.getHeight());
        back.draw(new Canvas(icon));
        // The icon's center pixel must differ from the toolbar's background color, so the back
        // arrow shows against the bar.
        assertNotEquals(((ColorDrawable) bar.getBackground()).getColor(), icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));

        click(page.findViewById(R.id.theme_tv_theme_default));
        themePage.destroy();
        controller.newIntent(shadowOf(page).getNextStartedActivity());
        controller.pause().resume();
        idle();
        // After going back to the default theme, the changed dial still shows its gift view, and
        // tapping it opens GiftWithGameActivity.
        assertTrue(view(R.id.dial_gift_switch_view).isShown());
        click(view(R.id.dial_gift_switch_view));
        assertEquals(GiftWithGameActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Robolectric runs no androidx.startup provider, so the process lifecycle moves here as Android moves it when
     * the app goes to the background and comes back.
     */
    private static void returnToTheApp() {
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // The stop comes first, so the start that follows is a return rather than a first start;
        // 100 ms of clock then run the work posted for it, including the ad loads AppOpenAdLoads
        // records.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void returningToTheAppLoadsTheAppOpenAdWithItsUnitIds() {
        openMain(new Intent());
        // Cleared after the main page opens, so only the loads caused by the return are counted.
        AppOpenAdLoads.UNIT_IDS.clear();
        returnToTheApp();
        // List.equals compares order, so the three unit ids must be loaded in exactly this
        // sequence.
        assertEquals(List.of(app.getString(R.string.ads_4629_8318), app.getString(R.string.ads_4629_8320),
                app.getString(R.string.ads_4629_8319)), AppOpenAdLoads.UNIT_IDS);
    }

    @Test
    public void aVipUserLoadsNoAppOpenAd() throws InterruptedException {
        // A lifetime purchase in the PURCHASED state, added before any page opens, so the VIP
        // library finds it when it reads purchases.
        PlayBillingStandIn.inAppPurchases.add(new Purchase(List.of(app.getString(
                fenvaro.iab.lib.vip.R.string.kuxun_iab_vip_product_id_lifetime_normal)), "token", "GPA.1",
                Purchase.PurchaseState.PURCHASED, true, null));
        AppOpenAdLoads.UNIT_IDS.clear();
        ActivityController<GuidePageActivity> guide = Robolectric.buildActivity(GuidePageActivity.class).setup();
        // Runs the looper and sleeps 10 ms up to 500 times, about 5 s, until AdHelper reports a
        // VIP user.
        for (int i = 0; i < 500 && !AdHelper.isVip(app); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(AdHelper.isVip(app));
        openMain(new Intent());
        guide.destroy();
        returnToTheApp();
        // With the VIP purchase, the return to the app loads no app-open ad.
        assertEquals(List.of(), AppOpenAdLoads.UNIT_IDS);
    }
}
