/*
 * Pauses any playing NiceVideoPlayer that is a direct child of this frame once the frame's window
 * becomes invisible or gone.
 */
package com.evlarix.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.xiao.nicevideoplayer.NiceVideoPlayer;

public class VideoItemView extends FrameLayout {

    public VideoItemView(@NonNull Context context) {
        super(context);
    }

    public VideoItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only direct children are checked, so a player nested deeper keeps playing. Nothing
        // resumes playback when the window shows again.
        if (visibility != VISIBLE) {
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                if (v instanceof NiceVideoPlayer) {
                    NiceVideoPlayer niceVideoPlayer = (NiceVideoPlayer) v;
                    if (niceVideoPlayer.isPlaying()) {
                        niceVideoPlayer.pause();
                    }
                }
            }
        }
    }
}
