/*
 * Opens the history's record pages with Robolectric and checks what they show and store: the
 * detail page's stats, renaming, remark, playback, waveform and marks; the delete page's
 * preselected and searched rows with their Drive copies; and the share page. record writes a small
 * audio file and inserts a History whose title ends in System.nanoTime, so each test finds its own
 * rows among those already stored. Every page opened through start is kept in pages and destroyed
 * after the test. advance moves the clock in 16 ms frames, and waitFor mixes such frames with real
 * sleeps for work that finishes away from the test thread.
 */
package com.fenvaro.tools.soundmeter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.fenvaro.tools.soundmeter.R;
import com.fenvaro.tools.soundmeter.backup.FakeDrive;
import com.fenvaro.tools.soundmeter.backup.repository.BackupRepository;
import com.fenvaro.tools.soundmeter.models.History;
import com.fenvaro.tools.soundmeter.recordmanager.RecorderService;
import com.fenvaro.tools.soundmeter.view.MyHorizontalScrollView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.drive.DriveRepository;
import app.util.ClickGuard;
import app.util.RecordFileHelper;
import database.HistoryRepository;
import fenvaro.iab.lib.vip.utils.startup.KuxunVipInitializer;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import signin.GoogleSignIn;

/**
 * The record pages as the history list, the meter and the main menu open them: the detail page (extra "id", the
 * record's id), the delete page (extras of RecordFragment and MainActivity) and the share page.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordScreensTest {
    /**
     * The folder name for this device: drive.find looks a copy up under SoundMeter_Backup, this
     * name and Audio.
     */
    private static final String DEVICE = Build.MANUFACTURER + " " + Build.MODEL;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Answers the Drive requests of this test, with the same token signedInRepository gives the
     * account.
     */
    private final FakeDrive drive = new FakeDrive("token");
    /**
     * Every activity opened through start, so closePages can destroy them all.
     */
    private final List<ActivityController<? extends Activity>> pages = new ArrayList<>();

    @Before
    public void startTheVipLibrary() {
        // The same inline WorkManager as in MainScreensTest: queued work runs on the thread that
        // enqueues it.
        Configuration configuration = new Configuration.Builder().setExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
        new KuxunVipInitializer().create(app);
        // FileProvider keeps the folders of the first test that shared a file; each test has folders of its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** The VIP library refreshes purchases when the first page of the app is created: no page is left open. */
    @After
    public void closePages() {
        // Destroys each page in the order it was opened.
        pages.forEach(ActivityController::destroy);
    }

    @Test
    public void showsTheStatsRenamesAndEditsTheRemark() throws Exception {
        // A record whose title the rename will try to take.
        History taken = record("Taken " + System.nanoTime(), null);
        History record = record("Street " + System.nanoTime(), null);
        // record stores a minimum of 40.5, a maximum of 70 and 65 s, which show as 40.5, 70.0 and
        // 01:05.
        RecordDetailActivity page = open(record);
        assertEquals(record.getTitle(), text(page, R.id.record_detail_tv_title));
        assertEquals("40.5", text(page, R.id.record_detail_tv_min));
        assertEquals("70.0", text(page, R.id.record_detail_tv_max));
        assertEquals("01:05", text(page, R.id.record_detail_tv_duration));
        assertEquals("2024-05-01 10:00", text(page, R.id.record_detail_tv_start_time));
        assertEquals("first", text(page, R.id.record_detail_tv_remark));

        click(page.findViewById(R.id.record_detail_iv_edit_title));
        Dialog rename = ShadowDialog.getLatestDialog();
        // Renaming to a name another record holds shows the repeat toast and leaves the dialog
        // open.
        confirm(rename, R.id.dialog_name_et_name, R.id.dialog_name_tv_ok, taken.getTitle());
        assertEquals(app.getString(R.string.repeat), ShadowToast.getTextOfLatestToast());
        assertTrue(rename.isShowing());
        // A trailing space does not make the taken name new: the record keeps its name and file, the other its file.
        confirm(rename, R.id.dialog_name_et_name, R.id.dialog_name_tv_ok, taken.getTitle() + " ");
        assertTrue(rename.isShowing());
        assertEquals(record.getTitle(), HistoryRepository.getInstance(app).getHistory(record.getId()).getTitle());
        assertTrue(new File(record.getPath()).isFile() && new File(taken.getPath()).isFile());
        // A new name renames the file too: the path ends in the new title with .amr, the old file
        // is gone, and the page's result is RESULT_OK.
        confirm(rename, R.id.dialog_name_et_name, R.id.dialog_name_tv_ok, record.getTitle() + " renamed");
        History renamed = HistoryRepository.getInstance(app).getHistory(record.getId());
        assertEquals(record.getTitle() + " renamed", renamed.getTitle());
        assertEquals(renamed.getTitle(), text(page, R.id.record_detail_tv_title));
        assertTrue(renamed.getPath().endsWith(renamed.getTitle() + ".amr") && new File(renamed.getPath()).isFile());
        assertFalse(new File(record.getPath()).exists());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        click(page.findViewById(R.id.record_detail_iv_remark_edit));
        // The remark is edited through the same name-dialog fields, and the database and the page
        // show it at once.
        confirm(ShadowDialog.getLatestDialog(), R.id.dialog_name_et_name, R.id.dialog_name_tv_ok, "Rush hour");
        assertEquals("Rush hour", HistoryRepository.getInstance(app).getHistory(record.getId()).getRemark());
        assertEquals("Rush hour", text(page, R.id.record_detail_tv_remark));
    }

    @Test
    public void playsTheAudioWithItsWaveformAndMarks() throws Exception {
        // One level each 200 ms over 5 s: the loudest at 0.4 s, the quietest at 4.6 s.
        StringBuilder levels = new StringBuilder();
        // Builds a semicolon-ended list of 25 levels, in which two entries differ from 50.
        for (int i = 0; i < 25; i++) {
            levels.append(i == 2 ? 80 : i == 23 ? 30 : 50).append(';');
        }
        History record = record("Waveform " + System.nanoTime(), levels.toString());
        DataSource audio = DataSource.toDataSource(record.getPath());
        // The media player reports a 5000 ms duration with no preparation delay, and the retriever
        // gives the same duration as a string.
        ShadowMediaPlayer.addMediaInfo(audio, new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaMetadataRetriever.addMetadata(audio, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        // With the Choreographer paused, frames run only as the looper clock moves, so advance
        // decides when the seek bar updates.
        ShadowChoreographer.setPaused(true);
        RecordDetailActivity page = open(record);
        waitFor(() -> page.findViewById(R.id.record_detail_rl_play_draw_view).getVisibility() == View.VISIBLE);
        // On opening, the page stores the loudest and the quietest moment as marks. The first
        // field is the time in tenths of a second (0.4 s gives 4, 4.6 s gives 46), then the level,
        // an empty note, and 2 for the loudest or 1 for the quietest.
        assertEquals("4,80,,2;46,30,,1;", HistoryRepository.getInstance(app).getHistory(record.getId()).getMark());
        // Before playback, the current level is the first entry, 50.
        assertEquals("50dB", text(page, R.id.record_detail_tv_current_db));

        SeekBar seekBar = page.findViewById(R.id.record_detail_sb_play);
        // The seek bar runs in milliseconds up to the 5000 ms duration.
        assertEquals(5000, seekBar.getMax());
        click(page.findViewById(R.id.record_detail_iv_play_btn));
        // 1100 ms runs as 69 frames of 16 ms, 1104 ms of clock, so at least one second has played
        // and the start time shows 00:01.
        advance(1100);
        assertTrue(seekBar.getProgress() >= 1000);
        assertEquals("00:01", text(page, R.id.record_detail_tv_play_start_time));
        click(page.findViewById(R.id.record_detail_iv_play_btn));
        // Once paused, the progress must not move over the next 500 ms.
        int paused = seekBar.getProgress();
        advance(500);
        assertEquals(paused, seekBar.getProgress());

        // A mark at the paused position (about 2 s: the tap comes a second later), with a note; then the note of the
        // loudest mark is edited.
        click(page.findViewById(R.id.record_detail_iv_mark));
        confirm(ShadowDialog.getLatestDialog(), R.id.dialog_mark_et_mark, R.id.dialog_mark_tv_ok, "horn");
        String marks = HistoryRepository.getInstance(app).getHistory(record.getId()).getMark();
        // Marks are kept in time order, so the new one, at 20 to 29 tenths with level 50, the note
        // and 0, sits between the two marks added on opening.
        assertTrue(marks, marks.matches("4,80,,2;2\\d,50,horn,0;46,30,,1;"));
        RecyclerView list = page.findViewById(R.id.record_detail_mark_recycle_view);
        idle();
        // Row 0 is the earliest mark, the loudest one at 0.4 s.
        click(list.getChildAt(0).findViewById(R.id.item_mark_iv_edit));
        confirm(ShadowDialog.getLatestDialog(), R.id.dialog_mark_et_mark, R.id.dialog_mark_tv_ok, "siren");
        assertTrue(HistoryRepository.getInstance(app).getHistory(record.getId()).getMark().startsWith("4,80,siren,2;"));

        // Separators typed in a note keep the fields in place: the page opens again with all three marks.
        click(list.getChildAt(0).findViewById(R.id.item_mark_iv_edit));
        confirm(ShadowDialog.getLatestDialog(), R.id.dialog_mark_et_mark, R.id.dialog_mark_tv_ok, "siren; near, loud");
        // As on the meter page, the note's semicolon and comma are stored in full-width form, so
        // the entry keeps its four fields.
        assertTrue(HistoryRepository.getInstance(app).getHistory(record.getId()).getMark().startsWith("4,80,siren； near， loud,2;"));
        // Opening the page again parses the stored string; three rows show that no note split an
        // entry.
        RecordDetailActivity again = open(record);
        waitFor(() -> again.findViewById(R.id.record_detail_rl_play_draw_view).getVisibility() == View.VISIBLE);
        assertEquals(3, ((RecyclerView) again.findViewById(R.id.record_detail_mark_recycle_view)).getAdapter().getItemCount());
    }

    @Test
    public void theWaveformsFlingIsIdleOnlyOnceItStops() {
        // A 100 px wide view holding 1000 px of content, measured and laid out by hand so it can
        // scroll.
        MyHorizontalScrollView waveform = new MyHorizontalScrollView(app);
        View content = new View(app);
        content.setMinimumWidth(1000);
        waveform.addView(content, new FrameLayout.LayoutParams(1000, 100));
        waveform.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        waveform.layout(0, 0, 100, 100);
        List<MyHorizontalScrollView.ScrollType> states = new ArrayList<>();
        waveform.setOnScrollListener(new MyHorizontalScrollView.ScrollListener() {
            @Override
            public void onScrolled(int l, int t, int oldl, int oldt) {
            }

            @Override
            public void onTouchDown() {
            }

            @Override
            public void onScrollStateChanged(MyHorizontalScrollView.ScrollType scrollType) {
                states.add(scrollType);
            }
        });
        // The finger lifts; the fling moves the view at its next frames.
        waveform.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0));
        idle();
        // The position changes after the finger has lifted, as a fling would move it.
        waveform.scrollTo(300, 0);
        // 50 ms runs as four frames, 64 ms of clock, and the view must not report IDLE yet.
        advance(50);
        assertFalse(states.toString(), states.contains(MyHorizontalScrollView.ScrollType.IDLE));
        // Thirteen more frames, 208 ms of clock with no movement, and the last state reported is
        // IDLE.
        advance(200);
        assertEquals(MyHorizontalScrollView.ScrollType.IDLE, states.get(states.size() - 1));
    }

    @Test
    public void aLongRecordShowsItsPlayer() throws Exception {
        // 200,000 levels (11 hours): the page's views are attached while they are read.
        History record = record("Long " + System.nanoTime(), "50;".repeat(200_000));
        RecordDetailActivity page = open(record);
        waitFor(() -> page.findViewById(R.id.record_detail_rl_play_draw_view).getVisibility() == View.VISIBLE);
        assertEquals("50dB", text(page, R.id.record_detail_tv_current_db));
    }

    @Test
    public void deletesTheSearchedAndPreselectedRecordsWithTheirCloudCopies() throws Exception {
        // Two records share the keyword and the third does not, so the search keeps two rows.
        String keyword = "Park " + System.nanoTime();
        History first = record(keyword + " a", null);
        History second = record(keyword + " b", null);
        History other = record("Other " + System.nanoTime(), null);
        BackupRepository repository = signedInRepository();
        // Backs up only the two keyword records; the progress and finish callbacks do nothing.
        repository.backup(0L, List.of(first, second), (message, current, total) -> Unit.INSTANCE, () -> Unit.INSTANCE);
        assertNotNull(drive.find("SoundMeter_Backup", DEVICE, "Audio", first.getTitle()));

        // The history list's long press: the row's place in the searched list (newest first) and its scroll place.
        Intent intent = new Intent(app, RecordDeleteActivity.class).putExtra("id", 1).putExtra("has_selected_id", true)
                .putExtra("jump_to_selected_item_position", new int[]{0, 0}).putExtra("search_keyword", keyword);
        // With the newest record at row 0, the id extra 1 points at first, the older keyword
        // record, in row 1.
        RecordDeleteActivity page = start(RecordDeleteActivity.class, intent);
        RecyclerView list = page.findViewById(R.id.record_delete_recycle_view);
        // The rows appear only after the page has loaded and filtered the records, so the test
        // waits for both.
        waitFor(() -> list.getChildCount() == 2);
        Toolbar toolbar = page.findViewById(R.id.record_delete_toolbar);
        // The title counts the selected rows in brackets.
        assertEquals(app.getString(R.string.select) + "(1)", toolbar.getTitle().toString());
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.item_record_delete_cb)).isChecked());
        toolbar.getMenu().performIdentifierAction(R.id.record_delete_menu_select_all, 0);
        assertEquals(app.getString(R.string.select) + "(2)", toolbar.getTitle().toString());

        click(page.findViewById(R.id.record_delete_iv_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_tv_ok).performClick();
        // The page finishes once the deletion is done, which takes real time, so the test waits
        // for it.
        waitFor(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // Each deleted record loses its row, its audio file and its Drive copy, while the other
        // record stays.
        for (History deleted : List.of(first, second)) {
            assertNull(HistoryRepository.getInstance(app).getHistory(deleted.getId()));
            assertFalse(new File(deleted.getPath()).exists());
            assertNull(drive.find("SoundMeter_Backup", DEVICE, "Audio", deleted.getTitle()));
        }
        assertNotNull(HistoryRepository.getInstance(app).getHistory(other.getId()));
    }

    @Test
    public void aLongPressAfterALowerCaseSearchTicksThatRecordAndDeletesOnlyIt() throws Exception {
        // Both titles hold this token, in different case and position, so the lower-case search
        // must match both.
        String token = String.valueOf(System.nanoTime());
        History bench = record("Park" + token + " bench", null);
        History dog = record("Dog park" + token, null);
        // The main page binds the meter's service (see MainScreensTest).
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecorderService.class),
                Robolectric.buildService(RecorderService.class).create().get().onBind(null));
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        click(main.findViewById(R.id.main_nav_bar_ll_record));
        click(main.findViewById(R.id.main_menu_search));
        ((EditText) main.findViewById(R.id.history_et_search)).setText("park" + token);
        idle();
        RecyclerView history = main.findViewById(R.id.record_recycler_view);
        // Measure and layout make the list build the rows getChildAt reads.
        history.measure(0, 0);
        history.layout(0, 0, 1000, 2000);
        // Newest first: the dog park, then the bench, which is long-pressed.
        assertEquals(bench.getTitle(), ((TextView) history.getChildAt(1).findViewById(R.id.item_record_tv_title)).getText().toString());
        // The long press opens the delete page for a result, and the test opens that page from the
        // recorded intent.
        history.getChildAt(1).performLongClick();
        idle();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RecordDeleteActivity.class.getName(), intent.getComponent().getClassName());

        RecordDeleteActivity page = start(RecordDeleteActivity.class, intent);
        RecyclerView list = page.findViewById(R.id.record_delete_recycle_view);
        waitFor(() -> list.getChildCount() == 2);
        // The delete page lists the same two rows in the same order and ticks only the pressed
        // one.
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.item_record_delete_cb)).isChecked());
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.item_record_delete_cb)).isChecked());
        click(page.findViewById(R.id.record_delete_iv_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_tv_ok).performClick();
        waitFor(page::isFinishing);
        assertNull(HistoryRepository.getInstance(app).getHistory(bench.getId()));
        assertNotNull(HistoryRepository.getInstance(app).getHistory(dog.getId()));
    }

    @Test
    public void aSignedOutDeleteKeepsTheCloudCopy() throws Exception {
        History record = record("Kept " + System.nanoTime(), null);
        BackupRepository repository = signedInRepository();
        repository.backup(0L, List.of(record), (message, current, total) -> Unit.INSTANCE, () -> Unit.INSTANCE);
        // runBlocking calls the suspending signOut with the continuation it creates, so the
        // sign-out is complete before the delete.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> repository.signOut(continuation));

        // The main menu's delete: nothing preselected, the whole history; the newest row is tapped.
        Intent intent = new Intent(app, RecordDeleteActivity.class).putExtra("id", 0).putExtra("has_selected_id", false);
        RecordDeleteActivity page = start(RecordDeleteActivity.class, intent);
        RecyclerView list = page.findViewById(R.id.record_delete_recycle_view);
        waitFor(() -> list.getChildCount() > 0);
        // Delete stays disabled until a row is ticked.
        assertFalse(page.findViewById(R.id.record_delete_iv_delete).isEnabled());
        // A plain tap on a row ticks it.
        list.getChildAt(0).performClick();
        click(page.findViewById(R.id.record_delete_iv_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_tv_ok).performClick();
        waitFor(page::isFinishing);
        assertNull(HistoryRepository.getInstance(app).getHistory(record.getId()));
        // When signed out, the deletion leaves the Drive copy in place.
        assertNotNull(drive.find("SoundMeter_Backup", DEVICE, "Audio", record.getTitle()));
    }

    @Test
    public void sharesTheRecordAsAnImageCard() {
        // Inserted without an audio file; the card uses the title, the marks and the remark.
        History record = new History();
        record.setTitle("Card " + System.nanoTime());
        record.setMark("4,80,,2;46,30,siren,1;");
        record.setRemark("Rush hour");
        HistoryRepository.getInstance(app).insert(record);
        // getAll lists newest first, so index 0 is the record just inserted, now with its id.
        record = HistoryRepository.getInstance(app).getAll().get(0);
        // An app on the device that takes images.
        ResolveInfo receiver = new ResolveInfo();
        receiver.activityInfo = new ActivityInfo();
        receiver.activityInfo.packageName = "com.example.messages";
        receiver.activityInfo.name = "com.example.messages.Send";
        receiver.activityInfo.applicationInfo = new ApplicationInfo();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), receiver);

        Intent intent = new Intent(app, ShareActivity.class).putExtra("id", record.getId());
        ShareActivity page = start(ShareActivity.class, intent);
        assertEquals(record.getTitle(), text(page, R.id.share_tv_title));
        assertEquals("Rush hour", text(page, R.id.share_tv_remark));
        // The mark string holds two entries, so the list has two rows.
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.share_recycle_view_mark_list)).getAdapter().getItemCount());
        ((Toolbar) page.findViewById(R.id.share_toolbar)).getMenu().performIdentifierAction(R.id.share_menu_data, 0);
        // The started intent is a chooser, and the share itself is its EXTRA_INTENT.
        Intent shared = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", shared.getType());
        Uri image = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName() + ".fileprovider", image.getAuthority());
        // The card is shared as a WebP file through the app's FileProvider.
        assertTrue(image.getPath().endsWith(".webp"));
    }

    @Test
    public void sharesTheAudioOrTheDetailsFromTheDetailPage() throws Exception {
        History record = record("Shared " + System.nanoTime(), null);
        RecordDetailActivity page = open(record);
        Toolbar toolbar = page.findViewById(R.id.record_detail_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.record_detail_menu_share, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_audio_share).performClick();
        Intent shared = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("audio/*", shared.getType());
        Uri audio = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName() + ".fileprovider", audio.getAuthority());
        assertTrue(audio.getPath().endsWith(record.getTitle() + ".amr"));

        toolbar.getMenu().performIdentifierAction(R.id.record_detail_menu_share, 0);
        // The photo choice opens ShareActivity for the same record id.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo_share).performClick();
        Intent details = shadowOf(page).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(record.getId(), details.getIntExtra("id", 0));
    }

    /** Signed in to Drive with an account of the device; Drive is FakeDrive (see CloudBackupTest). */
    private BackupRepository signedInRepository() throws Exception {
        // Clears the singleton through reflection, so getInstance builds a repository wired to
        // this test's drive.
        Field instance = BackupRepository.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BackupRepository repository = BackupRepository.getInstance(app);
        ((DriveRepository) repository.getCloudProvider()).getBuilder().setTransport(drive);
        Account account = new Account("user@example.com", "com.google");
        // Adds the account and gives it the token for the drive.file scope.
        AccountManager.get(app).addAccountExplicitly(account, null, null);
        AccountManager.get(app).setAuthToken(account, "oauth2:https://www.googleapis.com/auth/drive.file", "token");
        // GoogleSignIn answers with this account.
        GoogleSignIn.INSTANCE.answer(app, account);
        // signIn needs an activity; a plain one is opened through start, so it is destroyed after
        // the test.
        Activity activity = start(Activity.class, new Intent());
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> repository.signIn(activity, continuation));
        assertTrue(repository.isLoggedIn());
        return repository;
    }

    private History record(String title, String levels) throws Exception {
        // The path comes from RecordFileHelper with false and .amr, and three bytes are written so
        // the file exists for the renames, shares and deletes.
        String path = RecordFileHelper.buildOutputPath(app, title, false, ".amr");
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[]{1, 2, 3});
        }
        History history = new History();
        history.setTitle(title);
        history.setStartTime("2024-05-01 10:00");
        history.setDuration(65);
        history.setStatus("Busy road");
        history.setMinValue(40.5f);
        history.setAvgValue(55f);
        history.setMaxValue(70f);
        history.setPath(path);
        history.setStorageVolume(levels);
        history.setRemark("first");
        HistoryRepository.getInstance(app).insert(history);
        // The id is set on insert, so the record is read back by its title, which is unique in
        // each test.
        return HistoryRepository.getInstance(app).getAll().stream().filter(h -> title.equals(h.getTitle())).findFirst().get();
    }

    private RecordDetailActivity open(History record) {
        Intent intent = new Intent(app, RecordDetailActivity.class).putExtra("id", record.getId());
        return start(RecordDetailActivity.class, intent);
    }

    private <T extends Activity> T start(Class<T> page, Intent intent) {
        pages.add(Robolectric.buildActivity(page, intent).setup());
        // Returns the activity of the controller just added, cast to the page's type.
        return page.cast(pages.get(pages.size() - 1).get());
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** A tap after the click guard's interval (its last tap may be on an earlier test's clock). */
    private static void click(View view) {
        // isFastClick is called first and the clock is then moved a second, so the tap that
        // follows comes at least that long after the guard's last tap.
        ClickGuard.isFastClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        idle();
    }

    /**
     * Types the text and taps the dialog's ok directly, without the click guard, then runs the
     * posted work.
     */
    private static void confirm(Dialog dialog, int input, int ok, String text) {
        ((EditText) dialog.findViewById(input)).setText(text);
        dialog.findViewById(ok).performClick();
        idle();
    }

    /** The clock runs on frame by frame, as the paused Choreographer draws only when its frame is due. */
    private static void advance(int millis) {
        // The clock moves in 16 ms frames, rounded up: 50 ms runs 4 frames, 64 ms of clock.
        for (int elapsed = 0; elapsed < millis; elapsed += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 16 ms of clock and 10 ms of real sleep, about 5 s of real time and 8
        // s of clock, before the final assert fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            advance(16);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
