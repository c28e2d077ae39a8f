/*
 * Lists expert contact entries in rows inflated from expert_service_item, relying on
 * BaseRecyclerAdapter for the empty and paging rows. ExpertServiceViewHolder fills the name,
 * phone, qq, wx and email texts and the head image from each item. bindViewHolder adds nothing to
 * that.
 */
package com.evlarix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evlarix.R;
import com.evlarix.adapter.holder.BaseViewHolder;
import com.evlarix.entity.ExpertServiceItem;
import com.evlarix.widget.ImageView;

import java.util.List;

public class ExpertServiceRecyclerAdapter extends BaseRecyclerAdapter<ExpertServiceItem, ExpertServiceRecyclerAdapter.ExpertServiceViewHolder> {

    public ExpertServiceRecyclerAdapter(Context context) {
        super(context);
    }

    public ExpertServiceRecyclerAdapter(Context context, List<ExpertServiceItem> datas) {
        // No edit mode is set, so rows are bound with selection disabled.
        super(context, datas);
    }

    @Override
    public View onCreateView(LayoutInflater mLayoutInflater, ViewGroup parent, int viewType) {
        return mLayoutInflater.inflate(R.layout.expert_service_item,parent,false);
    }

    @Override
    public void bindViewHolder(ExpertServiceViewHolder holder, ExpertServiceItem expertServiceItem) {

    }

    @Override
    public ExpertServiceViewHolder createViewHolder(View view, int viewType) {
        return new ExpertServiceViewHolder(view);
    }

    public static class ExpertServiceViewHolder extends BaseViewHolder<ExpertServiceItem>{
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_phone)
        TextView tvphone;
        @BindView(R.id.tv_qq)
        TextView tvQQ;
        @BindView(R.id.tv_wx)
        TextView tvWX;
        @BindView(R.id.tv_email)
        TextView tvEmail;
        @BindView(R.id.img_heand)
        ImageView imgHand;


        public ExpertServiceViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }

        @Override
        public void setItemViewData(ExpertServiceItem data) {
            super.setItemViewData(data);
            tvName.setText(data.getName());
            tvphone.setText(data.getPhone());
            tvQQ.setText(data.getQq());
            tvWX.setText(data.getWx());
            tvEmail.setText(data.getEmail());
            // Loading the image from its URL is left to the app's ImageView widget.
            imgHand.setImageUrl(data.getHeadUrl());
        }

    }
}
