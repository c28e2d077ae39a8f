/*
 * Lists two demo videos in a vertical RecyclerView whose rows hold players handled by
 * NiceVideoPlayerManager. The shared current player is released when its row is recycled, when the
 * fragment is hidden and when it stops, so playback does not outlive its row or the screen.
 */
package com.evlarix.view.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evlarix.R;
import com.evlarix.adapter.VideoRecyclerAdapter;
import com.evlarix.base.BaseFragment;
import com.evlarix.common.Common;
import com.evlarix.entity.VideoInfo;
import com.evlarix.presenter.IBasePresenter;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;

import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends BaseFragment<IBasePresenter> {


    @BindView(R.id.videoRecyclerView)
    RecyclerView videoRecyclerView;

    Unbinder unbinder;
    VideoRecyclerAdapter adapter;

    List<VideoInfo> videoInfoList = new ArrayList<>();

    /**
     * The class name is the log tag.
     */
    final String TAG = VideoFragment.class.getName();

    public static VideoFragment newInstance() {
        return new VideoFragment();
    }

    public VideoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.setStatusBarLightTextColor(true);

        View view = inflater.inflate(R.layout.fragment_video, container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The two entries are appended to a list created with the fragment. Their URLs are built
        // from Common.host's result on port 8888.
        videoInfoList.add(new VideoInfo(getString(R.string.video_01),"http://" + Common.host("203.0.113.10") + ":8888/apps/demo_video.mp4"));
        videoInfoList.add(new VideoInfo(getString(R.string.video_02),"http://" + Common.host("203.0.113.10") + ":8888/apps/demo_video2.mp4"));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        videoRecyclerView.setLayoutManager(linearLayoutManager);

        adapter = new VideoRecyclerAdapter(getContext(),videoInfoList);
        videoRecyclerView.setAdapter(adapter);
        videoRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {

                // Logs every recycled row's position at error level.
                Log.e(TAG,"item = " + holder.getLayoutPosition());

                // Only the row whose player is the manager's current one releases it; recycling
                // any other row leaves playback running.
                if (((VideoRecyclerAdapter.VideoViewHolder) holder).getNiceVideoPlayer() == NiceVideoPlayerManager.instance().getCurrentNiceVideoPlayer()){
                    NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again does nothing here; only hiding releases the player.
        if (hidden){
            NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The release is done in onStop rather than onPause, which is left with only the super
        // call.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    protected IBasePresenter createPresenter() {
        return null;
    }
}
