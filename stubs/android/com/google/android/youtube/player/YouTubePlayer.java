/*
 * Stand-in for the YouTube Android Player API (not served here). The short names are the ones its
 * caller uses: a(videoId) loads and plays a video, a() plays, b() pauses, c() tells whether it is
 * playing.
 */
package com.google.android.youtube.player;

/**
 * Seeking, cueing, releasing and fullscreen control of the library's player are absent here.
 */
public interface YouTubePlayer {

    void a(String videoId);

    void a();

    void b();

    boolean c();

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setOnFullscreenListener(OnFullscreenListener listener);

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }

    /**
     * Only NOT_PLAYABLE exists here; the library's ErrorReason has many more values.
     */
    enum ErrorReason {
        NOT_PLAYABLE
    }
}
