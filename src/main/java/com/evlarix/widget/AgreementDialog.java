/*
 * Shows a title-less dialog with confirm and decline buttons and two text links that each open
 * UserServiceActivity. Both buttons dismiss the dialog first, then pass the tapped TextView to one
 * caller-supplied listener, so the caller tells the answers apart by that view.
 */
package com.evlarix.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evlarix.R;
import com.evlarix.view.UserServiceActivity;

public class AgreementDialog extends Dialog {

    /**
     * Set only by the Activity constructor; the link handlers start UserServiceActivity from it.
     */
    private Activity context;
    private View.OnClickListener mClickListener;
    private TextView tv_dialog_ok;
    private TextView tv_dialog_no;
    TextView ysxy, yhxy;

    public AgreementDialog(@NonNull Context context) {
        super(context);
    }

    public AgreementDialog(@NonNull Activity context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns this for chaining with show(). The listener is read at tap time, so it can be set
     * before or after show().
     */
    public AgreementDialog setOnClickListener(View.OnClickListener onClickListener) {
        mClickListener = onClickListener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题
        this.setContentView(R.layout.widget_user_dialog);
        initView();
    }

    private void initView() {
        tv_dialog_ok = findViewById(R.id.tv_dialog_ok);
        tv_dialog_no = findViewById(R.id.tv_dialog_no);
        ysxy = findViewById(R.id.edit_button_user_privacy);
        yhxy = findViewById(R.id.edit_button_user_ag);
        // One Intent serves both links; each tap resets its class and overwrites the "type" extra
        // (1 for ysxy, 0 for yhxy) before starting.
        final Intent intent = new Intent();
        ysxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.setClass(context, UserServiceActivity.class);
                intent.putExtra("type", 1);
                context.startActivity(intent);
            }
        });
        yhxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.setClass(context, UserServiceActivity.class);
                intent.putExtra("type", 0);
                context.startActivity(intent);
            }
        });
        // The back key cancels the dialog but an outside touch does not; a cancel closes it
        // without calling mClickListener.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        tv_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AgreementDialog.this.dismiss();
                if (null != mClickListener) {
                    mClickListener.onClick(tv_dialog_ok);
                }
            }
        });
        tv_dialog_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AgreementDialog.this.dismiss();
                if (null != mClickListener) {
                    mClickListener.onClick(tv_dialog_no);
                }
            }
        });
    }
}
