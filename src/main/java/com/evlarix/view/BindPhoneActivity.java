/*
 * Links a phone number to the account whose uid arrives in the THIRD_UID extra, finishing at once
 * when that extra is missing or empty. The user picks a country through PickActivity and requests
 * a code, which is sent only after libphonenumber accepts the number. The user then submits the
 * code with the Done key or the bind button. The presenter does the network work and calls back
 * sendCodeSucceed, which starts a 60-second countdown on the code button, or bindPhoneSucceed,
 * which returns the typed number to the caller and closes.
 */
package com.evlarix.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.evlarix.R;
import com.evlarix.base.BaseActivity;
import com.evlarix.contract.BindPhoneContract;
import com.evlarix.presenter.BindPhonePresenter;
import com.evlarix.widget.ProgressButton;
import com.sahooz.library.Country;
import com.sahooz.library.PickActivity;

public class BindPhoneActivity extends BaseActivity<BindPhoneContract.IBindPhonePresenter> implements BindPhoneContract.IBindPhoneView{
    @BindView(R.id.tv_v_code)
    AppCompatTextView tvVCode;
    @BindView(R.id.edit_verification_vode)
    AppCompatEditText editVCode;
    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.edit_phone)
    AppCompatEditText editPhone;
    @BindView(R.id.item_country)
    LinearLayout itemCountry;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.register_button)
    ProgressButton registerButton;

    /**
     * Intent extra key for the uid passed on to the presenter with each bind request.
     */
    public static final String THIRD_UID = "THIRD_UID";


    String uid = null ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindphone);
        ButterKnife.bind(this);
        editVCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId){
                    case EditorInfo.IME_ACTION_DONE:
                    // Some keyboards and the Enter key report UNSPECIFIED, so it submits like
                    // Done. A hardware Enter key reports it on key down and again on key up; only
                    // the key down submits.
                    case EditorInfo.IME_ACTION_UNSPECIFIED:
                        // Soft keyboard actions come with a null event and submit at once.
                        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) submitBind();
                        // Both actions are consumed; any other action returns false and keeps the
                        // default behaviour.
                        return true;
                    default:break;
                }
                return false;
            }
        });
        uid = getIntent().getStringExtra(THIRD_UID);
        // finish only schedules closing; it is the last statement, so onCreate still returns
        // normally.
        if (TextUtils.isEmpty(uid)){
             finish();
        }
    }

    @Override
    protected BindPhoneContract.IBindPhonePresenter createPresenter() {
        return new BindPhonePresenter(this);
    }

    @OnClick({R.id.tv_v_code, R.id.item_country, R.id.register_button})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_v_code: //获取验证码
                sendCode();
                break;
            case R.id.item_country: // 选择国家
                // Request code 111 must match the check in onActivityResult.
                startActivityForResult(
                    new Intent(getApplicationContext(), PickActivity.class),
                    111
                );
                break;
            case R.id.register_button: // 绑定
                submitBind();
                break;
        }
    }

    // 校验手机号后发送验证码请求
    private void sendCode(){
        String phone = editPhone.getText().toString();
        // tvCode holds the dialing code with a leading +, as set in onActivityResult.
        String code = tvCode.getText().toString();
        if (TextUtils.isEmpty(phone)){
            showToast(R.string.prompt_register_phone);
            editPhone.requestFocus();
            return;
        }
        // For tvCode +86 and phone 1234, the string parsed is "+861234" with default "86"; because
        // it starts with +, libphonenumber reads the dialing code from the string itself.
        if (!isPhoneNumberValid(code + phone,code.replace("+",""))){
            showToast(R.string.phone_err);
            return;
        }
        // The presenter gets the national number and the dialing code without +.
        getPresenter().sendVerificationCode(phone,code.replace("+",""));
    }

    private void submitBind(){
        hideSoftInput();

        String phone = editPhone.getText().toString();
        String vercode = editVCode.getText().toString();

        if (TextUtils.isEmpty(phone)){
            showToast(R.string.prompt_register_phone);
            editPhone.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(vercode)){
            showToast(R.string.prompt_register_code);
            editVCode.requestFocus();
            return;
        }

        // Only checks that both fields are non-empty; the number is not validated again here.
        getPresenter().bindPhone(phone,vercode,uid);
    }


    @Override
    public void bindPhoneSucceed() {
        Intent mIntent = new Intent();
        // The result carries the number as typed, without the dialing code.
        mIntent.putExtra("BIND_PHONE",editPhone.getText().toString());
        setResult(Activity.RESULT_OK, mIntent);
        finish();
    }

    // 获取验证码计时器
    long sendInterval = 60;

    @Override
    public void sendCodeSucceed() {
        // The first tick comes one second later and shows "59秒", then the label counts down one
        // step per second.
        handler.sendEmptyMessageDelayed(1001, 1000);
        // Restarts the count from 60 and disables the button, so no new code can be requested
        // until the count ends.
        sendInterval = 60;
        tvVCode.setText("60秒");
        tvVCode.setEnabled(false);
    }

    /**
     * Created on the main thread as a field of the activity, so each tick runs on the UI thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Ticks already dispatched after onDestroy stop here.
            if (isDestroy) return;
            switch (msg.what){
                case 1001:
                    sendInterval--;
                    tvVCode.setText(sendInterval + "秒");
                    tvVCode.setEnabled(false);
                    // On the 60th tick the count reaches 0, the button is re-enabled and its label
                    // restored, and no further tick is posted.
                    if (sendInterval <= 0){
                        tvVCode.setEnabled(true);
                        tvVCode.setText(R.string.str_v_code);
                    }else {
                        handler.sendEmptyMessageDelayed(1001,1000);
                    }
                    break;
            }
        }
    };

    boolean isDestroy = false;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending tick so the chain ends with the activity.
        handler.removeMessages(1001);
        isDestroy = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs RESULT_OK and a "country" JSON extra from the picker.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            Country country = Country.fromJson(data.getStringExtra("country"));
            tvName.setText(country.name);
            // The leading + gives the format that sendCode strips with replace.
            tvCode.setText("+" + country.code);
        }
    }

    /**
     * 手机号验证
     * @param str 带国家代码的手机号
     * @param code 国家代码
     * @return 验证通过返回true
     */
    public static boolean isPhoneNumberValid(String str,String code) {
        // Stays false when parsing throws, so unparseable input counts as invalid.
        boolean isValid = false;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            PhoneNumber phoneNumber = phoneUtil.parse(str, code);
            isValid = phoneUtil.isValidNumber(phoneNumber);
        } catch (NumberParseException e) {
            return isValid;
        }
        return isValid;

    }

}
