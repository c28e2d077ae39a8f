// Stand-in for NiceVideoPlayer (not served by any registry): base of the overlay a
// NiceVideoPlayer hosts over its picture. A tap on the controller starts playback of the
// player (or pauses it while playing); subclasses draw the player's state.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public abstract class NiceVideoPlayerController extends FrameLayout implements View.OnClickListener {

    protected NiceVideoPlayer mNiceVideoPlayer;

    public NiceVideoPlayerController(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public void setNiceVideoPlayer(NiceVideoPlayer niceVideoPlayer) {
        mNiceVideoPlayer = niceVideoPlayer;
    }

    /** Called with one of the NiceVideoPlayer.STATE_* values whenever the state changes. */
    protected abstract void onPlayStateChanged(int playState);

    /** Called with NiceVideoPlayer.MODE_NORMAL or MODE_FULL_SCREEN. */
    protected abstract void onPlayModeChanged(int playMode);

    /** Back to the look of an idle player (called when the player is released). */
    protected abstract void reset();

    @Override
    public void onClick(View v) {
        if (mNiceVideoPlayer == null) return;
        if (mNiceVideoPlayer.isPlaying()) {
            mNiceVideoPlayer.pause();
        } else {
            mNiceVideoPlayer.start();
        }
    }
}
