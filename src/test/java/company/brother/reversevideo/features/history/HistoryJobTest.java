/*
 * Exercises the history screen against a real folder. Before each test the output-folder
 * preference is pointed at out under the cache dir. The first test makes a one-second video with
 * ffmpeg and copies it under more names with staggered modification times. It then opens the
 * screen from the main screen's History button and walks through play, multi-select, share,
 * delete, rename, refresh, Back and Up. The second test covers the storage permission request, the
 * empty view and denial. Helpers read rows by child index, and waitFor alternates sleeping with
 * looper idling because the list loads off the main thread.
 */
package company.brother.reversevideo.features.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import company.brother.reversevideo.MainApp;
import company.brother.reversevideo.R;
import company.brother.reversevideo.features.main.MainActivity;
import company.brother.reversevideo.features.showvideo.ShowVideoActivity;
import company.brother.reversevideo.task.MediaFile;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryJobTest {
    /**
     * Both storage permissions the screen needs; the first is checked as the first one requested.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Application app;
    private File dir;
    private HistoryActivity activity;
    private RecyclerView list;

    @Before
    public void pointOutputFolder() {
        app = RuntimeEnvironment.getApplication();
        // A plain folder under the cache dir, made if absent, rather than a TemporaryFolder.
        dir = new File(app.getCacheDir(), "out");
        dir.mkdirs();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.setting_path_key), dir.getPath()).commit();
    }

    @Test
    public void historyListsPlaysSharesDeletesAndRenames() throws Exception {
        File clip = new File(dir, "old.mp4");
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=duration=1:size=64x48:rate=10", "-pix_fmt", "yuv420p", clip.getPath())
                .inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        // notes.txt must not be listed, while the mkv is. Rows show names without their extension.
        String[] names = {"old.mp4", "mid.mkv", "new.mp4", "notes.txt"};
        for (int i = 1; i < 4; i++) {
            Files.copy(clip.toPath(), new File(dir, names[i]).toPath());
        }
        for (int i = 0; i < 4; i++) { // newest last
            // Each file is 100,000,000 ms newer than the one before, so the list, newest first,
            // reads new, mid, old.
            new File(dir, names[i]).setLastModified(1_000_000_000_000L + i * 100_000_000L);
        }
        shadowOf(app).grantPermissions(STORAGE);

        // the main screen's History button opens the screen
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_history).performClick();
        Intent history = shadowOf(app).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        activity = Robolectric.buildActivity(HistoryActivity.class, history).setup().get();
        list = activity.findViewById(R.id.history_list);
        // The list fills asynchronously, so rows exist only after waiting.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("new", "mid", "old"), titles());
        // The duration shows minutes, seconds and tenths, so a one-second clip reads 00:01.0.
        assertEquals("00:01.0", ((TextView) row(0).findViewById(R.id.video_duration)).getText().toString());

        row(0).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(new File(dir, "new.mp4").getPath(),
                ((MediaFile) play.getSerializableExtra("video_url")).getPath());

        // long-press starts selection; a second row disables rename
        row(1).performLongClick();
        // Lets delayed view changes run before the selection UI is checked.
        idle(500);
        assertEquals(View.VISIBLE, view(R.id.history_tool_toolbar).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.history_item_tool).getVisibility());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.select_item_cb).getVisibility());
        assertEquals("1 video selected", text(R.id.selected_item_tv));
        assertTrue(view(R.id.ll_rename).isEnabled());
        // Tapping a row's checkbox frame toggles its selection.
        row(2).findViewById(R.id.select_item_fl).performClick();
        assertEquals("2 videos selected", text(R.id.selected_item_tv));
        assertFalse(view(R.id.ll_rename).isEnabled());
        // select-all checks every row; unchecking a row unchecks select-all
        CheckBox all = (CheckBox) view(R.id.select_all_cb);
        all.performClick();
        // Select-all updates the count only after posted work runs, hence the wait.
        waitFor(() -> text(R.id.selected_item_tv).equals("3 videos selected"));
        for (int i = 0; i < 3; i++) {
            assertTrue(((CheckBox) row(i).findViewById(R.id.select_item_cb)).isChecked());
        }
        row(0).findViewById(R.id.select_item_fl).performClick();
        waitFor(() -> !all.isChecked());
        assertEquals("2 videos selected", text(R.id.selected_item_tv));

        // share both through the FileProvider; selection ends
        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new ActivityInfo();
        sharer.activityInfo.packageName = "some.app";
        // Registers a target for a multi-video send so the share has somewhere to go.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND_MULTIPLE).setType("video/*"), sharer);
        view(R.id.ll_share).performClick();
        Intent shared = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        List<Uri> uris = shared.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Only the two checked rows are shared.
        assertEquals(2, uris.size());
        assertEquals("company.brother.reversevideo.utils.provider", uris.get(0).getAuthority());
        idle(500); // selection ended
        assertEquals(View.GONE, view(R.id.history_item_tool).getVisibility());

        // delete "old" through the delete dialog
        row(2).performLongClick();
        view(R.id.ll_delete).performClick();
        // dialog() idles first so the dialog is shown before its button is found.
        dialog().findViewById(R.id.delete_confirm).performClick();
        // Deletion runs off the main thread, so the test waits for the list to shrink.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertFalse(new File(dir, "old.mp4").exists());
        assertEquals(Arrays.asList("new", "mid"), titles());

        // rename "new" through the rename dialog, keeping the extension
        row(0).performLongClick();
        view(R.id.ll_rename).performClick();
        EditText name = dialog().findViewById(R.id.content);
        // The rename field starts with the name without its extension.
        assertEquals("new", name.getText().toString());
        name.setText("renamed");
        dialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> titles().get(0).equals("renamed"));
        // The extension is kept, so "renamed" becomes renamed.mp4.
        assertTrue(new File(dir, "renamed.mp4").exists());
        assertFalse(new File(dir, "new.mp4").exists());
        idle(500); // selection ended
        assertEquals(View.GONE, view(R.id.history_item_tool).getVisibility());

        // pull to refresh reloads the list
        ((HistoryFragment) activity.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        waitFor(() -> !((SwipeRefreshLayout) view(R.id.history_swipe_refresh)).isRefreshing());
        assertEquals(Arrays.asList("renamed", "mid"), titles());

        // Back during selection clears it; then Up closes the screen
        row(1).performLongClick();
        // a tap before the list is laid out again finds no row, and is ignored
        row(0).performClick();
        // A null here proves the tap started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Back during selection only clears it, so the screen must not finish.
        activity.onBackPressed();
        idle(500);
        assertEquals(View.GONE, view(R.id.history_item_tool).getVisibility());
        assertFalse(activity.isFinishing());
        // Up is the home menu item and finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionAskedThenEmptyViewOrDenialClosesScreen() throws Exception {
        activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // The screen asks for storage on its own when it opens without the permissions.
        assertEquals(STORAGE[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // granted: the empty folder shows the empty view
        shadowOf(app).grantPermissions(STORAGE);
        // The shadow records the request but never answers it, so the grant is delivered by hand
        // with request code 1001.
        activity.onRequestPermissionsResult(1001, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> view(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.history_list).getVisibility());
        // a video saved meanwhile (another screen reset the file list) shows on the next refresh
        new File(dir, "later.mp4").createNewFile();
        ((MainApp) app).getAppComponent().fileManager().invalidate();
        ((HistoryFragment) activity.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        waitFor(() -> ((RecyclerView) view(R.id.history_list)).getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, view(R.id.history_list).getVisibility());
        assertEquals(View.GONE, view(R.id.empty_view).getVisibility());

        // denied: the toast, and the screen closes
        shadowOf(app).denyPermissions(STORAGE);
        // A fresh screen is built for the denial case.
        activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        activity.onRequestPermissionsResult(1001, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.this_feature_is_not_prepare_because_you_do_not_grant_some_the_permissions),
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /**
     * Reads only attached children, so it reflects rows laid out so far, not the adapter's full
     * contents.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.video_title)).getText().toString());
        }
        return titles;
    }

    private View row(int i) {
        // Returns null when the list has fewer laid-out children than the index.
        return list.getChildAt(i);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private android.app.Dialog dialog() {
        // idleFor(0) runs tasks already due without advancing the clock.
        idle(0);
        return ShadowDialog.getLatestDialog();
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper while FileManagerImpl's disk thread works (10 s at most). */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of a 20 ms sleep plus 50 ms of looper time, about 10 seconds at most,
        // before the final assertion fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(50);
        }
        assertTrue("timed out", done.getAsBoolean());
        idle(50); // lets the list lay out what arrived
    }
}
