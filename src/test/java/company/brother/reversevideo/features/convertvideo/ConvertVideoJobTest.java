/*
 * Runs the convert screen's real ffmpeg work under Robolectric, using clips made by an ffmpeg
 * binary on the host. setUp points the output folder at a temporary folder and hands a live
 * ProcessorService binder to any bindService call. It also collects every progress percentage
 * broadcast with status 0. Tests build an intent around a MediaFile and drive the Convert button
 * and the quality chooser through convert(). They then pump the main looper with await() until the
 * processing dialog shows success or a failure status. Outputs are judged by sampling frame
 * colours with ffmpeg and by counting audio streams with ffprobe.
 */
package company.brother.reversevideo.features.convertvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.vincent.filepicker.activity.VideoPickActivity;

import company.brother.reversevideo.R;
import company.brother.reversevideo.externallib.processvideo.task.base.ProcessMessage;
import company.brother.reversevideo.features.camera.RecordMode;
import company.brother.reversevideo.features.customview.dialog.ChoiceDialogFragment;
import company.brother.reversevideo.features.customview.dialog.ProcessingDialogFragment;
import company.brother.reversevideo.features.main.MainActivity;
import company.brother.reversevideo.features.product.ProductActivity;
import company.brother.reversevideo.features.selectvideo.SelectActivity;
import company.brother.reversevideo.features.service.ProcessorService;
import company.brother.reversevideo.settings.SharedPrefSettings;
import company.brother.reversevideo.task.MediaFile;
import company.brother.reversevideo.util.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job: reverse or loop a picked video in the foreground, from the convert screen to the output file. */
@RunWith(RobolectricTestRunner.class)
public class ConvertVideoJobTest {
    /**
     * Rooted in the app's cache dir, so clips and outputs stay in app storage and are removed
     * after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder(RuntimeEnvironment.getApplication().getCacheDir());
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The failure and cancel tests assert that this public folder is empty afterwards.
     */
    private final File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    /**
     * JUnit makes a new test instance per method, so each test starts with an empty list. The
     * order of entries is the order broadcasts arrived on the main looper.
     */
    private final List<Integer> percents = new ArrayList<>();
    private File outDir;

