/*
 * Runs real conversions through ProcessorService after the convert screen has gone, and follows
 * them through notifications. setUp makes a two-second clip with video and audio using ffmpeg and
 * points the output folder at a temporary folder. It then creates the service and registers its
 * binder, so that binding from the app reaches this same instance. convert() opens the convert
 * screen, taps Convert and picks a quality. dialog() finds a shown dialog fragment, and
 * idleUntil() runs the main looper while ffmpeg works on other threads. Each test waits for the
 * service to stop itself, and treats that as the point when its queued commands are finished.
 */
package company.brother.reversevideo.features.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import company.brother.reversevideo.R;
import company.brother.reversevideo.features.camera.RecordMode;
import company.brother.reversevideo.features.convertvideo.ConvertVideoActivity;
import company.brother.reversevideo.features.main.MainActivity;
import company.brother.reversevideo.features.product.ProductActivity;
import company.brother.reversevideo.task.MediaFile;

/** Conversions that run in ProcessorService with no screen open, followed in notifications. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundProcessingTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder(RuntimeEnvironment.getApplication().getCacheDir());

    private Application app;
    private File outDir;
    private MediaFile clip;
    private ServiceController<ProcessorService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // mkdirs creates the public DCIM folder, with any missing parents, in Robolectric's file
        // system; if the folder already exists it does nothing.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
        outDir = tmp.newFolder("out");
        File in = tmp.newFolder("in");
        // A sine source is added as a second input, so the clip has an audio track as well as
        // video, both lasting two seconds.
        Process p = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=duration=2:size=160x120:rate=10", "-f", "lavfi", "-i", "sine=d=2",
                "-pix_fmt", "yuv420p", new File(in, "clip.mp4").getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        clip = new MediaFile(in.getPath(), "clip", "mp4");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.setting_path_key), outDir.getPath()).commit();
        // Only create() is called, with no startCommand. The binder returned by onBind is
        // registered, so a bindService call for ProcessorService receives this instance's binder.
        service = Robolectric.buildService(ProcessorService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ProcessorService.class), service.get().onBind(new Intent()));
    }

    /** Opens the convert screen on the clip, taps Convert and picks the 480p quality. */
    private ActivityController<ConvertVideoActivity> convert() {
        Intent intent = new Intent(app, ConvertVideoActivity.class)
                .putExtra("record_mode", RecordMode.VIDEO_REVERSE_MODE).putExtra("video_key", clip);
        ActivityController<ConvertVideoActivity> screen =
                Robolectric.buildActivity(ConvertVideoActivity.class, intent).setup();
        screen.get().findViewById(R.id.ll_converse).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((AlertDialog) dialog(screen, null).getDialog()).getListView();
        // The item click passes the row view, position 2 and id 2, as a tap on the third row
        // would.
        list.performItemClick(list.getChildAt(2), 2, 2);
        return screen;
    }

    /**
     * A null tag matches any dialog fragment. reduce keeps the last match in the fragment
     * manager's list, and orElseThrow fails the test when none is shown.
     */
    private static DialogFragment dialog(ActivityController<ConvertVideoActivity> screen, String tag) {
        return (DialogFragment) screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogFragment && (tag == null || tag.equals(f.getTag())))
                .reduce((a, b) -> b).orElseThrow();
    }

    /**
     * String.valueOf turns a missing title into the text "null", so a notification without a title
     * is filtered out instead of throwing.
     */
    private List<Notification> notifications(String title) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .filter(n -> title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))))
                .collect(Collectors.toList());
    }

    /** Runs the main looper (where ffmpeg reports) until the condition holds, for a minute at most. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Each pass sleeps 20 ms so the conversion threads can progress, then delivers whatever
        // they have posted to the main looper. The assertion fails the test once 60 seconds have
        // passed.
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void backgroundButtonEndsInSuccessNotificationThatOpensTheProduct() throws Exception {
        ActivityController<ConvertVideoActivity> screen = convert();
        shadowOf(Looper.getMainLooper()).idle();
        // After the quality is picked, the dialog tagged "dialog" is the one that offers the
        // background button.
        dialog(screen, "dialog").getDialog().findViewById(R.id.on_background_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
        // The screen is destroyed, so from here the conversion runs with no activity alive.
        screen.pause().stop().destroy();

        // The title is the output's name, so notifications for this command can be found by
        // "clip_reverse".
        Notification progress = notifications("clip_reverse").get(0);
        assertEquals("channel_01", progress.getChannelId());
        // ffmpeg's progress may already have replaced the posted one, so the title is compared
        assertEquals("clip_reverse", String.valueOf(shadowOf(service.get())
                .getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TITLE)));
        idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());

        File output = new File(outDir, "clip_reverse.mp4");
        assertTrue(output.length() > 0);
        List<Notification> done = notifications("clip_reverse");
        // There is still exactly one notification with this title after completion, which shows
        // the success notification replaced the progress one instead of being added beside it.
        assertEquals(1, done.size());
        assertEquals(app.getString(R.string.success), done.get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
        // getSavedIntent reads the intent wrapped in the PendingIntent that a tap on the
        // notification would send.
        Intent product = shadowOf(done.get(0).contentIntent).getSavedIntent();
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(clip.getPath(), ((MediaFile) product.getSerializableExtra("in_video")).getPath());
        assertEquals(output.getPath(), ((MediaFile) product.getSerializableExtra("out_video")).getPath());
        // the choice stays: the next conversion runs in the background too
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(app.getString(R.string.setting_processing_on_background_key), false));
    }

    @Test
    public void cancelActionDropsTheCommandAndItsNotificationAndTheNextOneRuns() throws Exception {
        // With the background setting already on, Convert skips the dialog with the background
        // button.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.setting_processing_on_background_key), true).commit();
        ActivityController<ConvertVideoActivity> screen = convert();
        // Convert goes straight back to the main screen
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(app.getString(R.string.the_video_is_being_processed), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.get().isFinishing());

        // The cancel action is taken now, while the notification is still up, because cancelling
        // removes it.
        Notification.Action cancel = notifications("clip_reverse").get(0).actions[0];
        // a second command waits while the first runs
        String second = service.get().processVideo(clip, new MediaFile(outDir.getPath(), "second", "mp4"));
        assertEquals(0, service.get().presenter.findTask(second).getProgress());

        Intent cancelIntent = shadowOf(cancel.actionIntent).getSavedIntent();
        assertEquals("cancel_command_action", cancelIntent.getAction());
        String first = cancelIntent.getStringExtra("command_id");
        // The cancel intent is delivered through onStartCommand with flags 0 and start id 2, as
        // the system would deliver the notification action.
        service.withIntent(cancelIntent).startCommand(0, 2);

        assertFalse(service.get().hasTask(first));
        assertTrue(notifications("clip_reverse").isEmpty());
        // the notification left up is the waiting command's
        assertEquals(1, notifications("second").size());
        // The progress moving to 1 shows the waiting command started once the first was dropped.
        assertEquals(1, service.get().presenter.findTask(second).getProgress());
        screen.pause().stop().destroy();
        idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        // The cancelled command never produces its output, while the second one writes a non-empty
        // file.
        assertFalse(new File(outDir, "clip_reverse.mp4").exists());
        assertTrue(new File(outDir, "second.mp4").length() > 0);
    }
}
