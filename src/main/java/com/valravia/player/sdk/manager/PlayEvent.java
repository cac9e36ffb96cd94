package com.valravia.player.sdk.manager;

import android.graphics.Bitmap;
import android.view.SurfaceView;

import com.valravia.player.jni.MediaPlayer;
import com.valravia.player.sdk.entity.AdInfo;
import com.valravia.player.sdk.widget.VideoView;

/**
 * Events between the player and its screen.
 */
public final class PlayEvent {
    private PlayEvent() {
    }

    /**
     * Implemented by the screen (PlayerScreenView); the player calls it.
     */
    public interface OnVideoViewBuildListener {
        void onBuild(SurfaceView videoView);

        /**
         * The video size is known.
         */
        void onScreenRange(MediaPlayer player, VideoView view, int x, int y);

        /**
         * Playback paused with a pause advert to show.
         */
        void onPause(AdInfo adInfo, Bitmap bitmap);

        void onPlay();

        void waterMarkEnable(boolean enable);
    }
}
