/*
 * Lists MeasureData rows. Each row is a horizontal strip of text columns, built at runtime from
 * the item's values, plus a check icon for edit mode. onCreateView inflates the row and
 * createViewHolder wraps it in a MeasureViewHolder. bindViewHolder sets the icon's visibility from
 * the adapter's edit mode and its image from the item's selected flag. The holder's
 * setItemViewData fills the columns, and setSelectAll writes one flag to every item and redraws.
 */
package com.evlarix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evlarix.R;
import com.evlarix.adapter.holder.BaseViewHolder;
import com.evlarix.entity.MeasureData;

import java.util.ArrayList;
import java.util.List;

public class MeasureDataRecyclerAdapter extends BaseRecyclerAdapter<MeasureData, MeasureDataRecyclerAdapter.MeasureViewHolder> {

    public MeasureDataRecyclerAdapter(Context context) {
        super(context);
    }

    public MeasureDataRecyclerAdapter(Context context, List<MeasureData> list) {
        super(context, list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return inflater.inflate(R.layout.measure_data_item, parent, false);
    }

    public MeasureViewHolder createViewHolder(View view, int viewType) {
        return new MeasureViewHolder(view);
    }

    @Override
    public void bindViewHolder(MeasureViewHolder holder, MeasureData data) {
        // edit mode 1: show the check box
        holder.onEditChanged(getEditMode() == EDIT_MODE_CHECK_ING);
        // Holders are recycled, so the icon is reset from each item's flag on every bind;
        // otherwise a row could keep the previous item's check state.
        holder.setHolderSelected(data.isSelected());
    }

    /**
     * Updates every item in datas, then makes one notifyDataSetChanged call so all visible rows
     * rebind and pick up the new flag.
     */
    public void setSelectAll(boolean selectAll){
        for (MeasureData data:datas){
            data.setSelected(selectAll);
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps the TextViews it has added to linear_views so that later binds reuse them instead of
     * stacking more columns.
     */
    public static class MeasureViewHolder extends BaseViewHolder<MeasureData> {

        /**
         * Only grows: entry i is column i, and columns are never removed from the list or the
         * layout.
         */
        List<TextView> dataViews = new ArrayList<>();

        @BindView(R.id.linear_views)
        LinearLayout linear_views;
        @BindView(R.id.img_check)
        ImageView checkStatusImg;

        public MeasureViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void setItemViewData(MeasureData data) {
            super.setItemViewData(data);

            List<String> datas = data.getValues();
            // Null or empty values go to the else branch, which blanks every existing column but
            // leaves it in place.
            if (datas != null && datas.size() != 0) {
                // Each value reuses the column at its index or appends a new one. For example, a
                // holder that showed 2 values and now gets 3 reuses columns 0 and 1 and builds
                // column 2. Columns past the values, left from a longer row, are blanked.
                int index = 0;
                for (String str : datas) {
                    TextView view = null;
                    if (index < dataViews.size()) {
                        view = dataViews.get(index);
                    }
                    // view is null only once index reaches dataViews.size(), so new columns are
                    // always appended at the end, in value order.
                    if (view == null) {
                        view = newView(index);
                        dataViews.add(view);
                    }
                    view.setText(str);
                    index++;
                }
                for (; index < dataViews.size(); index++) {
                    dataViews.get(index).setText("");
                }
            }else{
                // Columns stay attached but empty, so the row keeps the width of the widest item
                // this holder has shown.
                if(dataViews != null && dataViews.size()>0){
                    for(TextView view:dataViews){
                        view.setText("");
                    }
                }
            }
        }

        // Adds a text column, preceded by a divider line unless it is the first one
        private TextView newView(int index){
            if(index>0){
                View view = new View(linear_views.getContext());
                view.setBackgroundColor(Color.LTGRAY);
                // The divider is 1 pixel wide and as tall as the row, and it sits between columns.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                linear_views.addView(view,params);
            }

            TextView view = new TextView(linear_views.getContext());
            view.setTextColor(Color.rgb(0x33,0x33,0x33));
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
            view.setGravity(Gravity.CENTER);
            // Width 110 is in raw pixels, not dp, so a column's physical width changes with screen
            // density. The text size, by contrast, is 11sp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(110,ViewGroup.LayoutParams.MATCH_PARENT);
            linear_views.addView(view,params);
            return view;
        }

        public void onEditChanged(boolean isOpen) {
            // GONE rather than INVISIBLE, so the icon takes no space when edit mode is off.
            checkStatusImg.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setHolderSelected(boolean selected) {
            super.setHolderSelected(selected);
            checkStatusImg.setImageResource(selected ? R.mipmap.ic_measure_checked : R.mipmap.ic_measure_check_1);
        }

    }
}
