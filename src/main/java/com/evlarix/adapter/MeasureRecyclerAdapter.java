/*
 * Lists MeasureItemInfo entries. Each row shows "name-address" on a background that alternates in
 * pairs, plus a check icon shown only in edit mode. Binding follows the same path as the measure
 * data list: inflate, wrap in a holder, set icon visibility and selection in bindViewHolder, fill
 * the text in setItemViewData. setSelectAll sets every item's flag and redraws the list.
 */
package com.evlarix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evlarix.R;
import com.evlarix.adapter.holder.BaseViewHolder;
import com.evlarix.entity.MeasureItemInfo;

import java.util.List;

public class MeasureRecyclerAdapter extends BaseRecyclerAdapter<MeasureItemInfo,MeasureRecyclerAdapter.MeasureViewHolder> {

    public MeasureRecyclerAdapter(Context context) {
        super(context);
    }

    public MeasureRecyclerAdapter(Context context, List<MeasureItemInfo> list) {
        super(context, list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return inflater.inflate(R.layout.measure_item_layout,parent,false);
    }

    @Override
    public MeasureViewHolder createViewHolder(View view, int viewType) {
        return new MeasureViewHolder(view);
    }

    @Override
    public void bindViewHolder(MeasureViewHolder holder, MeasureItemInfo data) {
        // edit mode 1: show the check box
        holder.onEditChanged(getEditMode() == EDIT_MODE_CHECK_ING);
        holder.setHolderSelected(data.isSelected());
    }

    /**
     * Each item's flag is changed before one notifyDataSetChanged call, so visible rows rebind
     * with the new state.
     */
    public void setSelectAll(boolean selectAll){
        for (MeasureItemInfo data:datas){
            data.setSelected(selectAll);
        }
        notifyDataSetChanged();
    }

    public static class MeasureViewHolder extends BaseViewHolder<MeasureItemInfo>{

        @BindView(R.id.txt_measure_name)
        TextView tvMeasureName;
        @BindView(R.id.img_check)
        ImageView checkStatusImg;
        @BindView(R.id.measure_view)
        View measure_view;

        public MeasureViewHolder(View view) {
            super(view);
            ButterKnife.bind(this,view);
        }

        @Override
        public void setItemViewData(MeasureItemInfo data) {
            super.setItemViewData(data);
            // Uses the row's current layout position, so the shade follows where the row sits on
            // screen, not the item's identity.
            int position = getLayoutPosition()+1;
            // position 2, 6, 10… matches here and 1, 5, 9… matches the next branch, both giving
            // _b. Rows 0,1 → _b, 2,3 → _y, 4,5 → _b: the shade changes every two rows.
            if(position%2 == 0 && position%4 == 2){
                measure_view.setBackgroundResource(R.mipmap.ic_measure_item_b);
            }
            else if(position%2 == 1 && position%4 == 1){
                measure_view.setBackgroundResource(R.mipmap.ic_measure_item_b);
            }
            else{
                measure_view.setBackgroundResource(R.mipmap.ic_measure_item_y);
            }
            // String concatenation prints "null" for a missing name or address instead of
            // throwing.
            tvMeasureName.setText(data.getName() + "-" + data.getAddress());
        }

        public void onEditChanged(boolean isOpen) {
            checkStatusImg.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setHolderSelected(boolean selected) {
            super.setHolderSelected(selected);
            checkStatusImg.setImageResource(selected ? R.mipmap.ic_measure_checked : R.mipmap.ic_measure_check_1);
        }

    }
}
