// Stand-in for NiceVideoPlayer (not served by any registry): a FrameLayout that plays a URL
// with android.media.MediaPlayer onto a TextureView, under a NiceVideoPlayerController
// overlay. There is no IJK player: every player type plays through MediaPlayer. Starting a
// player makes it NiceVideoPlayerManager's current one (releasing the previous); full screen
// moves the picture and controller onto the activity's decor view.
package com.xiao.nicevideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.Map;

public class NiceVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {

    public static final int TYPE_IJK = 111;

    /**
     * The library also has buffering states 5 and 6, which this stub never defines or enters.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETED = 7;

    /**
     * The library also has a tiny-window mode; this stub has only normal and full screen.
     */
    public static final int MODE_NORMAL = 10;
    public static final int MODE_FULL_SCREEN = 11;

    private final FrameLayout mContainer;
    private NiceVideoPlayerController mController;
    private FitTextureView mTextureView;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private MediaPlayer mMediaPlayer;

    private String mUrl;
    private Map<String, String> mHeaders;
    private int mState = STATE_IDLE;
    private int mMode = MODE_NORMAL;
    private boolean mStartWhenPrepared;
    private int mSavedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContainer = new FrameLayout(context);
        mContainer.setBackgroundColor(Color.BLACK);
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setUp(String url, Map<String, String> headers) {
        if (mState != STATE_IDLE && !TextUtils.equals(url, mUrl)) {
            release();
        }
        mUrl = url;
        mHeaders = headers;
    }

    /** Accepted for compatibility; every player type plays through MediaPlayer. */
    public void setPlayerType(int playerType) {
    }

