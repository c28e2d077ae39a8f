package com.evlarix.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.evlarix.R;

/**
 * The "no data" row (layout error_no_data_view). Raw BaseViewHolder, so the adapter can use it
 * as a holder of any item type.
 */
public class EmptyViewHolder extends BaseViewHolder {

    private TextView tvEmptyText;

    public EmptyViewHolder(View itemView) {
        super(itemView);
        tvEmptyText = itemView.findViewById(R.id.tv_empty_text);
    }

    public void setEmptytext(int resId) {
        tvEmptyText.setText(resId);
    }
}
