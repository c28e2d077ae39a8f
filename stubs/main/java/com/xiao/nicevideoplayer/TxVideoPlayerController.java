// Stand-in for NiceVideoPlayer (not served by any registry): the default controller, built in
// code: a cover ImageView (shown until playback starts), a title TextView on top, a centre
// play/status label and a full-screen toggle in the bottom corner.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Builds only four views in code (cover, title, centre label, full-screen toggle). The library's
 * TxVideoPlayerController inflates a layout resource with further controls, such as a seek bar and
 * position and duration labels, none of which exist in this stub.
 */
public class TxVideoPlayerController extends NiceVideoPlayerController {

    private final ImageView mImage;
    private final TextView mTitle;
    private final TextView mCenter;
    private final TextView mFullScreen;

    public TxVideoPlayerController(Context context) {
        super(context);
        int pad = dp(8);

        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setBackgroundColor(0x66000000);
        mTitle.setPadding(pad, pad, pad, pad);
        mTitle.setSingleLine(true);
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        mCenter = new TextView(context);
        mCenter.setTextColor(Color.WHITE);
        mCenter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        mCenter.setGravity(Gravity.CENTER);
        addView(mCenter, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mFullScreen = new TextView(context);
        mFullScreen.setTextColor(Color.WHITE);
        mFullScreen.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mFullScreen.setPadding(pad, pad, pad, pad);
        mFullScreen.setText("⛶");
        mFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNiceVideoPlayer == null) return;
                if (mNiceVideoPlayer.isFullScreen()) {
                    mNiceVideoPlayer.exitFullScreen();
                } else {
                    mNiceVideoPlayer.enterFullScreen();
                }
            }
        });
        addView(mFullScreen, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));

        reset();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setImage(int resId) {
        mImage.setImageResource(resId);
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        switch (playState) {
            case NiceVideoPlayer.STATE_PREPARING:
            case NiceVideoPlayer.STATE_PREPARED:
                mCenter.setText("…");
                mCenter.setVisibility(View.VISIBLE);
                break;
            case NiceVideoPlayer.STATE_PLAYING:
                mImage.setVisibility(View.GONE);
                mCenter.setVisibility(View.GONE);
                break;
            case NiceVideoPlayer.STATE_ERROR:
                mCenter.setText("播放失败，点击重试");
                mCenter.setVisibility(View.VISIBLE);
                break;
            case NiceVideoPlayer.STATE_IDLE:
                reset();
                break;
            default: // paused, completed
                mCenter.setText("▶");
                mCenter.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onPlayModeChanged(int playMode) {
        mFullScreen.setText(playMode == NiceVideoPlayer.MODE_FULL_SCREEN ? "✕" : "⛶");
    }

    @Override
    protected void reset() {
        mImage.setVisibility(View.VISIBLE);
        mCenter.setText("▶");
        mCenter.setVisibility(View.VISIBLE);
        mFullScreen.setText("⛶");
    }
}
