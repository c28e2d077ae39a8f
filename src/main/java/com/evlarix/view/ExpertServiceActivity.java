/*
 * Shows a vertical list of expert services with pull-to-refresh and load-more paging, and hands
 * all fetching to the presenter. onCreate builds the adapter before the first request, because the
 * presenter reaches the list through getExpertServiceAdapter. A pull-to-refresh repeats the
 * initial request. Stopping a scroll at the end of the list asks for the next batch. The presenter
 * turns the refresh spinner on and off through showLoading and hideLoading.
 */
package com.evlarix.view;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evlarix.R;
import com.evlarix.adapter.ExpertServiceRecyclerAdapter;
import com.evlarix.base.BaseActivity;
import com.evlarix.contract.ExpertServiceContract;
import com.evlarix.presenter.ExpertServicePresenter;

public class ExpertServiceActivity extends BaseActivity<ExpertServiceContract.IExpertServicePresenter> implements ExpertServiceContract.IExpertServiceView {

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recycler_expert)
    RecyclerView recyclerExpert;

    ExpertServiceRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarLightTextColor(true);
        setContentView(R.layout.activity_expert_service);
        ButterKnife.bind(this);
        // The spinner cycles through these colours, so passing one colour three times keeps it a
        // single colour.
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        adapter = new ExpertServiceRecyclerAdapter(this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(ExpertServiceActivity.this, RecyclerView.VERTICAL, false);
        recyclerExpert.setLayoutManager(layoutManager);
        recyclerExpert.setAdapter(adapter);
        // Initial load, made only after the adapter is attached so the results have somewhere to
        // go.
        getPresenter().getExpertServices();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPresenter().getExpertServices();
            }
        });
        recyclerExpert.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Fires only when scrolling has stopped and the last item is fully visible. With
                // 20 items, position 19 >= 19 passes. On an empty list the position is -1 and -1
                // >= -1 would also pass, so the item-count check stops a load-more with nothing
                // shown.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        layoutManager.findLastCompletelyVisibleItemPosition() >= adapter.getItemCount() - 1 && adapter.getItemCount() != 0) {
                    //加载更多
                    getPresenter().getExpertServiceNext();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });
    }

    @Override
    protected ExpertServiceContract.IExpertServicePresenter createPresenter() {
        return new ExpertServicePresenter(this);
    }

    /**
     * Lets the presenter fill or extend the list; this is the same adapter instance the
     * RecyclerView displays.
     */
    @Override
    public ExpertServiceRecyclerAdapter getExpertServiceAdapter() {
        return adapter;

    }

    @Override
    public void showLoading() {
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void hideLoading() {
        swipeRefreshLayout.setRefreshing(false);

    }
}
