/*
 * Plays one MediaFile, passed in the launching intent, in a UniversalVideoView with its media
 * controller, inside a 16:9 box with a banner ad. setupViews reads the file, wires up the
 * controller and delays the start of playback until the layout can report a width. The activity
 * registers as the view's callback, so onScaleChange can switch between the 16:9 box and full
 * screen, hiding the action bar and ad in full screen. seekPosition keeps the playback position
 * across pause and saved instance state, for startVideo to seek to. Back leaves full screen before
 * it closes the activity.
 */
package company.brother.reversevideo.features.showvideo;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import company.brother.reversevideo.R;
import company.brother.reversevideo.base.BaseActivity;
import company.brother.reversevideo.task.MediaFile;

public class ShowVideoActivity extends BaseActivity implements UniversalVideoView.VideoViewCallback {
    private static final String TAG = "Brother.Company." + ShowVideoActivity.class.getSimpleName();

    UniversalVideoView videoView;
    UniversalMediaController mediaController;
    private MediaFile video;
    private View videoLayout;
    private int seekPosition;
    private boolean fullscreen;
    private int videoHeight;
    private AdView adView;

    /**
     * The MediaFile travels as a Serializable extra under video_url, which setupViews reads back.
     */
    public static Intent createIntent(Context context, MediaFile video) {
        Intent intent = new Intent(context, ShowVideoActivity.class);
        intent.putExtra("video_url", video);

        return intent;
    }

    /**
     * Posting to the layout makes startVideo run after the current setup, once the layout can be
     * measured; run directly, getWidth() could still be 0.
     */
    private void loadVideo(String path) {
        videoLayout.post(() -> startVideo(path));
    }

    /**
     * Does nothing when there is no support action bar.
     */
    private void updateActionBar(boolean visible) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (visible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    private void startVideo(String path) {
        // Height for a 16:9 box from the current width: 1080 px wide gives 607 px, with 607.5
        // truncated. It is kept in videoHeight so onScaleChange can restore it when leaving full
        // screen.
        videoHeight = (int) (videoLayout.getWidth() * 9f / 16f);
        ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = videoHeight;
        videoLayout.setLayoutParams(params);

        videoView.setVideoPath(path);
        videoView.requestFocus();
        // Resume from the position given back by onRestoreInstanceState (0 on a fresh start)
        videoView.seekTo(seekPosition);
        videoView.start();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_show_video;
    }

    @Override
    protected void setupViews() {
        // The cast relies on the extra set by createIntent.
        video = (MediaFile) getIntent().getSerializableExtra("video_url");
        videoLayout = findViewById(R.id.video_layout);
        videoView = findViewById(R.id.videoView);
        mediaController = findViewById(R.id.media_controller);
        mediaController.setTitle(video.getName());
        videoView.setMediaController(mediaController);

        loadVideo(video.getPath());
        // The activity receives full-screen changes from the video view through this callback.
        videoView.setVideoViewCallback(this);
        videoView.setOnCompletionListener(mp -> onVideoCompleted(mp));

        initAds();
    }

    @Override
    protected Fragment createFragment() {
        return null;
    }

    @Override
    protected boolean showBackButton() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // fullscreen is kept up to date by onScaleChange, so the first Back only leaves full
        // screen and the second one closes the screen.
        if (fullscreen) {
            videoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a playing video updates seekPosition, so a paused video keeps the last stored
        // position.
        if (videoView != null && videoView.isPlaying()) {
            seekPosition = videoView.getCurrentPosition();
            Log.d(TAG, "onPause mSeekPosition=" + seekPosition);
            videoView.pause();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        // getInt gives 0 when the key is missing.
        seekPosition = outState.getInt("seek_position_key");
        Log.d(TAG, "onRestoreInstanceState Position=" + seekPosition);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState Position=" + videoView.getCurrentPosition());
        // Saves seekPosition, which onPause fills in only when the video was playing. This is not
        // the live position logged on the line above.
        outState.putInt("seek_position_key", seekPosition);
    }

    /**
     * These VideoViewCallback methods, and the completion handler, have empty bodies, so those
     * events are not handled.
     */
    @Override
    public void onPause(MediaPlayer player) {
    }

    private static void onVideoCompleted(MediaPlayer mp) {
    }

    @Override
    public void onStart(MediaPlayer player) {
    }

    @Override
    public void onBufferingStart(MediaPlayer player) {
    }

    @Override
    public void onBufferingEnd(MediaPlayer player) {
    }

    /**
     * Called by the video view when it enters or leaves full screen. Full screen stretches the
     * layout to the parent in both directions, and leaving it restores the 16:9 height computed in
     * startVideo.
     */
    @Override
    public void onScaleChange(boolean isFullscreen) {
        this.fullscreen = isFullscreen;
        if (isFullscreen) {
            ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoLayout.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = this.videoHeight;
            videoLayout.setLayoutParams(layoutParams);
        }

        updateActionBar(!isFullscreen);
        setAdVisible(!isFullscreen);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden ad frees its space for the full-screen video.
     */
    private void setAdVisible(boolean visible) {
        adView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Loads one banner request, with the device_test_id string registered as a test device. The
     * listener only logs, and it is attached after loadAd is called.
     */
    private void initAds() {
        adView = findViewById(R.id.show_video_ads);
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getString(R.string.device_test_id))
                .build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d(TAG, "onAdLoaded: ");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // i is the error code that the ads SDK passes in.
                Log.e(TAG, "onAdFailedToLoad: " + i);
            }
        });
    }
}
