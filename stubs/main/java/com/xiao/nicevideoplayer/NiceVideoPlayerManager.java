// Stand-in for NiceVideoPlayer (not served by any registry): keeps the one player that is
// playing; making another player current releases the previous one.
package com.xiao.nicevideoplayer;

public final class NiceVideoPlayerManager {

    private static NiceVideoPlayerManager sInstance;

    private NiceVideoPlayer mCurrent;

    private NiceVideoPlayerManager() {
    }

    public static synchronized NiceVideoPlayerManager instance() {
        if (sInstance == null) {
            sInstance = new NiceVideoPlayerManager();
        }
        return sInstance;
    }

    public NiceVideoPlayer getCurrentNiceVideoPlayer() {
        return mCurrent;
    }

    public void setCurrentNiceVideoPlayer(NiceVideoPlayer player) {
        if (mCurrent != player) {
            releaseNiceVideoPlayer();
            mCurrent = player;
        }
    }

    public void releaseNiceVideoPlayer() {
        NiceVideoPlayer player = mCurrent;
        mCurrent = null;
        if (player != null) {
            player.release();
        }
    }

    /** True when the current player was full screen and has now left full screen. */
    public boolean onBackPressd() {
        return mCurrent != null && mCurrent.isFullScreen() && mCurrent.exitFullScreen();
    }

    void forget(NiceVideoPlayer player) {
        if (mCurrent == player) {
            mCurrent = null;
        }
    }
}
