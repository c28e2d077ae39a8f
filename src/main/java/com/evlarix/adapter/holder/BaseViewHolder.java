package com.evlarix.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evlarix.adapter.BaseRecyclerAdapter;

/**
 * Holder that keeps its item and forwards taps and long presses on the whole row to the
 * adapter's listeners.
 */
public class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    private T itemViewData;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * A null listener leaves the row without a click handler.
     */
    public void setItemClickListener(final BaseRecyclerAdapter.OnItemClickListener listener) {
        if (listener == null) {
            itemView.setOnClickListener(null);
            return;
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(BaseViewHolder.this);
            }
        });
    }

    public void setItemLongClickListener(final BaseRecyclerAdapter.OnItemLongClickListener listener) {
        if (listener == null) {
            itemView.setOnLongClickListener(null);
            return;
        }
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemLongClick(BaseViewHolder.this);
                // Consumed, so the long press is not also delivered as a click.
                return true;
            }
        });
    }

    public void setEnabledSelected(boolean enabledSelected) {
    }

    /**
     * Subclasses call super first and then show the item.
     */
    public void setItemViewData(T data) {
        itemViewData = data;
    }

    public T getItemViewData() {
        return itemViewData;
    }

    public void setHolderSelected(boolean selected) {
    }
}
