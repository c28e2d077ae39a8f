/*
 * Shows the saved measurements in a two-column grid, loads them through a presenter on resume, on
 * pull-to-refresh and on retry from the empty view, and asks for the next page when the list is
 * scrolled to the end. A long press puts the adapter into edit mode and shows a bar for
 * select-all, export and delete. While in that mode, taps toggle an item's selection instead of
 * opening it. Entering and leaving edit mode are reported to an optional listener that the host
 * sets. Export shares the selected items' existing data files through a send intent.
 */
package com.evlarix.view.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.evlarix.R;
import com.evlarix.adapter.BaseRecyclerAdapter;
import com.evlarix.adapter.MeasureRecyclerAdapter;
import com.evlarix.adapter.holder.BaseViewHolder;
import com.evlarix.base.BaseFragment;
import com.evlarix.contract.MeasuerContract;
import com.evlarix.entity.MeasureItemInfo;
import com.evlarix.presenter.MeasureListPresenter;
import com.evlarix.view.MeasureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 勘察记录
 */
public class MeasureListFragment extends BaseFragment<MeasuerContract.IMeasuerListPresenter>
    implements MeasuerContract.IMeasuerListView {


    @BindView(R.id.recycler_measures)
    RecyclerView recyclerMeasures;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.linearlayout_edit)
    LinearLayoutCompat linearlayoutEdit;
    @BindView(R.id.empty_view)
    ConstraintLayout emptyView;

    Unbinder unbinder;

    @BindView(R.id.checkbox_all)
    AppCompatCheckBox checkboxAll;
    @BindView(R.id.botton_export)
    AppCompatButton bottonExport;
    @BindView(R.id.botton_delete)
    AppCompatButton bottonDelete;

    MeasureRecyclerAdapter adapter;


    /**
     * The listener is optional; every call site checks it for null.
     */
    private OnEditStatusChangedListener onEditStatusChangedListener;

    public static MeasureListFragment newInstance() {
        return new MeasureListFragment();
    }

    public MeasureListFragment() {
        // Required empty public constructor
    }

    public void setOnEditStatusChangedListener(OnEditStatusChangedListener onEditStatusChangedListener) {
        this.onEditStatusChangedListener = onEditStatusChangedListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    protected MeasuerContract.IMeasuerListPresenter createPresenter() {
        // The presenter gets this fragment as its view, and it reads the adapter back through
        // getMeasureAdapter.
        return new MeasureListPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_measure_list, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The edit bar starts hidden and is shown only by a long press.
        linearlayoutEdit.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);

        adapter = new MeasureRecyclerAdapter(getContext());
        adapter.setCustomView(emptyView);

        // The layout manager is kept final so the scroll listener can ask it for the last visible
        // position.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);

        recyclerMeasures.setLayoutManager(gridLayoutManager);
        recyclerMeasures.setAdapter(adapter);

        adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(BaseViewHolder holder) {

                // edit mode 1 = open
                if (adapter.getEditMode() != BaseRecyclerAdapter.EDIT_MODE_CHECK_ING) {

                    adapter.setmEditMode(BaseRecyclerAdapter.EDIT_MODE_CHECK_ING);

                    linearlayoutEdit.setVisibility(View.VISIBLE);

                    // The select-all box starts unchecked for each new edit session.
                    checkboxAll.setChecked(false);

                    if (onEditStatusChangedListener != null) {
                        onEditStatusChangedListener.onEditChanged(true);
                    }

                }

            }
        });

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseViewHolder holder) {
                MeasureItemInfo data = (MeasureItemInfo) holder.getItemViewData();

                if (adapter.getEditMode() == BaseRecyclerAdapter.EDIT_MODE_CHECK_ING) {

                    // Toggling one item by hand clears select-all, since the selection may no
                    // longer be complete.
                    if (checkboxAll.isChecked()) {
                        checkboxAll.setChecked(false);
                    }

                    data.setSelected(!data.isSelected());

                    holder.setHolderSelected(data.isSelected());

                } else {

                    // Outside edit mode a tap opens the measurement, passing its id under the key
                    // "MEASURE_ID".
                    Intent intent = new Intent(getContext(), MeasureActivity.class);
                    intent.putExtra("MEASURE_ID", data.getId());

                    getContext().startActivity(intent);

                }

            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPresenter().getMeasuers();
            }
        });


        recyclerMeasures.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Only fully visible rows count. For example, with 10 items, the next page is
                    // requested once position 9 is fully shown and scrolling stops. An empty list
                    // never asks for more.
                    int lastVisiblePosition = gridLayoutManager.findLastCompletelyVisibleItemPosition();
                    int itemCount = adapter.getItemCount();
                    // 判断是否滚动到底部
                    if (itemCount != 0 && lastVisiblePosition >= itemCount - 1) {
                        getPresenter().getMeasuersNext();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // The list reloads each time the fragment resumes, so it picks up changes made in the
        // opened measurement screen.
        getPresenter().getMeasuers();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public MeasureRecyclerAdapter getMeasureAdapter() {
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

    @OnClick({R.id.botton_delete, R.id.botton_export, R.id.checkbox_all})
    public void onViewClicked(View view) {
        switch (view.getId()) {

            case R.id.botton_delete:
                // The delete request goes to the presenter while the adapter is still in edit
                // mode. Edit mode is left afterwards.
                getPresenter().delete();

                cancelEdit();
                break;
            case R.id.botton_export:
                // exportDat runs after cancelEdit and reads the items' selected flags, so it
                // relies on those flags outlasting the mode change.
                cancelEdit();
                exportDat();
                break;
            case R.id.checkbox_all:
                // Select-all follows the checkbox's new state, so unchecking it also clears the
                // selection.
                adapter.setSelectAll(checkboxAll.isChecked());
                break;
        }
    }

    /**
     * Gathers a shareable Uri for each selected item that names a data file that exists on disk.
     * Items whose file is missing are skipped without notice. From Android M on it uses the
     * FileProvider authority "com.evlarix.provider"; below that it uses a plain file Uri. For
     * example, three selected items with one file missing give two Uris and a multi-file share. If
     * nothing is found, a toast is shown instead.
     */
    private void exportDat() {

        List<MeasureItemInfo> items = adapter.datas;

        if (items == null || items.size() == 0) return;

        ArrayList<Uri> selectedFiles = new ArrayList<>();

        Uri uri = null;
        File file = null;
        String filePath = null;

        for (MeasureItemInfo info : items) {

            if (info.isSelected() && !TextUtils.isEmpty(info.getDatFile())) {

                filePath = info.getDATFilePath();
                file = new File(filePath);

                if (!file.exists()) continue;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    uri = FileProvider.getUriForFile(getContext(), "com.evlarix.provider", file);
                } else {
                    uri = Uri.fromFile(file);
                }

                selectedFiles.add(uri);
            }

        }

        if (selectedFiles.size() == 0) {
            showToast(R.string.not_export_file);
            return;
        }

        // Two or more files go out as a single SEND_MULTIPLE stream list.
        if (selectedFiles.size() >= 2) {
            Intent intentExport = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intentExport.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentExport.putParcelableArrayListExtra(Intent.EXTRA_STREAM, selectedFiles);//传输图片或者文件 采用流的方式
            intentExport.setType("*/*");//分享文件 分享所有类型
            startActivity(Intent.createChooser(intentExport, getString(R.string.str_export)));//自定义选择框的标题
        } else {
            //单个文件
            Intent intentExport = new Intent(Intent.ACTION_SEND);
            intentExport.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With exactly one match, uri still holds that match's Uri from the loop.
            intentExport.putExtra(Intent.EXTRA_STREAM, uri);//传输图片或者文件 采用流的方式
            intentExport.setType("*/*");//分享文件 分享所有类型
            startActivity(Intent.createChooser(intentExport, getString(R.string.str_export)));//自定义选择框的标题

        }

    }

    /**
     * Returns the adapter to no edit mode, hides the edit bar, clears select-all and tells the
     * host that editing stopped. It is called by the host's cancel button as well as after delete
     * and export.
     */
    public void cancelEdit() {

        // edit mode 0 = closed
        adapter.setmEditMode(BaseRecyclerAdapter.EDIT_MODE_NONE);

        linearlayoutEdit.setVisibility(View.GONE);

        checkboxAll.setChecked(false);

        if (onEditStatusChangedListener != null) {
            onEditStatusChangedListener.onEditChanged(false);
        }
    }

    /**
     * Implemented by the host to learn when edit mode starts (true) or ends (false).
     */
    public interface OnEditStatusChangedListener {
        void onEditChanged(boolean editing);
    }

    @OnClick(R.id.button_refresh)
    public void onViewClicked() {
        // Hides the empty view before reloading; the adapter controls it again once data comes
        // back.
        emptyView.setVisibility(View.GONE);
        getPresenter().getMeasuers();
    }


}
