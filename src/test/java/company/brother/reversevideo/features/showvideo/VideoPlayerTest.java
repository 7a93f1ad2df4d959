package company.brother.reversevideo.features.showvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import company.brother.reversevideo.R;
import company.brother.reversevideo.task.MediaFile;

/** The player, opened as the product, convert and history screens open it. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder(RuntimeEnvironment.getApplication().getCacheDir());

    private ActivityController<ShowVideoActivity> play(Bundle saved) throws Exception {
        File clip = new File(tmp.getRoot(), "clip.mp4");
        if (!clip.exists()) {
            Process p = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                    "testsrc=duration=2:size=160x120:rate=10", "-pix_fmt", "yuv420p",
                    clip.getPath()).inheritIO().start();
            assertEquals(0, p.waitFor());
        }
        ActivityController<ShowVideoActivity> controller = Robolectric.buildActivity(
                ShowVideoActivity.class, ShowVideoActivity.createIntent(RuntimeEnvironment.getApplication(),
                        new MediaFile(tmp.getRoot().getPath(), "clip", "mp4")));
        if (saved == null) {
            controller.setup();
        } else {
            controller.setup(saved);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private void assertFullscreen(ShowVideoActivity activity, boolean fullscreen, int normalHeight) {
        shadowOf(Looper.getMainLooper()).idle();
        View layout = activity.findViewById(R.id.video_layout);
        assertEquals(fullscreen ? ViewGroup.LayoutParams.MATCH_PARENT : normalHeight,
                layout.getLayoutParams().height);
        assertEquals(!fullscreen, activity.getSupportActionBar().isShowing());
        assertEquals(fullscreen ? View.GONE : View.VISIBLE,
                activity.findViewById(R.id.show_video_ads).getVisibility());
    }

    @Test
    public void fullScreenToggleAndBack() throws Exception {
        ShowVideoActivity activity = play(null).get();
        VideoView video = activity.findViewById(R.id.videoView);
        assertTrue(video.isPlaying());
        View layout = activity.findViewById(R.id.video_layout);
        int height = layout.getWidth() * 9 / 16;
        assertTrue(height > 0);
        assertEquals(height, layout.getHeight());

        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(R.id.media_controller)
                .findViewsWithText(found, "full screen", View.FIND_VIEWS_WITH_TEXT);
        View toggle = found.get(0);
        toggle.performClick();
        assertFullscreen(activity, true, height);
        toggle.performClick();
        assertFullscreen(activity, false, height);

        // Back leaves full screen first, then closes the player
        toggle.performClick();
        activity.onBackPressed();
        assertFullscreen(activity, false, height);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void positionIsKeptAcrossPauseAndRestore() throws Exception {
        ActivityController<ShowVideoActivity> controller = play(null);
        VideoView video = controller.get().findViewById(R.id.videoView);
        video.seekTo(1200);
        Bundle saved = new Bundle();
        controller.pause().saveInstanceState(saved).stop().destroy();
        assertFalse(video.isPlaying());

        video = play(saved).get().findViewById(R.id.videoView);
        assertEquals(1200, video.getCurrentPosition());
        assertTrue(video.isPlaying());
    }
}
