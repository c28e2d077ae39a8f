package com.evlarix.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.evlarix.R;

/**
 * The paging footer row (layout paging_foot): shows "loading" or "last page".
 */
public class FootViewHolder<T> extends BaseViewHolder<T> {

    private TextView tvFootText;

    public FootViewHolder(View itemView) {
        super(itemView);
        tvFootText = itemView.findViewById(R.id.tv_foot_text);
    }

    public void setText(int resId) {
        tvFootText.setText(resId);
    }
}
