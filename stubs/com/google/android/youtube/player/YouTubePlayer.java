/*
 * Stand-in for the YouTube Android Player API, which no registry here serves: a player with no
 * video service that keeps the loaded video id, the position and the playing state.
 */
package com.google.android.youtube.player;

import android.os.SystemClock;

public class YouTubePlayer {

    public interface Provider {
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    private String videoId;
    private int positionMs;
    private long playingSince = -1;

    public void loadVideo(String videoId) {
        loadVideo(videoId, 0);
    }

    public void loadVideo(String videoId, int timeMillis) {
        this.videoId = videoId;
        positionMs = timeMillis;
        playingSince = SystemClock.uptimeMillis();
    }

    public String getVideoId() {
        return videoId;
    }

    public void play() {
        if (!isPlaying()) playingSince = SystemClock.uptimeMillis();
    }

    public void pause() {
        positionMs = getCurrentTimeMillis();
        playingSince = -1;
    }

    public boolean isPlaying() {
        return playingSince >= 0;
    }

    public int getCurrentTimeMillis() {
        return isPlaying() ? positionMs + (int) (SystemClock.uptimeMillis() - playingSince) : positionMs;
    }
}
