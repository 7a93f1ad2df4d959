// Stand-in for the Universal Video View library's com.universalvideoview.UniversalVideoView (not
// served by any registry here): android.widget.VideoView with a UniversalMediaController and a
// VideoViewCallback. setFullscreen reports onScaleChange; start/pause and buffering are reported to
// the callback with the view's MediaPlayer.
package com.universalvideoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

public class UniversalVideoView extends VideoView {
    private UniversalMediaController controller;
    private VideoViewCallback callback;
    private MediaPlayer mediaPlayer;
    private boolean fullscreen;

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The player is only handed out through these listeners.
        setOnPreparedListener(mp -> {
            mediaPlayer = mp;
            updateController();
        });
        setOnInfoListener((mp, what, extra) -> {
            mediaPlayer = mp;
            if (callback != null) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    callback.onBufferingStart(mp);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    callback.onBufferingEnd(mp);
                }
            }
            return false;
        });
    }

    public void setMediaController(UniversalMediaController mediaController) {
        controller = mediaController;
        if (controller != null) {
            controller.setMediaPlayer(this);
        }
    }

    public void setVideoViewCallback(VideoViewCallback videoViewCallback) {
        callback = videoViewCallback;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        updateController();
        if (callback != null) {
            callback.onScaleChange(fullscreen);
        }
    }

    @Override
    public void start() {
        super.start();
        updateController();
        if (callback != null) {
            callback.onStart(mediaPlayer);
        }
    }

    @Override
    public void pause() {
        super.pause();
        updateController();
        if (callback != null) {
            callback.onPause(mediaPlayer);
        }
    }

    private void updateController() {
        if (controller != null) {
            controller.update();
        }
    }

    /** What the view reports to its host. */
    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }
}