    @Before
    public void setUp() throws Exception {
        outDir = tmp.newFolder("out");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.setting_path_key), outDir.getPath()).commit();
        dcim.mkdirs();
        ProcessorService service = Robolectric.buildService(ProcessorService.class).create().get();
        // Makes Robolectric answer any bindService for ProcessorService with this instance's
        // binder, so the activity drives a real service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ProcessorService.class), service.onBind(null));
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ProcessMessage m = (ProcessMessage) intent.getSerializableExtra("message_command");
                // Messages with any status other than 0 are ignored, so only progress updates land
                // in the list.
                if (m.getStatus() == 0) percents.add(m.getProgress());
            }
        }, new IntentFilter("update_progressing_ui"));
    }

    @Test
    public void reversePlaysTheClipBackwards() throws Exception {
        // 7 s: two parts of the 6 s split, reversed and joined last part first
        File clip = clip(tmp.getRoot(), 7, true);
        // Index 3 is the quality picked in the chooser.
        ConvertVideoActivity activity = convert(intent(RecordMode.VIDEO_REVERSE_MODE, clip), 3);
        View success = result(activity);
        await(looper()::idle, () -> success.getVisibility() == View.VISIBLE);
        File out = new File(outDir, "clip_reverse.mp4");
        // The last frame of the clip (blue) must become the first frame of the output, and the
        // first (red) the last.
        assertEquals(colour(clip, -1), colour(out, 0));
        assertEquals(colour(clip, 0), colour(out, -1));
        // split, reverse, join: a third each, in order
        assertTrue(percents.contains(33) && percents.contains(66) && rising(percents));

        success.findViewById(R.id.show_btn).performClick();
        // The Show button opens the product screen for the result.
        assertEquals(ProductActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withTheDefaultFolderTheOutputCanBeShared() throws Exception {
        // With the path preference removed, the output falls back to a ReverseVideo folder under
        // external storage, as the next assertion checks.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove(app.getString(R.string.setting_path_key)).commit();
        ConvertVideoActivity activity = convert(intent(RecordMode.VIDEO_REVERSE_MODE, clip(tmp.getRoot(), 3, true)), 3);
        View success = result(activity);
        await(looper()::idle, () -> success.getVisibility() == View.VISIBLE);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ReverseVideo/clip_reverse.mp4").exists());

        success.findViewById(R.id.show_btn).performClick();
        ProductActivity product = Robolectric.buildActivity(ProductActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new ActivityInfo();
        sharer.activityInfo.packageName = "some.app";
        // Without a resolvable target for a video send, the share would start nothing. The started
        // intent wraps the send under EXTRA_INTENT, as a chooser does.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("video/*"), sharer);
        product.findViewById(R.id.ll_share).performClick();
        Intent shared = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is handed to other apps as a content Uri under the app's FileProvider
        // authority, not as a file path.
        assertEquals("content", uri.getScheme());
        assertEquals("company.brother.reversevideo.utils.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/ReverseVideo/clip_reverse.mp4"));
    }

    @Test
    public void reverseOfAClipWithoutSoundKeepsNone() throws Exception {
        // "keep the sound" is on by default
        File clip = clip(tmp.getRoot(), 3, false);
        View success = result(convert(intent(RecordMode.VIDEO_REVERSE_MODE, clip), 3));
        await(looper()::idle, () -> success.getVisibility() == View.VISIBLE);
        File out = new File(outDir, "clip_reverse.mp4");
        assertEquals(colour(clip, -1), colour(out, 0));
        // ffprobe prints nothing when selecting audio streams from a file that has none. Zero
        // bytes of output therefore proves the result has no audio track, even though keeping the
        // sound is on.
        assertEquals(0, run("ffprobe", "-v", "error", "-select_streams", "a", "-show_streams", out.getPath()).length);
    }

    @Test
    public void loopFromTheLibraryAlternatesTheClipAndItsReverse() throws Exception {
        // The clip is placed in the public Movies folder so the picker lists it.
        File clip = clip(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), 3, true);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.setting_enable_output_audio_key), false).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_library).performClick();
        Intent select = shadowOf(main).getNextStartedActivity();
        SelectActivity selectActivity = Robolectric.buildActivity(SelectActivity.class, select).setup().get();
        Intent pick = shadowOf(selectActivity).getNextStartedActivity();
        VideoPickActivity picker = Robolectric.buildActivity(VideoPickActivity.class, pick).setup().get();
        // The first child of the picker's content view holds the list, and clicking item 0 picks
        // the only video.
        ViewGroup content = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) content.getChildAt(0)).performItemClick(null, 0, 0);
        // Results are fed back along the chain by hand, innermost first: picker to SelectActivity,
        // then SelectActivity to the main screen.
        shadowOf(selectActivity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shadowOf(main).receiveResult(select, Activity.RESULT_OK, shadowOf(selectActivity).getResultIntent());
        looper().idle();
        // Index 1 of the mode chooser is Loop.
        choose(main, 1); // Loop
        Intent convert = shadowOf(main).getNextStartedActivity();

        ConvertVideoActivity activity = convert(convert, 3);
        View success = result(activity);
        await(looper()::idle, () -> success.getVisibility() == View.VISIBLE);
        // the clip, its reverse, the clip...: loop count times, without sound as set
        File out = new File(outDir, "clip_loop.mp4");
        int count = new SharedPrefSettings(app).getLoopCount();
        long ms = MediaUtils.getDurationMs(clip.getPath());
        // The output is count copies that alternate forward and reversed, so its length is count
        // times the clip's, within 400 ms. For example, a count of 3 and a 3000 ms clip give about
        // 9000 ms.
        assertEquals(count * ms, MediaUtils.getDurationMs(out.getPath()), 400);
        // Half a second into the second copy, the reversed clip shows the source's end. For a 3 s
        // clip that is 3.5 s, which should be blue. At 6.5 s the third, forward copy shows red.
        assertEquals(colour(clip, -1), colour(out, ms / 1000.0 + 0.5));
        assertEquals(colour(clip, 0), colour(out, 2 * ms / 1000.0 + 0.5));
        assertEquals(0, run("ffprobe", "-v", "error", "-select_streams", "a", "-show_streams", out.getPath()).length);
        // reverse fills the first 1/count of the bar, the join the rest
        assertTrue(percents.contains(100 / count) && rising(percents));
    }

    @Test
    public void existingOutputIsReplacedOnlyOnceDeleted() throws Exception {
        File out = new File(outDir, "clip_reverse.mp4");
        // a folder with content stands in for an output that cannot be deleted
        new File(out, "x").mkdirs();
        // A quality index of -1 skips the chooser, because the replace-existing dialog comes
        // first.
        ConvertVideoActivity activity = convert(intent(RecordMode.VIDEO_REVERSE_MODE, tmp.newFile("clip.mp4")), -1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        looper().idle();
        // A failed delete shows this toast and goes no further.
        assertEquals(app.getString(R.string.error_delete_message), ShadowToast.getTextOfLatestToast());

        // Once emptied, the folder can be deleted, so the second try succeeds.
        new File(out, "x").delete();
        activity.findViewById(R.id.ll_converse).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        looper().idle();
        assertFalse(out.exists());
        // dialog() throws if no chooser fragment is present, so this call is the check.
        dialog(activity, ChoiceDialogFragment.class); // the quality picker follows
    }

    @Test
    public void failedFfmpegShowsTheFailureAndCleansUp() throws Exception {
        // not a video
        View result = result(convert(intent(RecordMode.VIDEO_REVERSE_MODE, tmp.newFile("clip.mp4")), 3));
        TextView status = result.findViewById(R.id.status_tv);
        // Failure shows up only as the status text, so the wait polls it.
        await(looper()::idle, () -> status.getText().toString().equals(app.getString(R.string.failure_execute_command)));
        assertEquals(View.GONE, result.findViewById(R.id.show_btn).getVisibility());
        // No intermediate files may remain in DCIM after a failure.
        assertEquals(0, dcim.list().length);
    }

    @Test
    public void cancelDuringTheJoinStopsFfmpegAndRemovesTheOutput() throws Exception {
        File clip = clip(tmp.getRoot(), 3, true);
        // Index 0 picks the first quality level.
        ConvertVideoActivity activity = convert(intent(RecordMode.VIDEO_REVERSE_MODE, clip), 0);
        ProcessingDialogFragment dialog = dialog(activity, ProcessingDialogFragment.class);
        File out = new File(outDir, "clip_reverse.mp4");
        // one task at a time until the join's ffmpeg writes the output: the job cannot end meanwhile
        await(looper()::runOneTask, out::exists);
        dialog.getDialog().findViewById(R.id.cancel_btn).performClick();

        // Waits until no child process has the output path among its arguments, meaning the ffmpeg
        // writing it has ended.
        await(looper()::idle, () -> !writing(out));
        assertFalse(out.exists());
        assertEquals(0, dcim.list().length);
        // Cancelling also removes the processing dialog.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void leavingBeforeTheServiceConnectsStillUnbindsIt() throws Exception {
        // Only created, so the activity is not yet started or bound.
        ActivityController<ConvertVideoActivity> screen = Robolectric.buildActivity(ConvertVideoActivity.class,
                intent(RecordMode.VIDEO_REVERSE_MODE, tmp.newFile("clip.mp4"))).create();
        // shown and left at once: the looper has not yet delivered the connection
        looper().runPaused(() -> screen.start().stop());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    private Intent intent(RecordMode mode, File clip) {
        // The MediaFile is built from folder, base name and extension, which is why every clip
        // here is named clip.mp4.
        return new Intent(app, ConvertVideoActivity.class).putExtra("record_mode", mode)
                .putExtra("video_key", new MediaFile(clip.getParent(), "clip", "mp4"));
    }

    /** Builds the convert screen, taps Convert and, unless negative, picks the quality of that index. */
    private static ConvertVideoActivity convert(Intent intent, int quality) {
        // setup does not run everything the screen posts, so the idle that follows settles the
        // screen before Convert is tapped. The second idle lets the chooser or dialog appear.
        ConvertVideoActivity activity = Robolectric.buildActivity(ConvertVideoActivity.class, intent).setup().get();
        looper().idle();
        activity.findViewById(R.id.ll_converse).performClick();
        looper().idle();
        if (quality >= 0) choose(activity, quality);
        return activity;
    }

    private static void choose(FragmentActivity activity, int index) {
        ListView list = ((AlertDialog) dialog(activity, ChoiceDialogFragment.class).getDialog()).getListView();
        // performItemClick needs a row view, so one is built from the adapter for that index.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        // shows the processing dialog, but runs nothing that ffmpeg has posted yet
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    private static View result(ConvertVideoActivity activity) {
        return dialog(activity, ProcessingDialogFragment.class).getDialog().findViewById(R.id.success_layout);
    }

    private static <T extends Fragment> T dialog(FragmentActivity activity, Class<T> type) {
        // Throws NoSuchElementException when no fragment of that type is attached.
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    private static boolean writing(File file) {
        // Only direct children of the test JVM are checked. If the platform hides a process's
        // arguments, the process counts as not writing.
        return ProcessHandle.current().children().anyMatch(
                p -> p.info().arguments().map(a -> Arrays.asList(a).contains(file.getPath())).orElse(false));
    }

    private static boolean rising(List<Integer> values) {
        // Checks the values never decrease; an empty or one-element list counts as rising.
        return IntStream.range(1, values.size()).allMatch(i -> values.get(i) >= values.get(i - 1));
    }

    private static ShadowLooper looper() {
        return shadowOf(Looper.getMainLooper());
    }

    /** Runs the main looper (where ffmpeg reports) by the given step until done, two minutes at most. */
    private static void await(Runnable step, BooleanSupplier done) throws InterruptedException {
        // The timeout is checked before each step, so a hang fails after two minutes.
        for (long end = System.currentTimeMillis() + 120_000; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // ffmpeg runs off the main thread and posts later, so an idle looper waits 10 ms
            // instead of spinning.
            if (looper().isIdle()) Thread.sleep(10); else step.run();
        }
    }

    /** dir/clip.mp4 at 5 fps, with or without sound: red for the first second, blue for the last, green between. */
    private static File clip(File dir, int seconds, boolean sound) throws Exception {
        dir.mkdirs();
        File file = new File(dir, "clip.mp4");
        // The settings shared by the three colour inputs are 32x24 pixels at 5 fps, with each
        // input's duration in seconds appended.
        String c = ":s=32x24:r=5:d=";
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y",
                "-f", "lavfi", "-i", "color=red" + c + 1, "-f", "lavfi", "-i", "color=green" + c + (seconds - 2),
                "-f", "lavfi", "-i", "color=blue" + c + 1, "-f", "lavfi", "-i", "sine=d=" + seconds,
                "-filter_complex", "[0][1][2]concat=n=3[v]", "-map", "[v]", "-pix_fmt", "yuv420p"));
        // The sine input is mapped only on request, so without this the file has no audio stream.
        if (sound) command.addAll(Arrays.asList("-map", "3"));
        command.add(file.getPath());
        run(command.toArray(new String[0]));
        return file;
    }

    /** The main colour (r, g or b) amid the frame at the given second; of the last frame if negative. */
    private static char colour(File video, double at) throws Exception {
        // For a negative time, -sseof seeks that many seconds before the end and up to 100 frames
        // are decoded, so the last decoded frame is the file's last. Otherwise one frame is taken
        // at the given second. crop=2:2 keeps the centred 2x2 pixels, and scaling to 1x1 leaves
        // one RGB triple per frame.
        byte[] rgb = run("ffmpeg", "-v", "error", at < 0 ? "-sseof" : "-ss", String.valueOf(at), "-i", video.getPath(),
                "-vf", "crop=2:2,scale=1:1", "-frames:v", at < 0 ? "100" : "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        // The last three bytes are the pixel of the last decoded frame, masked to 0 to 255.
        int n = rgb.length, r = rgb[n - 3] & 255, g = rgb[n - 2] & 255, b = rgb[n - 1] & 255;
        // Red wins only when it is strictly above both other values; otherwise green wins if it is
        // above blue; otherwise the answer is blue.
        return r > g && r > b ? 'r' : g > b ? 'g' : 'b';
    }

    private static byte[] run(String... command) throws Exception {
        // stderr goes to the test log. stdout is read fully before waitFor, so a full pipe cannot
        // stall the process.
        Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        byte[] out = p.getInputStream().readAllBytes();
        // Any non-zero exit code fails the test.
        assertEquals(0, p.waitFor());
        return out;
    }
}
