/*
 * Opens each app dialog in a Robolectric activity the way its callers build it, then drives its
 * views and checks what reaches the listener. Every callback is written into the shared calls list
 * as text, so one assertion can check both what was handed on and in what order. The show and
 * click helpers idle the main looper after acting, so posted work runs before the assertions. Some
 * tests work through shared state instead: the history repository, default shared preferences,
 * toasts and requested permissions.
 */
package com.fenvaro.tools.soundmeter.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenvaro.tools.soundmeter.R;
import com.fenvaro.tools.soundmeter.models.History;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.share.dialog.ShareDialog;
import database.HistoryRepository;

/**
 * Each dialog as its caller builds it, in an activity, with what it hands to its listener.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh activity and an empty
     * calls list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();
    private final Listener listener = new Listener();

    /**
     * One object implements every dialog's listener interface, so all dialogs report into the same
     * calls list.
     */
    private class Listener implements CommonDialog.OnCommonClickListener, MarkDialog.OnMarkListener,
            NameDialog.OnNameListener, LocationDialog.LocationCallback, ShareDialog.ShareListener,
            WarningDbAndMethodDialog.SaveListener {
        public void onCancel() { calls.add("cancel"); }
        public void onOk() { calls.add("ok"); }
        public void onDelete() { calls.add("delete"); }
        /**
         * Name, mark and location dialogs all report through this method, so the entry reads
         * "confirm" plus the value handed on.
         */
        public void onConfirm(String value) { calls.add("confirm " + value); }
        public void onRelocate() { calls.add("relocate"); }
        public void onPhotoShare() { calls.add("photo"); }
        public void onAudioShare() { calls.add("audio"); }
        public void onSave(int value, int mode) { calls.add("save " + value + " " + mode); }
    }

    /**
     * Idling runs work that show posted to the main looper, so views and state are settled before
     * the test reads them.
     */
    private static <T extends Dialog> T show(T dialog) {
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Clicks can post follow-up work such as dismissing or calling back, so the looper is idled
     * here as well.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * No idle is needed here: the assertions that follow typing read the button state straight
     * away.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void everyDialogOpensWithItsLayoutInEachTheme() {
        // Each dialog is built in themes 1 to 4, so a layout that fails in any one theme fails the
        // test.
        for (int theme = 1; theme <= 4; theme++) {
            for (Dialog dialog : Arrays.asList(
                    new CommonDialog(activity, theme, true, "Title", "Message", "OK", listener),
                    new BackupDialog(activity, theme, () -> calls.add("backup")),
                    new CameraPermissionDialog(activity, activity, theme, false, false),
                    new DbIntroDialog(activity, theme, true, 65),
                    new LocationDialog(activity, activity, theme, "Lyon", listener),
                    new LocationPermissionDialog(new WeakReference<>(activity), theme, 1),
                    new MarkDialog(activity, activity, theme, 5, 40, "note", true, listener),
                    new NameDialog(activity, activity, theme, true, false, "Save", "name", "Name", "OK", listener),
                    new RecordFormatDialog(activity, theme, "amr", format -> calls.add(format)),
                    new WarningDbAndMethodDialog(activity, activity, theme, 20, 0),
                    new WaterMarkShowSettingDialog(activity, theme, true, true, true, true, 0, true, 0, true, true,
                            (a, b, c, d, e, f, g, h, i) -> calls.add("watermark")),
                    new ShareDialog(activity, theme, listener))) {
                assertTrue(show(dialog).isShowing());
                dialog.dismiss();
            }
            // DialogLoading is created through its static showLoading instead of a constructor, so
            // it is checked apart from the list, by its text.
            DialogLoading loading = DialogLoading.showLoading(new WeakReference<>(activity), theme, "Saving", false, false);
            assertEquals("Saving", ((TextView) loading.findViewById(R.id.tv_loading_text)).getText().toString());
            loading.dismiss();
        }
        // Opening and dismissing dialogs must not call any listener.
        assertTrue(calls.isEmpty());
    }

    @Test
    public void nameDialogRefusesAnEmptyOrExistingNameAndHandsOnANewOne() {
        // nanoTime keeps the name unique, because the repository can already hold rows from
        // earlier tests.
        String existing = "Existing " + System.nanoTime();
        History history = new History();
        history.setTitle(existing);
        // The row is stored first, so the dialog finds the name already taken.
        HistoryRepository.getInstance(activity).insert(history);
        NameDialog dialog = show(new NameDialog(activity, activity, 1, true, false, "Save", "", "Name", "OK", listener));
        View ok = dialog.findViewById(R.id.dialog_name_tv_ok);

        // An empty or blank name keeps OK disabled; a taken name enables it but is refused with
        // the repeat toast, and the dialog stays open.
        assertFalse(ok.isEnabled());
        type(dialog, R.id.dialog_name_et_name, "   ");
        assertFalse(ok.isEnabled());
        type(dialog, R.id.dialog_name_et_name, existing);
        click(dialog, R.id.dialog_name_tv_ok);
        assertEquals(activity.getString(R.string.repeat), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(calls.isEmpty());

        type(dialog, R.id.dialog_name_et_name, " Street " + System.nanoTime());
        assertTrue(ok.isEnabled());
        String name = ((EditText) dialog.findViewById(R.id.dialog_name_et_name)).getText().toString().trim();
        click(dialog, R.id.dialog_name_tv_ok);
        assertEquals(List.of("confirm " + name), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void recordFormatDialogStoresTheChosenFormat() {
        // The callback stores the chosen format under record_format, which the test reads back
        // after OK.
        RecordFormatDialog dialog = show(new RecordFormatDialog(activity, 2, "amr", format ->
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("record_format", format).apply()));
        // The format buttons form one group, so picking mp3 unchecks amr.
        click(dialog, R.id.rb_mp3);
        assertFalse(((RadioButton) dialog.findViewById(R.id.rb_amr)).isChecked());
        click(dialog, R.id.tv_ok);
        assertEquals("mp3", PreferenceManager.getDefaultSharedPreferences(activity).getString("record_format", null));
    }

    @Test
    public void warningDialogHandsBackValueAndMode() {
        // Starts at value 115 with mode 21. One add reaches 120 and disables add, and after the
        // vibrate toggle save is disabled. The voice and interface toggles end at mode 26, which
        // save hands back together with 120.
        WarningDbAndMethodDialog dialog = show(new WarningDbAndMethodDialog(activity, activity, 3, 115, 21));
        dialog.setOnSaveListener(listener);
        click(dialog, R.id.warning_db_value_dialog_iv_add);
        assertFalse(dialog.findViewById(R.id.warning_db_value_dialog_iv_add).isEnabled());
        click(dialog, R.id.dialog_hint_mode_ll_vibrate);
        assertFalse(dialog.findViewById(R.id.warning_db_value_dialog_tv_save).isEnabled());
        click(dialog, R.id.dialog_hint_mode_ll_voice);
        click(dialog, R.id.dialog_hint_mode_ll_interface);
        click(dialog, R.id.warning_db_value_dialog_tv_save);
        assertEquals(List.of("save 120 26"), calls);
        assertEquals(activity.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void markDialogShowsTheMarkAndHandsBackTheNote() {
        // 75 seconds shows as 01:15 and 65 dB falls in the db_intro_five status; with false the
        // delete button is hidden.
        MarkDialog dialog = show(new MarkDialog(activity, activity, 4, 75, 65, "", false, listener));
        assertEquals("01:15", ((TextView) dialog.findViewById(R.id.dialog_mark_tv_time)).getText().toString());
        assertEquals("65dB", ((TextView) dialog.findViewById(R.id.dialog_mark_tv_db)).getText().toString());
        assertEquals(activity.getString(R.string.db_intro_five),
                ((TextView) dialog.findViewById(R.id.dialog_mark_tv_db_status)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_mark_tv_delete).getVisibility());
        // The note is trimmed before it reaches onConfirm.
        type(dialog, R.id.dialog_mark_et_mark, "  door slammed ");
        click(dialog, R.id.dialog_mark_tv_ok);
        assertEquals(List.of("confirm door slammed"), calls);
    }

    @Test
    public void dbIntroDialogHighlightsTheRowOfALevel() {
        // Level 65 gives only row five a background; highlightLevel(125) clears it and marks row
        // eleven.
        DbIntroDialog dialog = show(new DbIntroDialog(activity, 1, true, 65));
        assertNotNull(dialog.findViewById(R.id.db_intro_ll_five).getBackground());
        assertNull(dialog.findViewById(R.id.db_intro_ll_four).getBackground());
        dialog.highlightLevel(125);
        assertNull(dialog.findViewById(R.id.db_intro_ll_five).getBackground());
        assertNotNull(dialog.findViewById(R.id.db_intro_ll_eleven).getBackground());
    }

    @Test
    public void commonDialogOkAndCancelReachTheListener() {
        // Each button gets its own dialog, and the calls list records the callbacks in order.
        click(show(new CommonDialog(activity, 2, false, "Delete", "Delete it?", "OK", listener)), R.id.dialog_common_tv_ok);
        click(show(new CommonDialog(activity, 2, false, "Delete", "Delete it?", "OK", listener)), R.id.dialog_common_tv_cancel);
        assertEquals(List.of("ok", "cancel"), calls);
    }

    @Test
    public void shareDialogPhotoAndAudioReachTheirListenerMethods() {
        click(show(new ShareDialog(activity, 1, listener)), R.id.tv_photo_share);
        click(show(new ShareDialog(activity, 1, listener)), R.id.tv_audio_share);
        assertEquals(List.of("photo", "audio"), calls);
    }

    @Test
    public void waterMarkDialogReportsTheToggledFieldsAndOneTimeFormat() {
        // The callback's nine arguments are collected in order, so each toggle can be checked by
        // position.
        List<Object> chosen = new ArrayList<>();
        WaterMarkShowSettingDialog dialog = show(new WaterMarkShowSettingDialog(activity, 1, true, true, true, true, 0,
                true, 0, true, true, (a, b, c, d, e, f, g, h, i) -> chosen.addAll(Arrays.asList(a, b, c, d, e, f, g, h, i))));
        // Starting from true,true,true,true,0,true,0,true,true: this toggle turns the second value
        // false, date format three gives 2, and time format two gives 1.
        click(dialog, R.id.ll_avg_min_max);
        click(dialog, R.id.rb_date_format_three);
        click(dialog, R.id.rb_time_format_two);
        assertFalse(((RadioButton) dialog.findViewById(R.id.rb_time_format_one)).isChecked());
        click(dialog, R.id.tv_ok);
        assertEquals(Arrays.asList(true, false, true, true, 2, true, 1, true, true), chosen);
    }

    @Test
    public void cameraPermissionDialogAsksOnlyForWhatIsMissing() {
        // With these flags only RECORD_AUDIO is requested when authorizing.
        click(show(new CameraPermissionDialog(activity, activity, 1, true, false)), R.id.dialog_camera_permission_tv_authorize);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void loadingDialogIsSharedAndKeepsBack() {
        // A second showLoading call while the first dialog is showing returns the same instance,
        // and its arguments are not applied.
        DialogLoading loading = DialogLoading.showLoading(new WeakReference<>(activity), 1, "Saving", true, true);
        assertSame(loading, DialogLoading.showLoading(new WeakReference<>(activity), 2, "Other", true, true));
        // The back key leaves the loading dialog showing.
        loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(loading.isShowing());
        loading.dismiss();
    }
}
