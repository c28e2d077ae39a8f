/*
 * Lists VideoInfo items, each with a title and an embedded NiceVideoPlayer. createViewHolder
 * passes the adapter's mContext so each holder can build its own TxVideoPlayerController. All
 * per-item setup happens in the holder's setItemViewData: title, cover image, player type and
 * video URL. bindViewHolder adds nothing.
 */
package com.evlarix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evlarix.R;
import com.evlarix.adapter.holder.BaseViewHolder;
import com.evlarix.entity.VideoInfo;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

import java.util.List;

public class VideoRecyclerAdapter extends BaseRecyclerAdapter<VideoInfo, VideoRecyclerAdapter.VideoViewHolder> {

    public VideoRecyclerAdapter(Context context) {
        super(context);
    }

    public VideoRecyclerAdapter(Context context, List<VideoInfo> list) {
        super(context, list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return inflater.inflate(R.layout.video_item, parent, false);
    }

    public VideoViewHolder createViewHolder(View view, int viewType) {
        return new VideoViewHolder(view,mContext);
    }

    @Override
    public void bindViewHolder(VideoViewHolder holder, VideoInfo info) {
    }

    @OnClick({R.id.tv_video_title, R.id.niceVideoPlayer})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    public static class VideoViewHolder extends BaseViewHolder<VideoInfo>{

        @BindView(R.id.tv_video_title)
        TextView tvVideoTitle;
        @BindView(R.id.niceVideoPlayer)
        NiceVideoPlayer niceVideoPlayer;

        TxVideoPlayerController controller;

        public VideoViewHolder(View view,Context context) {
            super(view);
            ButterKnife.bind(this, view);
            // One controller per holder, created once and reused for every item this holder shows.
            controller = new TxVideoPlayerController(context);
        }

        @Override
        public void setItemViewData(VideoInfo data) {
            super.setItemViewData(data);
            controller.setTitle(data.getTitle());
            controller.setImage(R.mipmap.ic_video_bg);
            // The controller is set on the player again at each bind, after its title and image
            // are updated for the new item.
            niceVideoPlayer.setController(controller);
            tvVideoTitle.setText(data.getTitle());
            niceVideoPlayer.setPlayerType(NiceVideoPlayer.TYPE_IJK); // IjkPlayer or MediaPlayer
            niceVideoPlayer.setUp(data.getVideoUrl(), null);
        }

        public NiceVideoPlayer getNiceVideoPlayer(){
            return niceVideoPlayer;
        }

        public void pause(){
            // Pauses only while playing, so an idle or already paused player is left alone.
            if (niceVideoPlayer.isPlaying()) {
                niceVideoPlayer.pause();
            }
        }
    }
}
