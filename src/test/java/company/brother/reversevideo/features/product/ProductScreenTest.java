/*
 * Exercises the product screen that shows a conversion's input and output. It covers deleting the
 * output, the sizes, ratio, duration and path it displays, and what happens when the input or
 * output is missing. setUp points the output-folder setting at a temporary folder inside the app
 * cache. clip() writes real MP4 files there with the ffmpeg command-line tool, so an ffmpeg
 * executable must be on the PATH. open() builds the activity from ProductActivity.createIntent and
 * runs the main looper before any assertion.
 */
package company.brother.reversevideo.features.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import company.brother.reversevideo.R;
import company.brother.reversevideo.features.main.MainActivity;
import company.brother.reversevideo.task.MediaFile;

/** The product screen, opened as a conversion opens it: ProductActivity.createIntent(input, output). */
@RunWith(RobolectricTestRunner.class)
public class ProductScreenTest {
    /**
     * The folder is created under the app's cache directory before each test and deleted after it,
     * so clips from one test never reach another.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder(RuntimeEnvironment.getApplication().getCacheDir());
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the path setting is in place before any activity reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.setting_path_key), tmp.getRoot().getPath()).commit();
    }

    /** A tiny test clip of the given length, made with ffmpeg. */
    private MediaFile clip(String name, int seconds) throws Exception {
        // The lavfi testsrc source generates a synthetic 160x120, 10 fps video lasting the given
        // number of seconds. -y overwrites an existing file, and the file name matches the
        // MediaFile built below. inheritIO sends ffmpeg's errors to the test output.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=duration=" + seconds + ":size=160x120:rate=10", "-pix_fmt", "yuv420p",
                new File(tmp.getRoot(), name + ".mp4").getPath()).inheritIO().start();
        // A nonzero exit code fails the test here, rather than later through a missing or empty
        // file.
        assertEquals(0, p.waitFor());
        return new MediaFile(tmp.getRoot().getPath(), name, "mp4");
    }

    private ProductActivity open(MediaFile in, MediaFile out) {
        ProductActivity activity = Robolectric.buildActivity(ProductActivity.class,
                ProductActivity.createIntent(app, in, out)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String text(ProductActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void deletingTheOutputRemovesItAndReturnsToMain() throws Exception {
        // The input and output are separate files of different lengths, so the test can tell that
        // only the output was deleted.
        MediaFile in = clip("in", 1);
        MediaFile out = clip("out", 2);
        ProductActivity activity = open(in, out);

        activity.findViewById(R.id.ll_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(out.getPath()).exists());
        assertTrue(new File(in.getPath()).exists());
        // The main screen's start is read from the application's shadow, which records activity
        // starts made through any context.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsSizesAndRatioOrSaysTheInputIsMissing() throws Exception {
        // a loop output is larger than its input: the bar shows input bytes over output bytes in %
        MediaFile in = clip("in", 1);
        MediaFile out = clip("out", 3);
        long inBytes = new File(in.getPath()).length();
        long outBytes = new File(out.getPath()).length();
        ProductActivity activity = open(in, out);
        ProgressBar bar = activity.findViewById(R.id.bar_video_export_size);
        // The expected value uses integer arithmetic with the multiplication first. For example,
        // 30000 input bytes over 90000 output bytes gives 3000000 / 90000 = 33.
        assertEquals(inBytes * 100 / outBytes, bar.getProgress());
        assertEquals(in.getMegabytesText() + "M", text(activity, R.id.tv_in_video_size));
        assertEquals(out.getMegabytesText() + "M", text(activity, R.id.tv_out_video_size));
        // A three-second output is shown as minutes, seconds and tenths, followed by its size in
        // brackets.
        assertEquals("00:03.0 (" + out.getMegabytesText() + "M)",
                text(activity, R.id.tv_video_time_size));
        assertEquals(out.getPath(), text(activity, R.id.tv_video_path));

        // no input video: the output is still shown, the screen says it cannot load the video
        activity = open(null, out);
        assertEquals("Can not load video! Please try it later!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ProgressBar) activity.findViewById(R.id.bar_video_export_size)).getProgress());
        assertEquals("", text(activity, R.id.tv_in_video_size));
        assertEquals(out.getPath(), text(activity, R.id.tv_video_path));

        // no output video: the screen opens and closes
        Robolectric.buildActivity(ProductActivity.class, ProductActivity.createIntent(app, in, null)).setup().destroy();
    }
}
