/*
 * Collects a feedback text and an optional phone number and hands both to the presenter to save.
 * The click handler requires the text, accepts an empty phone, and rejects a non-empty phone that
 * fails isChinaPhoneLegal. saveSucceed is empty, so the screen stays open after a successful save.
 */
package com.evlarix.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evlarix.R;
import com.evlarix.base.BaseActivity;
import com.evlarix.contract.FeedbackContract;
import com.evlarix.presenter.FeedbackPersenter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class FeedbackActivity extends BaseActivity<FeedbackContract.IFeedbackPresenter> implements FeedbackContract.IFeedbackView {
    EditText editYijianfankui,editYijianfankuiPhone;
    Button butYijianfankui;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarLightTextColor(true);
        setContentView(R.layout.activity_feedback);
        inintView();

        butYijianfankui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String opinion = editYijianfankui.getText().toString();
                String phone = editYijianfankuiPhone.getText().toString();
                if (TextUtils.isEmpty(opinion)) {
                    showToast(getString(R.string.please_feedback));
                } else {
                    // An empty phone skips validation and is sent as an empty string.
                    if(!TextUtils.isEmpty(phone) && !isChinaPhoneLegal(phone)) {
                        showToast(R.string.phone_err);
                        return;
                    }
                    getPresenter().saveFeedback(phone, opinion);
                }
            }
        });
    }

    /**
     * Must run after setContentView, since the ids are looked up in the inflated layout.
     */
    private void inintView(){
        editYijianfankui = findViewById(R.id.edit_yijianfankui);
        editYijianfankuiPhone = findViewById(R.id.edit_yijianfankui_phone);
        butYijianfankui = findViewById(R.id.but_yijianfankui);
    }

    @Override
    protected FeedbackContract.IFeedbackPresenter createPresenter() {
        return new FeedbackPersenter(this);
    }

    @Override
    public void saveSucceed() {

    }

    /**
     * 验证手机格式
     */
    public static boolean isChinaPhoneLegal(String str) throws PatternSyntaxException {
        // An 11-digit string: a listed three-digit prefix, then exactly eight digits.
        // "13812345678" matches. "16012345678" fails because 166 is the only 16x prefix allowed.
        // The pattern is compiled again on every call.
        String regExp = "^((13[0-9])|(15[0-35-9])|(166)|(17[0-8])|(18[0-9])|(19[8-9])|(147)|(145))\\d{8}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(str);
        return m.matches();
    }
}
