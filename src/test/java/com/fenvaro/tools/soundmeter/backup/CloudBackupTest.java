/*
 * Robolectric tests that run the cloud backup screen and BackupRepository end to end against
 * FakeDrive, an in-memory Drive service that the real Drive client reaches through its HTTP
 * transport. Each test resets the repository and EventBus singletons, adds a device account with a
 * token, and then either clicks through BackupsActivity and its dialogs or calls repository.backup
 * and backupRecord directly. Results are checked in the folders and contents that drive records,
 * the progress dialog's message list, the success and failure tables, and the UpdateNotesEvent
 * statuses gathered from the bus. Background work runs off the test thread, so waitFor polls while
 * draining the main looper. holdDriveAt blocks chosen Drive requests so a test can cancel at an
 * exact point.
 */
package com.fenvaro.tools.soundmeter.backup;

import static org.junit.Assert.assertArrayEquals;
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
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.android.billingclient.api.PlayBillingStandIn;
import com.android.billingclient.api.Purchase;
import com.fenvaro.tools.soundmeter.R;
import com.fenvaro.tools.soundmeter.backup.recyclerview.BindingAdapter;
import com.fenvaro.tools.soundmeter.backup.repository.BackupRepository;
import com.fenvaro.tools.soundmeter.backup.ui.activity.BackupsActivity;
import com.fenvaro.tools.soundmeter.backup.ui.dialog.BackupProgressDialog;
import com.fenvaro.tools.soundmeter.backup.ui.dialog.CloudBackupAudioSelectedDialog;
import com.fenvaro.tools.soundmeter.models.History;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.services.drive.model.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import app.backup.UpdateNotesEvent;
import app.drive.DriveRepository;
import app.util.AdHelper;
import app.util.RecordFileHelper;
import database.AppDatabase;
import database.HistoryRepository;
import entity.AudioBackupFailure;
import fenvaro.iab.lib.vip.KuxunVipActivity;
import fenvaro.iab.lib.vip.utils.startup.KuxunVipInitializer;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import signin.GoogleSignIn;