    public void setController(NiceVideoPlayerController controller) {
        if (mController != null && mController != controller) {
            mContainer.removeView(mController);
        }
        mController = controller;
        if (controller == null) return;
        if (controller.getParent() != mContainer) {
            if (controller.getParent() instanceof ViewGroup) {
                ((ViewGroup) controller.getParent()).removeView(controller);
            }
            mContainer.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        controller.setNiceVideoPlayer(this);
        controller.onPlayStateChanged(mState);
        controller.onPlayModeChanged(mMode);
    }

    // ---- state ----

    public boolean isPlaying() {
        return mState == STATE_PLAYING;
    }

    public boolean isFullScreen() {
        return mMode == MODE_FULL_SCREEN;
    }

    private void setState(int state) {
        mState = state;
        mContainer.setKeepScreenOn(state == STATE_PLAYING || state == STATE_PREPARING);
        if (mController != null) {
            mController.onPlayStateChanged(state);
        }
    }

    // ---- playback ----

    /** Starts (or resumes) playback; the player becomes the manager's current player. */
    public void start() {
        // The library's start() acts only in STATE_IDLE and leaves resuming to restart(). This
        // stub's start() also resumes from the prepared, paused and completed states, and a call
        // made while preparing turns into a start once preparation ends.
        switch (mState) {
            case STATE_IDLE:
            case STATE_ERROR:
                open();
                break;
            case STATE_PREPARING:
                mStartWhenPrepared = true;
                break;
            case STATE_PREPARED:
            case STATE_PAUSED:
            case STATE_COMPLETED:
                NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(this);
                mMediaPlayer.start();
                setState(STATE_PLAYING);
                break;
            default:
                break;
        }
    }

    public void pause() {
        if (mState == STATE_PLAYING) {
            mMediaPlayer.pause();
            setState(STATE_PAUSED);
        } else if (mState == STATE_PREPARING) {
            mStartWhenPrepared = false;
        }
    }

    private void open() {
        if (mUrl == null) {
            setState(STATE_ERROR);
            return;
        }
        NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(this);
        releaseMediaPlayer();
        addTextureView();
        final MediaPlayer mp = new MediaPlayer();
        mMediaPlayer = mp;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                if (player != mMediaPlayer) return;
                setState(STATE_PREPARED);
                if (mStartWhenPrepared) {
                    player.start();
                    setState(STATE_PLAYING);
                } else {
                    setState(STATE_PAUSED);
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                if (player == mMediaPlayer) setState(STATE_COMPLETED);
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                if (player == mMediaPlayer) setState(STATE_ERROR);
                return true;
            }
        });
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
                if (player == mMediaPlayer && mTextureView != null) {
                    mTextureView.setVideoSize(width, height);
                }
            }
        });
        try {
            if (mHeaders == null || mHeaders.isEmpty()) {
                mp.setDataSource(mUrl);
            } else {
                mp.setDataSource(getContext(), Uri.parse(mUrl), mHeaders);
            }
            if (mSurface != null) {
                mp.setSurface(mSurface);
            }
            mStartWhenPrepared = true;
            setState(STATE_PREPARING);
            mp.prepareAsync();
        } catch (Exception e) {
            setState(STATE_ERROR);
        }
    }

    /** Stops playback, frees the MediaPlayer and the picture, and leaves full screen. */
    public void release() {
        if (mMode == MODE_FULL_SCREEN) {
            exitFullScreen();
        }
        NiceVideoPlayerManager.instance().forget(this);
        releaseMediaPlayer();
        removeTextureView();
        mStartWhenPrepared = false;
        mState = STATE_IDLE;
        mContainer.setKeepScreenOn(false);
        if (mController != null) {
            mController.reset();
        }
    }

    private void releaseMediaPlayer() {
        MediaPlayer mp = mMediaPlayer;
        mMediaPlayer = null;
        if (mp != null) {
            try {
                mp.reset();
            } catch (RuntimeException ignored) {
            }
            mp.release();
        }
    }

    // ---- picture ----

    private void addTextureView() {
        if (mTextureView != null) return;
        mTextureView = new FitTextureView(getContext());
        mTextureView.setSurfaceTextureListener(this);
        mContainer.addView(mTextureView, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    private void removeTextureView() {
        if (mTextureView != null) {
            mContainer.removeView(mTextureView);
            mTextureView = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        if (mSurfaceTexture == null) {
            mSurfaceTexture = surfaceTexture;
            mSurface = new Surface(surfaceTexture);
            if (mMediaPlayer != null) {
                mMediaPlayer.setSurface(mSurface);
            }
        } else if (mTextureView != null && mTextureView.getSurfaceTexture() != mSurfaceTexture) {
            // Re-attached (e.g. moved to or from full screen): keep showing the same picture.
            mTextureView.setSurfaceTexture(mSurfaceTexture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Kept across detach/attach; released in release().
        return mSurfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    // ---- full screen ----

    public void enterFullScreen() {
        if (mMode == MODE_FULL_SCREEN) return;
        Activity activity = findActivity(getContext());
        if (activity == null) return;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The library's full screen always requests landscape. This stub requests landscape only
        // when the activity declares that it handles orientation and screen-size changes;
        // otherwise it only sets the full-screen window flag.
        if (handlesRotation(activity)) {
            mSavedOrientation = activity.getRequestedOrientation();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        removeView(mContainer);
        decor.addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mMode = MODE_FULL_SCREEN;
        if (mController != null) {
            mController.onPlayModeChanged(mMode);
        }
    }

    /** Returns true if the player was full screen and is now back in its own frame. */
    public boolean exitFullScreen() {
        if (mMode != MODE_FULL_SCREEN) return false;
        Activity activity = findActivity(getContext());
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (handlesRotation(activity)) {
                activity.setRequestedOrientation(mSavedOrientation);
            }
        }
        if (mContainer.getParent() instanceof ViewGroup) {
            ((ViewGroup) mContainer.getParent()).removeView(mContainer);
        }
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mMode = MODE_NORMAL;
        if (mController != null) {
            mController.onPlayModeChanged(mMode);
        }
        return true;
    }

    /** Rotate only when the activity is declared to handle rotation itself (no re-creation). */
    private static boolean handlesRotation(Activity activity) {
        try {
            int changes = activity.getPackageManager()
                    .getActivityInfo(activity.getComponentName(), 0).configChanges;
            int needed = ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE;
            return (changes & needed) == needed;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return false;
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** TextureView that keeps the video's aspect ratio inside the space it is given. */
    private static final class FitTextureView extends TextureView {
        private int mVideoWidth;
        private int mVideoHeight;

        FitTextureView(Context context) {
            super(context);
        }

        void setVideoSize(int width, int height) {
            if (width != mVideoWidth || height != mVideoHeight) {
                mVideoWidth = width;
                mVideoHeight = height;
                requestLayout();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (mVideoWidth > 0 && mVideoHeight > 0 && width > 0 && height > 0) {
                if ((long) mVideoWidth * height > (long) width * mVideoHeight) {
                    height = (int) ((long) width * mVideoHeight / mVideoWidth);
                } else {
                    width = (int) ((long) height * mVideoWidth / mVideoHeight);
                }
                setMeasuredDimension(width, height);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
}
