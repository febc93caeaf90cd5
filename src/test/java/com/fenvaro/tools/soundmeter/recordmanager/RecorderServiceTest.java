/*
 * Drives RecorderService under Robolectric through start commands that carry an int under
 * "sound_meter_service". FeedMediaRecorder stands in for the microphone, so each test feeds
 * amplitudes and queues the bytes that each recorded segment will hold. Each test then checks the
 * service's static fields, the broadcasts tagged with an "is_change_ui" code, the saved files and
 * HistoryRepository rows, the preferences, the widget's RemoteViews and the foreground
 * notification. setUp resets the static smoother and the shadow's static lists and creates a fresh
 * service, which tearDown destroys.
 */
package com.fenvaro.tools.soundmeter.recordmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.fenvaro.tools.soundmeter.R;
import com.fenvaro.tools.soundmeter.models.History;
import com.fenvaro.tools.soundmeter.view.SoundRecordWidgetOne;
import com.googlecode.mp4parser.MemoryDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.channels.Channels;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import app.util.LevelSmoother;
import database.HistoryRepository;

/** Measuring and saving through RecorderService and AudioRecorder, with the test's microphone (FeedMediaRecorder). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FeedMediaRecorder.class)
public class RecorderServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private ServiceController<RecorderService> controller;

    @Before
    public void setUp() throws Exception {
        // Both the public level and the private smoothed value are set to 40 so that every test
        // smooths from the same start; the expected levels below, such as a first smoothed 52,
        // depend on this.
        LevelSmoother.level = 40;
        Field smoothed = LevelSmoother.class.getDeclaredField("smoothedLevel");
        smoothed.setAccessible(true);
        smoothed.setFloat(null, 40);
        // The shadow's lists are static and outlive a test, so leftover amplitudes or segments
        // would leak into the next test.
        FeedMediaRecorder.AMPLITUDES.clear();
        FeedMediaRecorder.SEGMENTS.clear();
        // create() runs onCreate only, and each command below then goes through onStartCommand on
        // this same instance.
        controller = Robolectric.buildService(RecorderService.class).create();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * putExtra changes the given Intent itself, and start id 1 is reused each time; the returned
     * service is the controller's single instance.
     */
    private RecorderService command(int command, Intent extras) {
        return controller.withIntent(extras.putExtra("sound_meter_service", command)).startCommand(0, 1).get();
    }

    private RecorderService command(int command) {
        return command(command, new Intent());
    }

    private List<Intent> broadcasts(int state) throws InterruptedException {
        // Polls for at most 100 rounds of 20 ms, about two seconds; the sleep sits in the update
        // part, so the first read happens at once. The whole list seen so far is returned, not
        // only the matching broadcast.
        for (int i = 0; i < 100; i++, Thread.sleep(20)) {
            try {
                // A copy: the recorder's thread adds to the shadow's list while it is read.
                List<Intent> sent = new ArrayList<>(shadowOf(app).getBroadcastIntents());
                if (sent.stream().anyMatch(b -> b.getIntExtra("is_change_ui", 0) == state)) {
                    return sent;
                }
            } catch (ConcurrentModificationException sending) {
                // read again
            }
        }
        // Reached only when no broadcast with this is_change_ui code turned up, which fails the
        // calling test.
        throw new AssertionError("no broadcast " + state);
    }

    @Test
    public void measuresSmoothedBoostedAndCalibratedLevels() throws Exception {
        // The calibration offset of 5 is added after the band boost, so the first reading becomes
        // 52 + 0 + 5 = 57.
        prefs.edit().putInt("calibrate_value", 5).apply();
        command(200);
        // 60 dB then 90 dB: smoothed 52, 74.8, 83.92, 87.568 → bands +0, +5, +10, +15 → plus 5 calibration.
        FeedMediaRecorder.feed(1000, 1);
        FeedMediaRecorder.feed(31623, 3);
        assertEquals(1, RecorderService.serviceState);
        assertEquals(4, RecorderService.sampleCount);
        assertEquals(107.568f, RecorderService.currentValue, 0.01f);
        // The minimum is the first reading: smoothed 52, band +0, calibration +5.
        assertEquals(57f, RecorderService.minValue, 0.01f);
        assertEquals(107.568f, RecorderService.maxValue, 0.01f);
        // The average is taken over the four calibrated values, 348.288 / 4 = 87.072.
        assertEquals((57f + 84.8f + 98.92f + 107.568f) / 4, RecorderService.avgValue, 0.01f);
        broadcasts(1);
        // Removed so that later tests measure without the offset.
        prefs.edit().remove("calibrate_value").apply();
    }

    @Test
    public void fiveSilentReadingsPauseAsMicrophoneBusy() throws Exception {
        command(200);
        FeedMediaRecorder.feed(1000, 1);
        FeedMediaRecorder.feed(0, 5);
        assertEquals(2, RecorderService.serviceState);
        assertTrue(prefs.getBoolean("recording_occupied", false));
    }

    @Test
    public void savesTwoAmrSegmentsAsOneFileAndOneRecord() throws Exception {
        // The stored mark string is expected to be copied into the saved record and then emptied
        // in the preferences.
        prefs.edit().putBoolean("save_audio_file", true).putString("mark_information", "2,52,door;").apply();
        // Two queued segments, one for each start: the first start uses the first, and the resume
        // after 201 uses the second.
        FeedMediaRecorder.SEGMENTS.add("#!AMR\nfirst".getBytes());
        FeedMediaRecorder.SEGMENTS.add("#!AMR\nsecond".getBytes());
        command(200);
        FeedMediaRecorder.feed(1000, 2);
        // Command 201 pauses, so state 2 is checked before measuring resumes.
        command(201);
        assertEquals(2, RecorderService.serviceState);
        command(200);
        FeedMediaRecorder.feed(1000, 1);
        String path = new File(app.getFilesDir(), "walk.amr").getPath();
        int before = HistoryRepository.getInstance(app).getAll().size();
        // Command 202 with is_save_recorder stops and saves under the given title and path, and
        // broadcast 4 marks that the save is done.
        command(202, new Intent().putExtra("is_save_recorder", true).putExtra("file_title", "walk").putExtra("file_path", path));
        broadcasts(4);

        // The second segment's "#!AMR\n" header is expected to be dropped when the segments are
        // joined into one file.
        assertArrayEquals("#!AMR\nfirstsecond".getBytes(), Files.readAllBytes(new File(path).toPath()));
        List<History> all = HistoryRepository.getInstance(app).getAll();
        assertEquals(before + 1, all.size());
        History saved = all.get(0);
        assertEquals("walk", saved.getTitle());
        assertEquals(path, saved.getPath());
        // Three readings at 60 dB smooth to 52, 56.8 and 58.72 and are stored with the fraction
        // dropped, giving 52, 56 and 58.
        assertEquals("52;56;58;", saved.getStorageVolume());
        assertEquals("2,52,door;", saved.getMark());
        assertEquals(52f, saved.getMinValue(), 0.01f);
        assertEquals(app.getString(R.string.db_intro_four), saved.getStatus());
        // The segment folder should be empty once the joined file is written.
        assertEquals(0, new File(app.getExternalFilesDir("Segment").getPath()).list().length);
        assertEquals("", prefs.getString("mark_information", null));
        // Cleared so that save_audio_file and the mark do not carry into other tests.
        prefs.edit().clear().apply();
    }

    @Test
    public void savesARecordingStoppedBeforeTheMicrophoneWroteAnything() throws Exception {
        prefs.edit().putBoolean("save_audio_file", true).apply();
        // An empty segment stands for a recording stopped before any audio was written, with no
        // readings fed at all.
        FeedMediaRecorder.SEGMENTS.add(new byte[0]);
        command(200);
        String path = new File(app.getFilesDir(), "short.amr").getPath();
        command(202, new Intent().putExtra("is_save_recorder", true).putExtra("file_title", "short").putExtra("file_path", path));
        broadcasts(4);

        // The file exists with length 0, and the record is still stored.
        assertEquals(0, new File(path).length());
        assertEquals("short", HistoryRepository.getInstance(app).getAll().get(0).getTitle());
        prefs.edit().clear().apply();
    }

    private static byte[] aacSegment(int frames) throws Exception {
        ByteArrayOutputStream adts = new ByteArrayOutputStream();
        for (int i = 0; i < frames; i++) {
            // ADTS header: AAC LC, 44.1 kHz, mono, 8 bytes a frame; then one payload byte.
            adts.write(new byte[]{(byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x40, 0x01, 0x1F, (byte) 0xFC, 0});
        }
        // The ADTS frames are wrapped into an MP4 in memory, so each segment is a real container
        // that the service has to merge.
        Movie movie = new Movie();
        movie.addTrack(new AACTrackImpl(new MemoryDataSourceImpl(adts.toByteArray())));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DefaultMp4Builder().build(movie).writeContainer(Channels.newChannel(out));
        return out.toByteArray();
    }

    @Test
    public void savesTwoMp3SegmentsAsOneSoundTrack() throws Exception {
        prefs.edit().putBoolean("save_audio_file", true).putString("record_format", "mp3").apply();
        FeedMediaRecorder.SEGMENTS.add(aacSegment(3));
        FeedMediaRecorder.SEGMENTS.add(aacSegment(4));
        command(200);
        FeedMediaRecorder.feed(1000, 1);
        command(201);
        command(200);
        FeedMediaRecorder.feed(1000, 1);
        String path = new File(app.getFilesDir(), "walk.mp3").getPath();
        // No file_title is given here; only the merged file is checked.
        command(202, new Intent().putExtra("is_save_recorder", true).putExtra("file_path", path));
        broadcasts(4);

        Movie merged = MovieCreator.build(path);
        assertEquals(1, merged.getTracks().size());
        assertEquals("soun", merged.getTracks().get(0).getHandler());
        // 3 + 4 = 7 samples in a single sound track shows that both segments were appended, not
        // stored as two tracks.
        assertEquals(7, merged.getTracks().get(0).getSamples().size());
        prefs.edit().clear().apply();
    }

    @Test
    public void resetStoresNothing() throws Exception {
        // Command 203 resets: it is awaited by its own code 203 as the is_change_ui value, and it
        // must zero the state and the count without adding a history row.
        command(200);
        FeedMediaRecorder.feed(1000, 2);
        int before = HistoryRepository.getInstance(app).getAll().size();
        command(203);
        broadcasts(203);
        assertEquals(0, RecorderService.serviceState);
        assertEquals(0, RecorderService.sampleCount);
        assertEquals(before, HistoryRepository.getInstance(app).getAll().size());
    }

    private static RemoteViews widgetOneViews() throws Exception {
        // The widget keeps its RemoteViews in a private static field, read here by reflection.
        Field field = SoundRecordWidgetOne.class.getDeclaredField("remoteViews");
        field.setAccessible(true);
        return (RemoteViews) field.get(null);
    }

    private static View widgetOne() throws Exception {
        // apply inflates the stored RemoteViews into a throwaway parent so the resulting views can
        // be inspected.
        return widgetOneViews().apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    private static int widgetOneUpdateSize() throws Exception {
        // The parcel size of the RemoteViews stands in for how many actions they hold; if each
        // update added actions, the size would grow.
        Parcel parcel = Parcel.obtain();
        widgetOneViews().writeToParcel(parcel, 0);
        int size = parcel.dataSize();
        parcel.recycle();
        return size;
    }

    @Test
    public void theWidgetsUpdateKeepsItsSizeThroughALongMeasurement() throws Exception {
        SoundRecordWidgetOne.getInstance().updateDbText(app, "50.0");
        int size = widgetOneUpdateSize();
        // 100 updates stand for a measurement of 100 seconds, and afterwards the size must equal
        // the size after one update.
        for (int second = 0; second < 100; second++) {
            SoundRecordWidgetOne.getInstance().updateDbText(app, "60.0");
        }
        assertEquals(size, widgetOneUpdateSize());
    }

    @Test
    public void widgetStartsMeasuringShowsTheLevelAndStopsWithoutAudio() throws Exception {
        // Permission is granted first, since command 100 starts the widget-driven measurement that
        // needs RECORD_AUDIO.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RecorderService service = command(100);
        // Command 100 must put the service in the foreground with a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        FeedMediaRecorder.feed(1000, 6);
        broadcasts(1);
        // Waits after broadcast 1 before the level and the recording layout are checked on the
        // widget.
        Thread.sleep(300);
        View widget = widgetOne();
        assertEquals(View.VISIBLE, widget.findViewById(R.id.sound_recorder_widget_ll_recording).getVisibility());
        assertEquals("60.0", ((TextView) widget.findViewById(R.id.sound_recorder_widget_tv_db_value)).getText().toString());

        int before = HistoryRepository.getInstance(app).getAll().size();
        // Command 102 stops from the widget; broadcast 4 shows that the record was stored.
        command(102);
        broadcasts(4);
        assertEquals(View.VISIBLE, widgetOne().findViewById(R.id.sound_recorder_widget_rl_start).getVisibility());
        List<History> all = HistoryRepository.getInstance(app).getAll();
        assertEquals(before + 1, all.size());
        // save_audio_file is not set here, so the new record has no audio path.
        assertNull(all.get(0).getPath());
    }

    @Test
    public void notificationShowsTimeAndLevelThenPause() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        command(100);
        FeedMediaRecorder.feed(1000, 6);
        Thread.sleep(300);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The foreground notification is looked up under id 1 and shows elapsed time as its title
        // and the level as its text.
        Notification recording = shadowOf(manager).getNotification(1);
        assertEquals("00:01", recording.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("60.0 dB", recording.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Command 101 pauses; the notification must then start with the paused string and still
        // offer actions.
        command(101);
        Notification paused = shadowOf(manager).getNotification(1);
        assertTrue(paused.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith(app.getString(R.string.paused)));
        assertFalse(paused.actions.length == 0);
    }
}