/**
 * The cloud backup jobs on the backup screen and the repository: Google sign-in through its stand-in (stubs/) with
 * an account of the device, and Drive through the real Drive client talking to FakeDrive.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest {
    /**
     * The same value goes to FakeDrive's constructor and is stored as the account's auth token in
     * startTheApp, so a token read back from AccountManager matches the one drive was built with.
     */
    private static final String TOKEN = "drive-token";
    /**
     * Name of the device folder under SoundMeter_Backup, as the tests expect it: manufacturer and
     * model joined by one space.
     */
    private static final String DEVICE = Build.MANUFACTURER + " " + Build.MODEL;
    private final Application app = RuntimeEnvironment.getApplication();
    private final Account account = new Account("user@example.com", "com.google");
    private final FakeDrive drive = new FakeDrive(TOKEN);
    /**
     * Copy-on-write because EventBus's default posting mode calls onStatus on the poster's thread,
     * while hasStatus streams the list on the test thread.
     */
    private final List<UpdateNotesEvent> statuses = new CopyOnWriteArrayList<>();
    /**
     * Every activity this test builds, so stop can destroy all of them and none outlives the test.
     */
    private final List<ActivityController<BackupsActivity>> pages = new ArrayList<>();
    private BackupRepository repository;

    /**
     * The order matters: the old repository instance is cleared before getInstance, and the bus is
     * cleared before register, so both belong to this test. The transport is replaced before any
     * page starts and can sign in.
     */
    @Before
    public void startTheApp() throws Exception {
        // The repository is a process-wide singleton: this test's one belongs to this test's Application.
        Field instance = BackupRepository.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Sets the static field through reflection with a null receiver, so the next getInstance
        // builds a new repository for this test's Application.
        instance.set(null, null);
        repository = BackupRepository.getInstance(app);
        // So is the event bus, whose main-thread poster belongs to the first test's main looper.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        ((DriveRepository) repository.getCloudProvider()).getBuilder().setTransport(drive);
        // Only this account is added. The sign-in test relies on an account that was never added
        // not leading to a login.
        AccountManager.get(app).addAccountExplicitly(account, null, null);
        AccountManager.get(app).setAuthToken(account, "oauth2:https://www.googleapis.com/auth/drive.file", TOKEN);
        // The purchase list is static, so a VIP purchase added by one test would otherwise make
        // the next test's user VIP.
        PlayBillingStandIn.inAppPurchases.clear();
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        pages.forEach(ActivityController::destroy);
    }

    /**
     * Runs on whatever thread posts the event, which may be a background thread of the repository.
     */
    @Subscribe
    public void onStatus(UpdateNotesEvent event) {
        statuses.add(event);
    }

    @Test
    public void signsInWithAnAccountOfTheDeviceAndOut() throws Exception {
        BackupsActivity page = startVipLibraryAndPage();
        TextView accountText = page.findViewById(R.id.google_account_tv);
        // The page starts signed out, so the account label first shows the not-signed-in text.
        waitFor(() -> app.getString(R.string.login_not).contentEquals(accountText.getText()));

        // This account was never added to AccountManager, and the test expects choosing it to
        // leave the repository logged out.
        signInOnTheScreen(page, new Account("stranger@example.com", "com.google"));
        assertFalse(repository.isLoggedIn());

        signInOnTheScreen(page, account);
        waitFor(() -> "user@example.com".contentEquals(accountText.getText()));
        assertTrue(repository.isLoggedIn());
        // Once signed in, the state label offers sign-out, and the same layout click then signs
        // out instead of in.
        assertEquals(app.getString(R.string.sign_out), ((TextView) page.findViewById(R.id.google_account_state_tv)).getText().toString());

        page.findViewById(R.id.google_account_layout).performClick();
        waitFor(() -> app.getString(R.string.login_not).contentEquals(accountText.getText()));
        assertFalse(repository.isLoggedIn());
        // Sign-out clears the remembered account as well as the login state.
        assertNull(repository.lastSignedInAccount());
    }

    @Test
    public void backsUpAllRecordsWithProgressAndOneRecordIntoItsFolder() throws Exception {
        History record = record("Backup " + System.nanoTime(), "abc");
        BackupsActivity page = signedInPage();

        page.findViewById(R.id.cloud_backup_layout).performClick();
        // The backup dialog's confirm button starts the backup of all records.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_backup_tv_backup).performClick();
        // Runs the fragment transaction that adds the progress dialog, so findFragmentByTag can
        // find it.
        idle();
        BackupProgressDialog progress = (BackupProgressDialog) page.getSupportFragmentManager().findFragmentByTag("BackupProgressDialog");
        waitFor(() -> messages(progress).contains(app.getString(R.string.backup_success_des)));
        assertTrue(messages(progress).contains(app.getString(R.string.backup_folder_path_is, "/SoundMeter_Backup/" + DEVICE + "/Audio")));
        // The progress bar ends at 100 after a full backup.
        assertEquals(100, progress.requireDialog().<com.google.android.material.progressindicator.LinearProgressIndicator>findViewById(R.id.progress_pb).getProgress());
        // Each record gets its own folder named after its title, under SoundMeter_Backup, then the
        // device, then Audio.
        File folder = drive.find("SoundMeter_Backup", DEVICE, "Audio", record.getTitle());
        // The folder description ends in an underscore and the record id. This is how the renamed
        // record's folder is found again below.
        assertTrue(folder.getDescription().endsWith("_" + record.getId()));
        History saved = new com.google.gson.Gson().fromJson(content(record.getTitle(), "history.json"), History.class);
        assertEquals(record.getTitle(), saved.getTitle());
        // The audio is uploaded as title plus .amr with its bytes unchanged.
        assertArrayEquals("abc".getBytes(), contentBytes(record.getTitle(), record.getTitle() + ".amr"));

        // One record, renamed since: its folder (found by the record id) takes the new title.
        record.setTitle(record.getTitle() + " renamed");
        HistoryRepository.getInstance(app).updateHistory(record.getId(), record);
        List<String> steps = new ArrayList<>();
        // The direct call gets a progress callback taking (message, current, total) and a second
        // callback. The test asserts right after it returns, so it relies on the backup being
        // finished by then.
        repository.backup(0L, List.of(record), (message, current, total) -> {
            steps.add(message);
            return Unit.INSTANCE;
        }, () -> Unit.INSTANCE);
        // The same folder id under the new title means the folder was kept and renamed, not
        // created again.
        assertEquals(folder.getId(), drive.find("SoundMeter_Backup", DEVICE, "Audio", record.getTitle()).getId());
        assertTrue(steps.contains(app.getString(R.string.backup_success_des)));
        assertEquals(record.getTitle(), new com.google.gson.Gson().fromJson(content(record.getTitle(), "history.json"), History.class).getTitle());
    }

    @Test
    public void aFullBackupGoesOnOverAFolderOfAnEarlierVersion() throws Exception {
        History record = record("Earlier " + System.nanoTime(), "abc");
        signedInPage();
        // The first backup creates the SoundMeter_Backup, device and Audio folders, so the
        // injected folder can be placed under Audio.
        repository.backup(0L, List.of(record), (message, current, total) -> Unit.INSTANCE, () -> Unit.INSTANCE);
        File audio = drive.find("SoundMeter_Backup", DEVICE, "Audio");
        // A folder under Audio whose description does not end in a record id, unlike the folders
        // the backup writes itself.
        drive.files.put("earlier", new File().setId("earlier").setName("Earlier").setMimeType("application/vnd.google-apps.folder")
                .setParents(List.of(audio.getId())).setDescription("Audio Backup Directory").setTrashed(false));
        List<String> steps = new ArrayList<>();
        // Called with an empty record list, as in the full backup this test names. The run must
        // still succeed with the foreign folder present.
        repository.backup(0L, List.of(), (message, current, total) -> {
            steps.add(message);
            return Unit.INSTANCE;
        }, () -> Unit.INSTANCE);
        assertTrue(steps.contains(app.getString(R.string.backup_success_des)));
        assertNotNull(drive.find("SoundMeter_Backup", DEVICE, "Audio", record.getTitle(), record.getTitle() + ".amr"));
    }

    @Test
    public void aDriveThatRefusesFailsTheBackup() throws Exception {
        History record = record("Refused " + System.nanoTime(), "abc");
        signedInPage();
        // With "/files" in drive.refused, the test expects the backup to fail before anything is
        // stored.
        drive.refused.add("/files");
        List<String> steps = new ArrayList<>();
        repository.backup(0L, List.of(record), (message, current, total) -> {
            steps.add(message);
            return Unit.INSTANCE;
        }, () -> Unit.INSTANCE);
        // The failure tip must be the last step reported, after any earlier progress messages.
        assertEquals(app.getString(R.string.backup_failure_tip), steps.get(steps.size() - 1));
        assertFalse(steps.contains(app.getString(R.string.backup_success_des)));
        // The refusal leaves drive without a single file or folder.
        assertTrue(drive.files.isEmpty());
    }

    @Test
    public void cancelDuringABackupStopsItAndTheScreenStaysUpWithTheCancelMessage() throws Exception {
        History first = record("Cancel one " + System.nanoTime(), "abc");
        History second = record("Cancel two " + System.nanoTime(), "def");
        BackupsActivity page = signedInPage();
        CountDownLatch held = new CountDownLatch(1);
        // Upload requests carry uploadType in their URL. held opens when the first upload begins,
        // and that upload then waits for go.
        CountDownLatch go = holdDriveAt("uploadType", held);

        page.findViewById(R.id.cloud_backup_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_backup_tv_backup).performClick();
        idle();
        BackupProgressDialog progress = (BackupProgressDialog) page.getSupportFragmentManager().findFragmentByTag("BackupProgressDialog");
        // The window manager shows the dialog to the user, as on a device (Robolectric leaves its window hidden).
        ((ViewRootImpl) progress.requireDialog().getWindow().getDecorView().getParent()).dispatchAppVisibility(true);
        // Waits until an upload is actually in progress before cancelling.
        waitFor(() -> held.getCount() == 0);
        idle();
        // Cancel is clicked while the upload is held. Releasing go afterwards lets that upload
        // finish, so the cancel takes effect between records.
        progress.requireDialog().findViewById(R.id.dialog_negative_layout).performClick();
        go.countDown();
        waitFor(() -> messages(progress).contains(app.getString(R.string.backup_cancel)));
        // The record whose upload was under way is backed up, the other one not.
        assertTrue((drive.find("SoundMeter_Backup", DEVICE, "Audio", first.getTitle()) == null)
                != (drive.find("SoundMeter_Backup", DEVICE, "Audio", second.getTitle()) == null));
        assertFalse(messages(progress).contains(app.getString(R.string.backup_success_des)));

        // The positive button closes the finished dialog. The activity must not finish with it.
        progress.requireDialog().findViewById(R.id.dialog_positive_layout).performClick();
        idle();
        assertFalse(page.isFinishing());
    }

    @Test
    public void autoBackupIsRefusedToAUserWhoIsNotVip() throws Exception {
        History record = record("Not VIP " + System.nanoTime(), "abc");
        BackupsActivity page = signedInPage();
        page.findViewById(R.id.cloud_auto_backup_layout).performClick();
        // A user who is not VIP is sent to KuxunVipActivity, and the setting stays off.
        assertEquals(KuxunVipActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertFalse(repository.isAutoBackupEnabled());

        // Auto backup still on from a VIP time that ended: the saved record is not backed up, and booked as failed.
        repository.setAutoBackupEnabled(true);
        // backupRecord backs up one saved record by id and reports through an UpdateNotesEvent on
        // the bus, which onStatus collects.
        repository.backupRecord(page, record.getId());
        waitFor(() -> hasStatus(record.getId(), false));
        // Not even the root folder was created, so the refusal happens before any Drive call.
        assertNull(drive.find("SoundMeter_Backup"));
        // Record ids are ints while the failure table holds longs, hence the cast.
        assertTrue(failures().contains((long) record.getId()));
    }

    @Test
    public void aVipUsersSavedRecordIsBackedUpByItselfAndALaterSuccessReplacesAFailure() throws Exception {
        // A purchased lifetime VIP product. The VIP library reads it from PlayBillingStandIn's
        // purchase list.
        PlayBillingStandIn.inAppPurchases.add(new Purchase(List.of(app.getString(R.string.kuxun_iab_vip_product_id_lifetime_normal)),
                "token", "GPA.1", Purchase.PurchaseState.PURCHASED, false, null));
        History record = record("Auto " + System.nanoTime(), "abc");
        BackupsActivity page = signedInPage();
        // VIP status is set asynchronously after the library reads the purchases, so the test
        // waits before turning auto backup on.
        waitFor(() -> AdHelper.isVip(app));
        page.findViewById(R.id.cloud_auto_backup_layout).performClick();
        assertTrue(repository.isAutoBackupEnabled());

        // The first attempt fails because drive refuses, and must be recorded only as a failure.
        drive.refused.add("/files");
        repository.backupRecord(page, record.getId());
        waitFor(() -> hasStatus(record.getId(), false));
        assertTrue(failures().contains((long) record.getId()));
        assertFalse(successes().contains((long) record.getId()));

        drive.refused.clear();
        // The retry succeeds. Its id moves from the failure table to the success table, so each id
        // is in one table or the other.
        repository.backupRecord(page, record.getId());
        waitFor(() -> hasStatus(record.getId(), true));
        assertNotNull(drive.find("SoundMeter_Backup", DEVICE, "Audio", record.getTitle(), record.getTitle() + ".amr"));
        assertTrue(successes().contains((long) record.getId()));
        assertFalse(failures().contains((long) record.getId()));
    }

    @Test
    public void restoresAPickedRecordIntoTheHistory() throws Exception {
        History record = record("Restore " + System.nanoTime(), "xyz");
        BackupsActivity page = signedInPage();
        repository.backup(0L, List.of(record), (message, current, total) -> Unit.INSTANCE, () -> Unit.INSTANCE);
        // Deletes both the history row and the audio file, so the restore must bring back both.
        HistoryRepository.getInstance(app).deleteById(record.getId());
        new java.io.File(record.getPath()).delete();

        page.findViewById(R.id.cloud_restore_layout).performClick();
        idle();
        CloudBackupAudioSelectedDialog picker = (CloudBackupAudioSelectedDialog) page.getSupportFragmentManager().findFragmentByTag("restore");
        RecyclerView files = picker.requireDialog().findViewById(R.id.cloud_file_list_view);
        // The picker lists Drive asynchronously. Rows appear only after the listing returns and
        // the RecyclerView lays them out.
        waitFor(() -> row(files, record.getTitle()) != null);
        row(files, record.getTitle()).performClick();
        picker.requireDialog().findViewById(R.id.dialog_positive_layout).performClick();

        // The record comes back with a new id, so it is looked up by its unique title.
        waitFor(() -> restored(record.getTitle()) != null);
        History restored = restored(record.getTitle());
        assertArrayEquals("xyz".getBytes(), Files.readAllBytes(new java.io.File(restored.getPath()).toPath()));
        // After the restore, the app sends a refresh broadcast and sets RESULT_OK on the backup
        // screen.
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "refresh_file_list_broadcast".equals(i.getAction())));
        waitFor(() -> shadowOf(page).getResultCode() == Activity.RESULT_OK);
    }

    @Test
    public void cancelDuringARestoreOfTwoRecordsEndsWithTheCancelMessage() throws Exception {
        // Cancel between the two records (the job is cancelled), then while the first one's audio is written (the
        // restore stops before the second record), then while the last one's audio is written.
        BackupsActivity page = signedInPage();
        // Three rounds: 0 holds the listing of the second record's folder, 1 holds the download of
        // the first record's audio, 2 holds the download of the second's. Each round makes new
        // records with nanoTime titles, so rounds cannot collide.
        for (int cancelAt = 0; cancelAt < 3; cancelAt++) {
            History first = record("Restore one " + System.nanoTime(), "abc");
            History second = record("Restore two " + System.nanoTime(), "def");
            repository.backup(0L, List.of(first, second), (message, current, total) -> Unit.INSTANCE, () -> Unit.INSTANCE);
            for (History record : List.of(first, second)) {
                HistoryRepository.getInstance(app).deleteById(record.getId());
                new java.io.File(record.getPath()).delete();
            }
            CountDownLatch held = new CountDownLatch(1);
            History writing = cancelAt == 1 ? first : second;
            // Downloads of file contents use alt=media on the file's id. Listing a folder uses the
            // Drive query "'id' in parents", which is matched after URL decoding.
            CountDownLatch go = holdDriveAt(cancelAt > 0
                    ? drive.find("SoundMeter_Backup", DEVICE, "Audio", writing.getTitle(), writing.getTitle() + ".amr").getId() + "?alt=media"
                    : "'" + drive.find("SoundMeter_Backup", DEVICE, "Audio", second.getTitle()).getId() + "' in parents", held);

            page.findViewById(R.id.cloud_restore_layout).performClick();
            idle();
            CloudBackupAudioSelectedDialog picker = (CloudBackupAudioSelectedDialog) page.getSupportFragmentManager().findFragmentByTag("restore");
            RecyclerView files = picker.requireDialog().findViewById(R.id.cloud_file_list_view);
            waitFor(() -> row(files, first.getTitle()) != null && row(files, second.getTitle()) != null);
            row(files, first.getTitle()).performClick();
            // Both rows are selected before confirming, so the restore covers two records.
            row(files, second.getTitle()).performClick();
            picker.requireDialog().findViewById(R.id.dialog_positive_layout).performClick();
            idle();
            BackupProgressDialog progress = (BackupProgressDialog) page.getSupportFragmentManager().findFragmentByTag("BackupProgressDialog");

            waitFor(() -> held.getCount() == 0);
            // Cancel is clicked while the chosen request is held, and go is released only
            // afterwards.
            progress.requireDialog().findViewById(R.id.dialog_negative_layout).performClick();
            go.countDown();
            Thread.sleep(300);
            // The restore cancel message must be the last one shown, not merely present.
            waitFor(() -> app.getString(R.string.restore_cancel).equals(messages(progress).get(messages(progress).size() - 1)));
            // "Please wait" appears only when the cancel comes while audio is being written
            // (rounds 1 and 2).
            assertEquals(cancelAt > 0, messages(progress).contains(app.getString(R.string.canceling_wait)));
            assertFalse(messages(progress).contains(app.getString(R.string.completed_tip)));
            // The first record is restored in every round. The second is restored only when the
            // cancel arrives during its own audio write.
            assertNotNull(restored(first.getTitle()));
            assertEquals(cancelAt == 2, restored(second.getTitle()) != null);
            // Closes the dialog so the next round's restore opens a fresh picker and progress
            // dialog.
            progress.requireDialog().findViewById(R.id.dialog_positive_layout).performClick();
            idle();
        }
    }

    @Test
    public void thePickersPathStripShowsTheCurrentFolderAndGoesBackUp() throws Exception {
        History record = record("Path " + System.nanoTime(), "abc");
        BackupsActivity page = signedInPage();
        repository.backup(0L, List.of(record), (message, current, total) -> Unit.INSTANCE, () -> Unit.INSTANCE);
        // Drive answers once the picker is up, as over a network.
        CountDownLatch held = new CountDownLatch(1);
        // The lookup of the Audio folder uses a name = 'Audio' query. Holding it keeps the picker
        // waiting for Drive, as over a slow network.
        CountDownLatch go = holdDriveAt("name = 'Audio'", held);

        page.findViewById(R.id.cloud_restore_layout).performClick();
        idle();
        CloudBackupAudioSelectedDialog picker = (CloudBackupAudioSelectedDialog) page.getSupportFragmentManager().findFragmentByTag("restore");
        RecyclerView files = picker.requireDialog().findViewById(R.id.cloud_file_list_view);
        RecyclerView path = picker.requireDialog().findViewById(R.id.cloud_path_list_view);
        waitFor(() -> held.getCount() == 0);
        // Lets the picker lay itself out while drive is still held, before the answer arrives.
        idle();
        go.countDown();
        waitFor(() -> row(files, record.getTitle()) != null);
        TextView current = pathItem(path, "Audio");
        // The path strip and its current item must have real height, meaning they were laid out
        // after the late answer.
        assertTrue(path.getHeight() > 0 && current.getHeight() > 0);
        // The last path item, the current folder, uses the dialog's OK text color.
        assertEquals(app.getColor(R.color.dialog_theme_01_ok_text), current.getCurrentTextColor());

        ((View) pathItem(path, DEVICE).getParent()).performClick();
        waitFor(() -> row(files, "Audio") != null);
        // After going up, Audio appears as a row in the file list and no longer in the path strip.
        assertNull(pathItem(path, "Audio"));
    }

    /** Opens the backup screen with the VIP library started, as the app's start does (README). */
    private BackupsActivity startVipLibraryAndPage() {
        // An executor that runs each task on the calling thread makes WorkManager work run inline.
        // setDelegate installs this instance as the one WorkManager returns.
        Configuration configuration = new Configuration.Builder().setExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
        new KuxunVipInitializer().create(app);
        // setup() takes the activity through create, start and resume and makes it visible. The
        // controller is kept for stop.
        pages.add(Robolectric.buildActivity(BackupsActivity.class).setup());
        return pages.get(pages.size() - 1).get();
    }

    /** The account signed in earlier on the sign-in screen; the backup screen signs in again silently. */
    private BackupsActivity signedInPage() throws Exception {
        // The returned result is not used here. The call is made only for its effect before the
        // page starts and signs in silently.
        GoogleSignIn.INSTANCE.answer(app, account);
        BackupsActivity page = startVipLibraryAndPage();
        // The silent sign-in finishes in the background, so the test polls for it.
        waitFor(repository::isLoggedIn);
        return page;
    }

    private void signInOnTheScreen(Activity page, Account chosen) {
        page.findViewById(R.id.google_account_layout).performClick();
        // The layout click starts the sign-in activity for a result. The shadow returns that
        // request so the answer can be delivered to it.
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, GoogleSignIn.INSTANCE.answer(app, chosen));
        // Runs the result handling queued on the main looper.
        idle();
    }

    private History record(String title, String audio) throws Exception {
        // The audio file is written before the row is inserted, so the record's path exists from
        // the start.
        String path = RecordFileHelper.buildOutputPath(app, title, false, ".amr");
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(audio.getBytes());
        }
        History history = new History();
        history.setTitle(title);
        history.setPath(path);
        HistoryRepository.getInstance(app).insert(history);
        // Reads the record back by title to get the id the database assigned.
        return restored(title);
    }

    private History restored(String title) {
        // Returns the first record with that title, or null when none exists. Callers keep titles
        // unique with nanoTime.
        return HistoryRepository.getInstance(app).getAll().stream().filter(h -> title.equals(h.getTitle())).findFirst().orElse(null);
    }

    private String content(String folder, String name) {
        return new String(contentBytes(folder, name));
    }

    private byte[] contentBytes(String folder, String name) {
        // find returns null for a missing path, so getId then throws and fails the test.
        return drive.contents.get(drive.find("SoundMeter_Backup", DEVICE, "Audio", folder, name).getId());
    }

    private List<Object> messages(BackupProgressDialog dialog) {
        RecyclerView list = dialog.requireDialog().findViewById(R.id.backup_tip_list_view);
        // An empty list while the adapter is not set yet. Otherwise a copy, so messages added
        // later do not change the result.
        return list.getAdapter() == null ? List.of() : new ArrayList<>(((BindingAdapter) list.getAdapter()).getItems());
    }

    /**
     * Searches only attached child views, so a row that has not been laid out or is scrolled off
     * gives null. Callers therefore poll for it.
     */
    private static View row(RecyclerView files, String title) {
        for (int i = 0; i < files.getChildCount(); i++) {
            TextView name = files.getChildAt(i).findViewById(R.id.file_name_tv);
            if (name != null && title.contentEquals(name.getText())) {
                return files.getChildAt(i);
            }
        }
        return null;
    }

    /** Drive requests whose URL (decoded) holds part wait until the returned latch opens; held opens at the first. */
    private CountDownLatch holdDriveAt(String part, CountDownLatch held) {
        CountDownLatch go = new CountDownLatch(1);
        ((DriveRepository) repository.getCloudProvider()).getBuilder().setTransport(new MockHttpTransport() {
            @Override
            public LowLevelHttpRequest buildRequest(String method, String url) throws IOException {
                // The URL is decoded first, so plain query text such as a quoted id or name =
                // 'Audio' can be matched.
                if (URLDecoder.decode(url, StandardCharsets.UTF_8).contains(part)) {
                    held.countDown();
                    try {
                        go.await();
                    } catch (InterruptedException e) {
                        // An interrupt becomes an IOException, which the Drive client reports as a
                        // failed request.
                        throw new IOException(e);
                    }
                }
                return drive.buildRequest(method, url);
            }
        });
        return go;
    }

    /**
     * Expects every child to hold a path_tv, and returns null when no item has that name.
     */
    private static TextView pathItem(RecyclerView path, String name) {
        for (int i = 0; i < path.getChildCount(); i++) {
            TextView text = path.getChildAt(i).findViewById(R.id.path_tv);
            if (name.contentEquals(text.getText())) {
                return text;
            }
        }
        return null;
    }

    private boolean hasStatus(int id, boolean success) {
        // Comparing through Boolean.valueOf(success).equals means an event with a null success
        // flag matches neither true nor false.
        return statuses.stream().anyMatch(e -> e.getUpdateNoteId() == id && Boolean.valueOf(success).equals(e.getNoteCloudSuccess()));
    }

    private List<Long> failures() throws Exception {
        List<Long> ids = new ArrayList<>();
        // getAll is a suspend function. runBlocking passes it the continuation from a lambda that
        // acts as the coroutine body, and returns its list once done.
        for (Object failure : (List<?>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> AppDatabase.getInstance().failureDao().getAll(continuation))) {
            ids.add(((AudioBackupFailure) failure).getAudioId());
        }
        return ids;
    }

    private static List<Long> successes() {
        List<Long> ids = new ArrayList<>();
        // Reads the success table with raw SQL. The cursor is closed by try-with-resources.
        try (Cursor cursor = AppDatabase.getInstance().query("select audio_id from audio_cloud_backup_success", null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        return ids;
    }

    private static void idle() {
        // Runs all tasks queued on the paused main looper, including UI updates posted from
        // background threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 tries about 10 ms apart, roughly ten seconds plus idle time. Idling on each
        // try lets main-thread posts run so the condition can change.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        // Checks once more after the loop, so a condition that never came true fails the test
        // here.
        assertTrue(done.getAsBoolean());
    }
}
