/*
 * Generic RecyclerView adapter that adds two synthetic rows to a subclass's list. One is an
 * empty-state row shown when the list is null or empty; the other is a paging footer after the
 * last item when paging is on. getItemCount and getItemViewType must agree on these rows.
 * onCreateViewHolder and onBindViewHolder use their negative view types to keep them away from the
 * subclass hooks onCreateView, createViewHolder and bindViewHolder. A registered data observer
 * keeps an optional custom empty view and the footer text in step with the list after each
 * notifyDataSetChanged.
 */
package com.evlarix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlarix.R;
import com.evlarix.adapter.holder.BaseViewHolder;
import com.evlarix.adapter.holder.EmptyViewHolder;
import com.evlarix.adapter.holder.FootViewHolder;

import java.util.List;

public abstract class BaseRecyclerAdapter<T, VH extends BaseViewHolder<T>> extends
        RecyclerView.Adapter<BaseViewHolder<T>> {
    public static final int EDIT_MODE_NONE = 0;//不是编辑模式
    public static final int EDIT_MODE_CHECK_ING = 1;//编辑状态中

    public Context mContext;
    public List<T> datas;
    public LayoutInflater mLayoutInflater;

    private OnItemClickListener mItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    /**
     * Negative so it cannot clash with the default view type 0 returned by super.getItemViewType
     * for normal rows.
     */
    protected final int ERROR_EMPTY = -100;
    private boolean isShowEmpty = true;//无数据空时显示
    private boolean isPaging = false;
    private int pageSize = 0;
    private long totalData = 0;
    /**
     * True once the list holds at least totalData items, and it picks the footer text: the
     * last-page string instead of the loading string.
     */
    private boolean pagLoadLasted = false;

    protected final int PAGE_FOOT = -101;
    /**
     * These hold string resource ids, not text; the holders resolve them.
     */
    int emptyStr;
    int pagingStr;
    int pagLastStr;


    private int mEditMode = EDIT_MODE_NONE;

    /**
     * Kept so that setEmptyDataMsg and the observer can later update the text of the most recently
     * created empty and footer holders.
     */
    private EmptyViewHolder mEmptyViewHolder=null;
    FootViewHolder<T> footViewHolder;
    private View customView;

    public BaseRecyclerAdapter(Context context) {
        emptyStr = R.string.no_datas;
        pagingStr = R.string.loading;
        pagLastStr = R.string.page_last;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        // Registering here means the observer sees every change this adapter notifies, including
        // the refresh triggered by setmEditMode.
        this.registerAdapterDataObserver(dataObserver);
    }

    public BaseRecyclerAdapter(Context context, List<T> data) {
        emptyStr = R.string.no_datas;
        pagingStr = R.string.loading;
        pagLastStr = R.string.page_last;
        mContext = context;
        datas = data;
        mLayoutInflater = LayoutInflater.from(context);
        this.registerAdapterDataObserver(dataObserver);
    }

    public void setDatas(List<T> data) {
        datas = data;
    }

    @Override
    public BaseViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder<T> vh;
        if (viewType == ERROR_EMPTY) {
            View view = mLayoutInflater.inflate(R.layout.error_no_data_view, parent, false);
            mEmptyViewHolder = new EmptyViewHolder(view);
            mEmptyViewHolder.setEmptytext(emptyStr);
            vh = mEmptyViewHolder;
        } else if(viewType == PAGE_FOOT) {
            View view = mLayoutInflater.inflate(R.layout.paging_foot, parent, false);
            footViewHolder=new FootViewHolder<>(view);
            // The footer text is decided when the holder is created; after that, only the observer
            // changes it.
            footViewHolder.setText(pagLoadLasted ? pagLastStr:pagingStr);
            vh=footViewHolder;
        }else {
            View view = onCreateView(mLayoutInflater, parent, viewType);
            vh = createViewHolder(view, viewType);
            vh.setItemClickListener(mItemClickListener);
            vh.setItemLongClickListener(onItemLongClickListener);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<T> holder, int position) {
       // Synthetic rows carry no item, so they skip all item binding.
       if(holder.getItemViewType() == ERROR_EMPTY || holder.getItemViewType()==PAGE_FOOT){
           return;
       }
        // This runs before the null check, so a row with no item still reflects whether any edit
        // mode is on. For a real item, the call below narrows it to EDIT_MODE_CHECK_ING only.
        holder.setEnabledSelected(mEditMode != EDIT_MODE_NONE);
        T t = getItemData(position);
        if(t == null) return;
        holder.setEnabledSelected(mEditMode == EDIT_MODE_CHECK_ING);
        holder.setItemViewData(t);
        // The unchecked cast relies on createViewHolder having produced the VH type for every
        // non-synthetic row.
        bindViewHolder((VH) holder, t);
    }

    public void setEmptyDataMsg(int emptyStr) {
        this.emptyStr = emptyStr;
        if(mEmptyViewHolder!=null)
            mEmptyViewHolder.setEmptytext(emptyStr);
    }

    public void disableEmptyData() {
        isShowEmpty = false;
    }

    /**
     * Paging turns on only when the total exceeds one page. For example, pageSize 20 with
     * totalData 35 enables the footer, while 20 with 20 does not.
     */
    public void setPaging(int pageSize,long totalData){
        this.pageSize=pageSize;
        this.totalData=totalData;
        isPaging=pageSize<totalData;
    }

    public void setPagingStr(int pagingStr){
        this.pagingStr=pagingStr;
    }

    @Override
    public int getItemCount() {
        // Starts at 1 for the empty row. A null or empty list gives 1, or 0 once the empty row is
        // disabled. Ten items give 10, or 11 with paging on.
        int count = 1;
        if (datas != null && datas.size() > 0) {
            if(isPaging){
                count=datas.size()+1;//1 for foot
            }else {
                count = datas.size();
            }
        } else if(!isShowEmpty){
            count=0;
        }
        return count;
    }

    public abstract VH createViewHolder(View view, int viewType);

    public abstract View onCreateView(LayoutInflater mLayoutInflater, ViewGroup parent, int viewType);

    public abstract void bindViewHolder(VH holder, T t);

    @Override
    public int getItemViewType(int position) {
        // With no data, every position is the empty row, whatever the paging state.
        if(isShowEmpty){
            if(datas==null || datas.size()==0)
                return ERROR_EMPTY;
        }
        if(isPaging && datas!=null) {
            // Only the single position past the list reaches here, because getItemCount adds
            // exactly one footer.
            if (position >= datas.size()){
                return PAGE_FOOT;
            }
        }
        return super.getItemViewType(position);
    }

    public T getItemData(int position) {
        if (datas != null && datas.size() > position) {
            return datas.get(position);
        }
        return null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }


    /**
     * Skips a redundant full refresh; otherwise all rows are rebound so holders pick up the new
     * selection state.
     */
    public void setmEditMode(int mode) {
        if(mode == mEditMode) return;
        mEditMode = mode;
        notifyDataSetChanged();
    }

    public int getEditMode() {
        return mEditMode;
    }

    /**
     * The observer shows this view when the list is empty, so the built-in empty row is turned off
     * to avoid showing both.
     */
    public void setCustomView(View customView) {
        this.customView = customView;
        isShowEmpty=false;
    }

    public interface OnItemClickListener {
        void onItemClick(BaseViewHolder holder);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(BaseViewHolder holder);
    }

    private RecyclerView.AdapterDataObserver dataObserver=new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (datas==null || datas.size() == 0) {
                  if(customView != null){
                      customView.setVisibility(View.VISIBLE);
                  }
            } else if(customView != null){
                customView.setVisibility(View.GONE);
            }
            // Footer state matters only with paging on and a list present.
            if(datas==null || !isPaging)return;
            // For example, 20 loaded of 35 keeps the loading text, while 35 of 35 switches to the
            // last-page text.
            if(datas.size()<totalData){
                pagLoadLasted=false;
            }else {
                pagLoadLasted=true;
            }
            if (footViewHolder != null) {
                footViewHolder.setText(pagLoadLasted ? pagLastStr:pagingStr);
            }

        }
    };

}
