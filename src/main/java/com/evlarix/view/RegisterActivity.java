/*
 * Registers a user by phone number, verification code and password, handing each request to the
 * presenter and receiving results through the view callbacks. A country picker, started for
 * result, sets the dialing code shown in tvCode. sendCode joins that code with the typed digits,
 * checks the number with libphonenumber, then asks the presenter for a code. After
 * sendCodeSucceed, a Handler counts down from 60 once a second and keeps the code button disabled
 * until the count reaches zero. submitRegister checks the fields in order and stops at the first
 * failure.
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
import com.google.i18n.phonenumbers.Phonenumber;
import com.evlarix.R;
import com.evlarix.base.BaseActivity;
import com.evlarix.contract.RegisterContract;
import com.evlarix.presenter.RegisterPresenter;
import com.evlarix.widget.ProgressButton;
import com.sahooz.library.Country;
import com.sahooz.library.PickActivity;

public class RegisterActivity extends BaseActivity<RegisterContract.IRegisterPresenter> implements RegisterContract.IRegisterView {
    /**
     * Accepts 6 to 20 ASCII letters or digits and nothing else; for example "abc12" (5 characters)
     * and "abc_123" (underscore) both fail, while "abc123" passes.
     */
    public static final String REGEX_PASSWORD = "^[a-zA-Z0-9]{6,20}$";
    @BindView(R.id.edit_phone)
    AppCompatEditText editPhone;
    @BindView(R.id.edit_verification_vode)
    AppCompatEditText editVCode;
    @BindView(R.id.edit_password)
    AppCompatEditText editPassword;
    @BindView(R.id.register_button)
    ProgressButton registerButton;
    @BindView(R.id.tv_v_code)
    AppCompatTextView tvVCode;

    @BindView(R.id.item_country)
    LinearLayout itemCountry;
    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.tv_name)
    TextView tvName;

    /**
     * Seconds left before another code may be requested; sendCodeSucceed resets it to 60, and each
     * 1001 message on the handler lowers it by one.
     */
    long sendInterval = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        // Lets the keyboard action on the password field submit the form, the same as tapping the
        // register button.
        editPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Either the Done action or an unspecified action submits the form. Returning true
                // consumes the event, so the keyboard's default action does not also run. A
                // hardware Enter key reports UNSPECIFIED on key down and again on key up; only the
                // key down submits.
                if (i == EditorInfo.IME_ACTION_DONE || i == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) submitRegister();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected RegisterContract.IRegisterPresenter createPresenter() {
        return new RegisterPresenter(this);
    }

    /**
     * Butter Knife routes clicks on all three views here; 111 is the request code that
     * onActivityResult matches for the country picker.
     */
    @OnClick({R.id.register_button, R.id.tv_v_code, R.id.item_country})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.register_button:
                submitRegister();
                break;
            case R.id.tv_v_code:
                sendCode();
                break;
            case R.id.item_country:
                Intent intent = new Intent(getApplicationContext(), PickActivity.class);
                startActivityForResult(intent, 111);
                break;
        }
    }

    private void sendCode() {
        final String phone = editPhone.getText().toString();
        // tvCode holds the dialing code with a leading "+", as set in onActivityResult.
        String code = tvCode.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast(R.string.prompt_register_phone);
            editPhone.requestFocus();
            return;
        }
        // The full number is the code plus the digits; for example "+1" and "5550100" give
        // "+15550100", and the second argument is the code without "+". An invalid or unparsable
        // number stops here with a toast, and no request is sent.
        if (!RegisterActivity.isPhoneNumberValid(code + phone, code.replace("+", ""))) {
            showToast(R.string.phone_err);
            return;
        }
        // The presenter receives the bare digits and the code without "+" as separate arguments.
        getPresenter().sendVerificationCode(phone, code.replace("+", ""));
    }

    private void submitRegister() {
        hideSoftInput();
        final String phone = editPhone.getText().toString();
        final String vCode = editVCode.getText().toString();
        final String password = editPassword.getText().toString();
        // Checks run in field order and stop at the first failure, moving focus to that field; the
        // verification code is checked only for being non-empty.
        if (TextUtils.isEmpty(phone)) {
            showToast(R.string.prompt_register_phone);
            editPhone.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(vCode)) {
            showToast(R.string.prompt_register_code);
            editVCode.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast(R.string.prompt_set_password);
            editPassword.requestFocus();
            return;
        }
        if (!password.matches(REGEX_PASSWORD)) {
            showToast(R.string.password_err);
            return;
        }
        // Only the typed digits are sent, without the country code chosen in the picker.
        getPresenter().register(phone, vCode, password);
    }

    @Override
    public void registerSucceed() {
        // RESULT_OK tells the activity that started this screen that registration finished.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void sendCodeSucceed() {
        // The first tick comes one second later and shows 59.
        handler.sendEmptyMessageDelayed(1001, 1000);
        // The counter restarts at 60 on every successful send, and the label shows the full 60
        // until the first tick.
        sendInterval = 60;
        tvVCode.setText("60" + getString(R.string.second));
        tvVCode.setEnabled(false);
    }

    /**
     * Counts down the resend delay: each 1001 message lowers sendInterval and reposts itself one
     * second later until the value reaches 0, then re-enables the button with its normal label.
     * Starting from sendCodeSucceed, the label goes 59, 58, ... and the button comes back sixty
     * seconds later.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Skips any message handled after onDestroy has run.
            if(isDestroy)return;
            switch (msg.what) {
                case 1001:
                    sendInterval--;
                    tvVCode.setText(sendInterval + getString(R.string.second));
                    tvVCode.setEnabled(false);
                    // The check uses <= 0 rather than == 0, so the countdown also ends if
                    // sendInterval was already at or below zero.
                    if (sendInterval <= 0) {
                        tvVCode.setEnabled(true);
                        tvVCode.setText(R.string.str_v_code);
                    } else {
                        handler.sendEmptyMessageDelayed(1001, 1000);
                    }
                    break;
            }
        }
    };
    boolean isDestroy = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the pending tick stops the countdown from reposting itself once the screen is
        // destroyed.
        handler.removeMessages(1001);
        isDestroy = true;
    }

    /**
     * Returns false both for numbers the library judges invalid and for text it cannot parse, so
     * callers never see NumberParseException.
     */
    public static boolean isPhoneNumberValid(String phoneNumber, String isoCode) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phone;
        try {
            phone = phoneUtil.parse(phoneNumber, isoCode);
            return phoneUtil.isValidNumber(phone);
        } catch (NumberParseException e) {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick from the request started with code 111 updates the name and code;
        // a cancelled pick leaves both as they were.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            // The picker returns the country as a JSON string under the "country" extra.
            Country country = Country.fromJson(data.getStringExtra("country"));
            tvName.setText(country.name);
            tvCode.setText("+" + country.code);
        }
    }
}
