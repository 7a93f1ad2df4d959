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
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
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
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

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

/** Job: reverse or loop a picked video in the foreground, from the convert screen to the output file. */
@RunWith(RobolectricTestRunner.class)
public class ConvertVideoJobTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    private final List<Integer> percents = new ArrayList<>();
    private File outDir;
    private ProcessorService service;

    @Before
    public void setUp() throws Exception {
        outDir = tmp.newFolder("out");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.setting_path_key), outDir.getPath()).commit();
        dcim.mkdirs();
        service = Robolectric.buildService(ProcessorService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ProcessorService.class), service.onBind(null));
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ProcessMessage m = (ProcessMessage) intent.getSerializableExtra("message_command");
                if (m.getCommand() == 0) percents.add(m.getProgress());
            }
        }, new IntentFilter("update_progressing_ui"));
    }

    @Test
    public void reversePlaysTheClipBackwards() throws Exception {
        // 7 s: two parts of the 6 s split, reversed and joined last part first
        File clip = clip(tmp.getRoot(), 7);
        ConvertVideoActivity activity = convert(intent(RecordMode.VIDEO_REVERSE_MODE, clip), 3);
        View success = dialog(activity, ProcessingDialogFragment.class).getDialog().findViewById(R.id.success_layout);
        await(() -> success.getVisibility() == View.VISIBLE);

        File out = new File(outDir, "clip_reverse.mp4");
        assertEquals(colour(clip, -1), colour(out, 0));
        assertEquals(colour(clip, 0), colour(out, -1));
        // split, reverse, join: a third each, in order
        assertTrue(percents.toString(), percents.contains(33) && percents.contains(66) && sorted(percents));

        success.findViewById(R.id.show_btn).performClick();
        Intent product = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
    }

    @Test
    public void loopFromTheLibraryAlternatesTheClipAndItsReverse() throws Exception {
        File clip = clip(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), 3);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_library).performClick();
        Intent select = shadowOf(main).getNextStartedActivity();
        SelectActivity selectActivity = Robolectric.buildActivity(SelectActivity.class, select).setup().get();
        Intent pick = shadowOf(selectActivity).getNextStartedActivity();
        VideoPickActivity picker = Robolectric.buildActivity(VideoPickActivity.class, pick).setup().get();
        find(picker.getWindow().getDecorView()).performItemClick(null, 0, 0);
        shadowOf(selectActivity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shadowOf(main).receiveResult(select, Activity.RESULT_OK, shadowOf(selectActivity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        choose(main, 1); // Loop
        Intent convert = shadowOf(main).getNextStartedActivity();

        ConvertVideoActivity activity = convert(convert, 3);
        View success = dialog(activity, ProcessingDialogFragment.class).getDialog().findViewById(R.id.success_layout);
        await(() -> success.getVisibility() == View.VISIBLE);

        // the clip, its reverse, the clip...: loop count times
        File out = new File(outDir, "clip_loop.mp4");
        int count = new SharedPrefSettings(app).getLoopCount();
        long ms = MediaUtils.getDurationMs(clip.getPath());
        assertEquals(count * ms, MediaUtils.getDurationMs(out.getPath()), 400);
        assertEquals(colour(clip, -1), colour(out, ms / 1000.0 + 0.5));
        assertEquals(colour(clip, 0), colour(out, 2 * ms / 1000.0 + 0.5));
        // reverse fills the first 1/count of the bar, the join the rest
        assertTrue(percents.toString(), percents.contains(100 / count) && sorted(percents));
    }

    @Test
    public void existingOutputIsReplacedOnlyOnceDeleted() throws Exception {
        File clip = clip(tmp.getRoot(), 3);
        File out = new File(outDir, "clip_reverse");
        // a folder with content stands in for an output that cannot be deleted
        new File(out + ".mp4", "x").mkdirs();
        ConvertVideoActivity activity = convert(intent(RecordMode.VIDEO_REVERSE_MODE, clip), -1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.error_delete_message), ShadowToast.getTextOfLatestToast());

        new File(out + ".mp4", "x").delete();
        activity.findViewById(R.id.ll_converse).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(out + ".mp4").exists());
        dialog(activity, ChoiceDialogFragment.class); // the quality picker follows
    }

    @Test
    public void failedFfmpegShowsTheFailureAndCleansUp() throws Exception {
        File bad = tmp.newFile("clip.mp4");
        ConvertVideoActivity activity = convert(intent(RecordMode.VIDEO_REVERSE_MODE, bad), 3);
        View dialog = dialog(activity, ProcessingDialogFragment.class).getDialog().findViewById(R.id.success_layout);
        TextView status = dialog.findViewById(R.id.status_tv);
        await(() -> app.getString(R.string.failure_execute_command).equals(status.getText().toString()));
        assertEquals(View.GONE, dialog.findViewById(R.id.show_btn).getVisibility());
        assertEquals(0, dcim.list().length);
    }

    @Test
    public void cancelStopsFfmpegAndRemovesTheOutput() throws Exception {
        File clip = clip(tmp.getRoot(), 7);
        ConvertVideoActivity activity = convert(intent(RecordMode.VIDEO_REVERSE_MODE, clip), 3);
        ProcessingDialogFragment dialog = dialog(activity, ProcessingDialogFragment.class);
        assertTrue(splitting(clip));
        dialog.getDialog().findViewById(R.id.cancel_btn).performClick();
        await(() -> !splitting(clip));
        assertFalse(new File(outDir, "clip_reverse.mp4").exists());
        assertEquals(0, dcim.list().length);
        assertFalse(dialog.isAdded());
    }

    private Intent intent(RecordMode mode, File clip) {
        return new Intent(app, ConvertVideoActivity.class).putExtra("record_mode", mode)
                .putExtra("video_key", new MediaFile(clip.getParent(), "clip", "mp4"));
    }

    /** Builds the convert screen, taps Convert and, unless negative, picks the quality of that index. */
    private static ConvertVideoActivity convert(Intent intent, int quality) {
        ConvertVideoActivity activity = Robolectric.buildActivity(ConvertVideoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.ll_converse).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (quality >= 0) choose(activity, quality);
        return activity;
    }

    private static void choose(FragmentActivity activity, int index) {
        ListView list = ((AlertDialog) dialog(activity, ChoiceDialogFragment.class).getDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        // shows the processing dialog, but runs nothing that ffmpeg has posted yet
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    private static <T extends Fragment> T dialog(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static boolean splitting(File clip) {
        return ProcessHandle.current().children().anyMatch(
                p -> p.info().arguments().map(a -> Arrays.asList(a).contains(clip.getPath())).orElse(false));
    }

    private static ListView find(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = find(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean sorted(List<Integer> values) {
        for (int i = 1; i < values.size(); i++) if (values.get(i) < values.get(i - 1)) return false;
        return values.get(values.size() - 1) <= 100;
    }

    /** Idles the main looper while ffmpeg runs, up to two minutes. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 120_000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** dir/clip.mp4 of the given seconds at 5 fps: red for the first second, blue for the last, green between; with sound. */
    private static File clip(File dir, int seconds) throws Exception {
        dir.mkdirs();
        File file = new File(dir, "clip.mp4");
        String c = ":s=32x24:r=5:d=";
        ffmpeg("-y", "-f", "lavfi", "-i", "color=red" + c + 1, "-f", "lavfi", "-i", "color=green" + c + (seconds - 2),
                "-f", "lavfi", "-i", "color=blue" + c + 1, "-f", "lavfi", "-i", "sine=d=" + seconds,
                "-filter_complex", "[0][1][2]concat=n=3[v]", "-map", "[v]", "-map", "3", "-pix_fmt", "yuv420p",
                file.getPath());
        return file;
    }

    /** The main colour (r, g or b) in the middle of the frame at the given second, or of the last frame when negative. */
    private static char colour(File video, double at) throws Exception {
        byte[] rgb = ffmpeg(at < 0 ? "-sseof" : "-ss", String.valueOf(at), "-i", video.getPath(),
                "-vf", "crop=2:2,scale=1:1", "-frames:v", at < 0 ? "100" : "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        int n = rgb.length - 3;
        int r = rgb[n] & 255, g = rgb[n + 1] & 255, b = rgb[n + 2] & 255;
        return r > g && r > b ? 'r' : g > b ? 'g' : 'b';
    }

    private static byte[] ffmpeg(String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error"));
        command.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        byte[] out;
        try (InputStream in = p.getInputStream()) {
            out = in.readAllBytes();
        }
        assertEquals(0, p.waitFor());
        return out;
    }
}
