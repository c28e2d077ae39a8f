/*
 * Shows three text links to terms and account pages. Two open UserServiceActivity with a "type"
 * extra of 0 or 1. The third opens ZhanhaoanquanActivity. No presenter is used.
 */
package com.evlarix.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evlarix.R;
import com.evlarix.base.BaseActivity;
import com.evlarix.presenter.IBasePresenter;

/**
 * 服务条款
 */
public class FuwutiaokuanActivity extends BaseActivity<IBasePresenter>{
    TextView textUseragreement,textPrivacy,textRecall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarLightTextColor(true);
        setContentView(R.layout.activity_fuwutiaokuan);
        textUseragreement = findViewById(R.id.text_useragreement);
        textPrivacy = findViewById(R.id.text_privacy);
        textRecall = findViewById(R.id.text_recall);
        // All three listeners reuse this one Intent. setClass only swaps the target, so a "type"
        // extra set by an earlier click stays on it.
        final Intent intent = new Intent();
        textUseragreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getViewContext(), UserServiceActivity.class);
                // Type 0 for the user agreement link, 1 for the privacy link below.
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        });
        textPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getViewContext(), UserServiceActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        textRecall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getViewContext(), ZhanhaoanquanActivity.class);
                startActivity(intent);
            }
        });
    }


    @Override
    protected IBasePresenter createPresenter() {
        // No presenter; nothing in this activity calls getPresenter.
        return null;
    }
}
