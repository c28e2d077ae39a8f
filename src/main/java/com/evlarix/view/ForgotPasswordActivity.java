/*
 * Resets a password by phone number. The user picks a country, requests a verification code, then
 * submits the code with a new password. Input checks run here, while the presenter sends the code
 * and performs the reset, answering through sendCodeSucceed and forgotSucceed. After a code is
 * sent, a Handler ticks once a second and keeps the send label disabled until the count reaches
 * zero. onDestroy removes the queued tick and sets isDestroy.
 */
package com.evlarix.view;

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
import com.evlarix.contract.ForgotPwdContract;
import com.evlarix.presenter.ForgotPresenter;
import com.evlarix.widget.ProgressButton;
import com.sahooz.library.Country;
import com.sahooz.library.PickActivity;

/**
 *忘记密码
 */
public class ForgotPasswordActivity extends BaseActivity<ForgotPwdContract.IForgotPresenter> implements ForgotPwdContract.IForgotView {

    @BindView(R.id.edit_phone)
    AppCompatEditText editPhone;
    @BindView(R.id.edit_verification_code)
    AppCompatEditText editVCode;
    @BindView(R.id.tv_v_code)
    AppCompatTextView tvVCode;
    @BindView(R.id.edit_password)
    AppCompatEditText editPassword;
    @BindView(R.id.edit_password_again)
    AppCompatEditText editPasswordAgain;
    @BindView(R.id.forgot_button)
    ProgressButton forgotButton;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.item_country)
    LinearLayout itemCountry;
    /**
     * Seconds left before another code may be requested; reset to 60 on each successful send.
     */
    long sendInterval = 60;
    /**
     * Six to twenty ASCII letters or digits. "abc12" fails on length and "abc_123" fails on the
     * underscore.
     */
    public static final String REGEX_PASSWORD = "^[a-zA-Z0-9]{6,20}$";
    /**
     * Set in onDestroy; the handler checks it so ticks never touch views of a finished screen.
     */
    boolean isDestroy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        ButterKnife.bind(this);
        editPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // IME_NULL covers the Enter key from a hardware keyboard, reported on key down and
                // again on key up; only the key down submits. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) submitForgotPwd();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected ForgotPwdContract.IForgotPresenter createPresenter() {
        return new ForgotPresenter(this);
    }


    @OnClick({R.id.tv_v_code, R.id.forgot_button, R.id.item_country})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_v_code:
                sendCode();
                break;
            case R.id.forgot_button:
                submitForgotPwd();
                break;
            case R.id.item_country:
                Intent intent = new Intent(getApplicationContext(), PickActivity.class);
                // Request code 111 is matched in onActivityResult to read the picked country.
                startActivityForResult(intent, 111);
                break;
        }
    }
    private void sendCode() {
        String phone = editPhone.getText().toString();
        // After a pick, tvCode holds "+" followed by the country's calling code, as set in
        // onActivityResult.
        String code = tvCode.getText().toString();
        if(TextUtils.isEmpty(phone)) {
            showToast(R.string.prompt_register_phone);
            editPhone.requestFocus();
            return;
        }
        // Validation joins the code and the number, so "+86" and "13812345678" become
        // "+8613812345678". The presenter then gets the bare number and the code without its plus
        // sign.
        if (!isPhoneNumberValid(code + phone, code.replace("+", ""))) {
            showToast(R.string.phone_err);
            return;
        }
        getPresenter().sendVerificationCode(phone, code.replace("+", ""));
    }

    private void submitForgotPwd(){
        // Keyboard is hidden first so it does not cover the toast from a failed check.
        hideSoftInput();
        String phone = editPhone.getText().toString();
        String vCode = editVCode.getText().toString();
        String password = editPassword.getText().toString();
        String passwordAgain = editPasswordAgain.getText().toString();
        // Checks run in order; the first failure shows a toast, focuses its field where one is
        // named, and stops.
        if(TextUtils.isEmpty(phone)) {
            showToast(R.string.prompt_register_phone);
            editPhone.requestFocus();
            return;
        }

        if(TextUtils.isEmpty(vCode)) {
            showToast(R.string.prompt_register_code);
            editVCode.requestFocus();
            return;
        }

        if(TextUtils.isEmpty(password)) {
            showToast(R.string.prompt_new_password);
            editPassword.requestFocus();
            return;
        }
        if(!password.matches(REGEX_PASSWORD)) {
            showToast(R.string.password_err);
            return;
        }
        if(TextUtils.isEmpty(passwordAgain)) {
            showToast(R.string.prompt_again_password);
            editPasswordAgain.requestFocus();
            return;
        }
        // Reached only when both fields are non-empty and the first matched the pattern, so only a
        // mismatch is left to catch here.
        if (!password.equals(passwordAgain)) {
            showToast(R.string.again_password_error);
            editPasswordAgain.requestFocus();
            return;
        }
        // Only the bare number goes to the reset request; the country code is not passed.
        getPresenter().forgotPassword(phone, vCode, password);
    }
    @Override
    public void forgotSucceed() {
        finish();
    }

    @Override
    public void sendCodeSucceed() {
        // The label shows 60, then 59 on the first tick one second later, then counts down once
        // per second until 0 re-enables the button.
        handler.sendEmptyMessageDelayed(1001, 1000);
        sendInterval = 60;
        tvVCode.setText("60" + getString(R.string.second));
        tvVCode.setEnabled(false);
    }
    /**
     * Created on the UI thread with the no-argument constructor, so ticks run on the main looper
     * and may update views directly.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Ignores any tick delivered after onDestroy.
            if(isDestroy)
                return;
            switch (msg.what) {
                case 1001: {
                    sendInterval--;
                    tvVCode.setText(sendInterval + getString(R.string.second));
                    tvVCode.setEnabled(false);
                    // Each tick re-posts the next one until the count hits zero. Starting from 60,
                    // the sixtieth tick shows 0, then re-enables the label and restores its text.
                    if (sendInterval <= 0) {
                        tvVCode.setEnabled(true);
                        tvVCode.setText(R.string.str_v_code);
                    } else {
                        handler.sendEmptyMessageDelayed(1001, 1000);
                    }
                    break;
                }
            }
        }

    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the queued tick ends the countdown chain.
        handler.removeMessages(1001);
        isDestroy = true;
    }

    /**
     * 判断是否是有效的电话号码
     */
    public static boolean isPhoneNumberValid(String phoneNumber, String countryCode) {
        // Any parse failure ends in false, as does a number that parses but is not valid for its
        // country.
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            PhoneNumber phone = phoneUtil.parse(phoneNumber, countryCode);
            return phoneUtil.isValidNumber(phone);

        } catch (NumberParseException ex) {
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 111) {
            if(resultCode == RESULT_OK) {
                // When the result is OK, the picked country arrives as a JSON string in the
                // "country" extra.
                String country = data.getStringExtra("country");
                Country c = Country.fromJson(country);
                tvName.setText(c.name);
                tvCode.setText("+" + c.code);
            }
        }
    }
}
