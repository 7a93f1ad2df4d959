/*
 * Tests the settings screen and the about screen. Rows are clicked the way a finger would click
 * them, and answers are given in the dialogs and the folder picker. Values are then read back both
 * from SettingStore and from each preference's summary. Before each test the output path is set to
 * a temporary folder, and the store is taken from the application's component. The helpers locate
 * fragments only after idling the main looper, because fragment and list work is posted to it.
 * idle() also moves the clock forward a little, so short delayed tasks run too.
 */
package company.brother.reversevideo.features.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import company.brother.reversevideo.MainApp;
import company.brother.reversevideo.R;
import company.brother.reversevideo.features.about.AboutActivity;
import company.brother.reversevideo.features.main.MainActivity;
import company.brother.reversevideo.settings.SettingStore;

/** Settings screen (its dialogs, the folder picker) and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndAboutTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder(RuntimeEnvironment.getApplication().getCacheDir());

    private Application app;
    private SettingStore settings;

    @Before
    public void pointOutputAtTemp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the output folder defaults to ReverseVideo in the external storage, which getPath() creates
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.setting_path_key), tmp.newFolder("out").getPath()).commit();
        // This SettingStore is used only to read back what the screens stored.
        settings = ((MainApp) app).getAppComponent().settingStore();
    }

    @Test
    public void loopCountChosenInItsDialogIsStoredAndShown() {
        // The settings screen is opened with the intent the main screen actually starts, rather
        // than a hand-built one.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.setting_btn).performClick();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        SettingFragment fragment = settingFragment(activity);
        // These summaries are the defaults, since only the path was set before the test.
        assertEquals("720p", summary(fragment, R.string.setting_record_quality_key));
        assertEquals("128 kbit/s", summary(fragment, R.string.setting_output_audio_bitrate_key));
        assertEquals("100 MB", summary(fragment, R.string.setting_record_capacity_key));
        assertEquals("3", summary(fragment, R.string.setting_video_loop_count_key));

        click(fragment, R.string.setting_video_loop_count_key);
        AlertDialog dialog = (AlertDialog) shownDialog(activity).getDialog();
        ListView list = dialog.getListView();
        assertEquals(1, list.getCheckedItemPosition()); // 3 times
        // performItemClick takes the row view, its position and its id; here all three refer to
        // the third row.
        list.performItemClick(list.getChildAt(2), 2, 2); // 4 times
        idle();
        assertEquals(4, settings.getLoopCount());
        assertEquals("4", summary(fragment, R.string.setting_video_loop_count_key));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void capacityMovesInStepsOfTenAndSwitchesAreStored() {
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        click(settingFragment(screen.get()), R.string.setting_record_capacity_key);
        // the dialog is still there after the screen turns
        SettingActivity activity = screen.recreate().get();
        SettingFragment fragment = settingFragment(activity);
        AlertDialog dialog = (AlertDialog) shownDialog(activity).getDialog();
        SeekBar seekBar = dialog.findViewById(R.id.seekbar);
        // The seek bar covers 10 to 500 MB in steps of 10, so its maximum is 49, and the default
        // of 100 MB sits at progress 9.
        assertEquals((500 - 10) / 10, seekBar.getMax());
        assertEquals((100 - 10) / 10, seekBar.getProgress());
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // The framework sets the key step from the maximum, here round(49 / 20) = 2. That moves
        // progress from 9 to 11, which gives 10 + 11 * 10 = 120 MB. Reading the progress back
        // avoids hard-coding that step.
        int expected = 10 + seekBar.getProgress() * 10;
        assertEquals(expected + " MB", ((TextView) dialog.findViewById(R.id.value)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(expected, settings.getCapacity());
        assertEquals(expected + " MB", summary(fragment, R.string.setting_record_capacity_key));

        // Each click toggles a switch from its default, turning audio off and background
        // processing on.
        click(fragment, R.string.setting_enable_output_audio_key);
        click(fragment, R.string.setting_processing_on_background_key);
        assertEquals(false, settings.isAudioEnabled());
        assertEquals(true, settings.isProcessOnBackground());
    }

    @Test
    public void pickedFolderBecomesTheOutputPath() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SettingFragment fragment = settingFragment(activity);
        click(fragment, R.string.setting_path_key);
        // The path row starts the system folder picker for a result, and the test captures that
        // request.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());

        // A tree URI with the primary volume and the Movies folder is what the picker returns for
        // a folder on the main external storage. It is expected to map to Movies under
        // Environment.getExternalStorageDirectory().
        Uri movies = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Movies");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(movies));
        idle();
        String path = new File(Environment.getExternalStorageDirectory(), "Movies").getPath();
        assertEquals(path, settings.getPath());
        assertEquals(path, summary(fragment, R.string.setting_path_key));

        // a folder on a removable card has no path: the setting stays
        Uri card = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "1A2B-3C4D:Movies");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(card));
        idle();
        // The path stored from the first pick is unchanged after the second result.
        assertEquals(path, settings.getPath());
    }

    @Test
    public void aboutShowsTheOpenSourceNotices() throws Exception {
        SettingActivity settingActivity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settingFragment(settingActivity), R.string.about_key);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        TextView text = about.findViewById(R.id.about_open_source);
        // The notices are filled in after the screen is built. The loop polls for up to 500 × 10
        // ms, about five seconds, and stops as soon as the text is non-empty.
        for (int i = 0; i < 500 && text.getText().length() == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        // The text is passed as the assertion message, so a failure shows what was actually
        // loaded.
        assertTrue(text.getText().toString(), text.getText().toString().contains("Open source notices"));
        assertTrue(text.getText().toString().contains("FFmpeg"));

        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    private static SettingFragment settingFragment(SettingActivity activity) {
        // Idling first makes sure the fragment transaction that adds the settings fragment has
        // been committed.
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingFragment) return (SettingFragment) f;
        }
        throw new AssertionError("no SettingFragment");
    }

    private static DialogFragment shownDialog(SettingActivity activity) {
        idle();
        // This returns the first DialogFragment in the list, which assumes at most one dialog is
        // open at a time.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) return (DialogFragment) f;
        }
        throw new AssertionError("no dialog shown");
    }

    private static String summary(SettingFragment fragment, int keyRes) {
        // String.valueOf turns a null summary into the text "null" instead of throwing.
        return String.valueOf(fragment.findPreference(fragment.getString(keyRes)).getSummary());
    }

    /** Clicks the preference's row in the list, as a finger would. */
    private static void click(SettingFragment fragment, int keyRes) {
        RecyclerView list = fragment.getListView();
        // The preference list's adapter implements PreferencePositionCallback, which maps a
        // preference key to its row position.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition(fragment.getString(keyRes));
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
        // the list is scrolled and idled first.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static void idle() {
        // Unlike idle(), idleFor moves the looper's clock forward 50 ms, so tasks delayed by up to
        // that long also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
