/*
 * Stand-in for the YouTube Android Player API's fragment (not served here). Its player renders no
 * video: it takes a video id, "plays" it for PLAY_MILLIS of main-looper time and reports to the
 * listeners as the real one does; an id that is not 11 letters, digits, '-' or '_' cannot be
 * played. Its view shows, in place of the video, which id is playing, and the fullscreen control
 * that the real player draws. Made again from saved state, as on rotation, it hands back its player
 * as restored, with the video it had, as the real one does.
 */
package com.google.android.youtube.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    /**
     * Every video lasts one minute (60000 ms) here, whatever its real length.
     */
    static final long PLAY_MILLIS = 60000;

    private final Player player = new Player();
    private TextView screen;
    private boolean restored;

    public void initialize(String apiKey, YouTubePlayer.OnInitializedListener listener) {
        // Only a null or empty key fails, and the listener is called at once, inside initialize.
        // The library checks the key with its service and calls back later. It can also fail for
        // other reasons, such as the YouTube app being absent.
        if (apiKey == null || apiKey.isEmpty()) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.INVALID_API_KEY);
        } else {
            listener.onInitializationSuccess(this, player, restored);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restored = savedInstanceState != null;
        if (restored) {
            player.videoId = savedInstanceState.getString("video");
            player.remaining = savedInstanceState.getLong("remaining");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        player.b();
        outState.putString("video", player.videoId);
        outState.putLong("remaining", player.remaining);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        screen = new TextView(getContext());
        view.addView(screen);
        final Button fullscreen = new Button(getContext());
        fullscreen.setText("Fullscreen");
        fullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player.fullscreen = !player.fullscreen;
                fullscreen.setText(player.fullscreen ? "Exit Fullscreen" : "Fullscreen");
                if (player.fullscreenListener != null) {
                    player.fullscreenListener.onFullscreen(player.fullscreen);
                }
            }
        });
        view.addView(fullscreen);
        return view;
    }

    private void show(String text) {
        if (screen != null) {
            screen.setText(text);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        player.b();
    }

    class Player implements YouTubePlayer {

        final Handler handler = new Handler(Looper.getMainLooper());
        PlayerStateChangeListener stateListener;
        OnFullscreenListener fullscreenListener;
        boolean fullscreen;
        String videoId;
        boolean playing;
        long remaining;
        long startedAt;

        final Runnable ended = new Runnable() {
            @Override
            public void run() {
                playing = false;
                remaining = 0;
                if (stateListener != null) {
                    stateListener.onVideoEnded();
                }
            }
        };

        @Override
        public void a(final String id) {
            b();
            videoId = null;
            // Loading ends on the next main-looper turn with no network. onAdStarted is never
            // called, since no ad plays.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (stateListener != null) {
                        stateListener.onLoading();
                    }
                    if (id == null || !id.matches("[A-Za-z0-9_-]{11}")) {
                        show("Cannot play " + id);
                        if (stateListener != null) {
                            stateListener.onError(ErrorReason.NOT_PLAYABLE);
                        }
                        return;
                    }
                    videoId = id;
                    remaining = PLAY_MILLIS;
                    show("Playing " + id);
                    if (stateListener != null) {
                        stateListener.onLoaded(id);
                    }
                    a();
                    if (stateListener != null) {
                        stateListener.onVideoStarted();
                    }
                }
            });
        }

        @Override
        public void a() {
            if (videoId != null && !playing && remaining > 0) {
                playing = true;
                startedAt = SystemClock.uptimeMillis();
                handler.postDelayed(ended, remaining);
            }
        }

        @Override
        public void b() {
            if (playing) {
                handler.removeCallbacks(ended);
                remaining -= SystemClock.uptimeMillis() - startedAt;
                playing = false;
            }
        }

        @Override
        public boolean c() {
            return playing;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }
    }
}
