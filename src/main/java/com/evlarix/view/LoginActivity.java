/*
 * Runs the login screen. On first start it shows an agreement dialog, and it configures the
 * analytics and social SDKs only after the user agrees. Phone-and-password login goes to the
 * presenter. WEIXIN or QQ authorization collects the user's profile into the user field and hands
 * it to the presenter's thirdPartyLogin. The presenter answers through the ILoginView callbacks.
 * LoginSucceed opens MainActivity. LoginToBindPhone starts BindPhoneActivity with request 1004,
 * and a successful result there adds the bound phone to the pending user and saves the login. The
 * pending user survives recreation as Gson JSON in the saved instance state.
 */
package com.evlarix.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.SPUtils;
import com.evlarix.R;
import com.evlarix.base.BaseActivity;
import com.evlarix.common.LoginManager;
import com.evlarix.contract.LoginContract;
import com.evlarix.entity.LoginUser;
import com.evlarix.presenter.LoginPresenter;
import com.evlarix.widget.AgreementDialog;
import com.evlarix.widget.ProgressButton;
import com.google.gson.Gson;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class LoginActivity extends BaseActivity<LoginContract.ILoginPresenter> implements LoginContract.ILoginView {
    /**
     * Accepts 6 to 20 ASCII letters or digits with nothing else. For example, "abc123" matches,
     * while "abc12" is too short and "abc_123" fails on the underscore.
     */
    public static final String REGEX_PASSWORD = "^[a-zA-Z0-9]{6,20}$";


    // UI references.
    @BindView(R.id.email)
    AppCompatEditText etEmail;
    @BindView(R.id.password)
    AppCompatEditText etPassword;

    @BindView(R.id.checkbox_pwd)
    AppCompatCheckedTextView checkboxPwd;
    @BindView(R.id.tv_forgot_password)
    AppCompatTextView tvForgotPassword;

    @BindView(R.id.sign_in_button)
    ProgressButton signInButton;
    @BindView(R.id.register_button)
    AppCompatTextView registerButton;

    @BindView(R.id.image_wx)
    AppCompatImageView imageWx;
    @BindView(R.id.image_qq)
    AppCompatImageView imageQq;

    /**
     * Set from the "uid" entry of a completed authorization. It is also sent to BindPhoneActivity
     * as THIRD_UID.
     */
    String openid = null;
    /**
     * Stays 0 until a WEIXIN or QQ authorization completes, then holds the matching LoginManager
     * constant.
     */
    int thirdType = 0;
    /**
     * Null until a WEIXIN or QQ authorization completes or a saved instance restores it.
     * onActivityResult reads it for request 1004.
     */
    LoginUser user = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        // A third-party user waiting for the bind-phone result is kept across recreation.
        if (savedInstanceState != null) {
            // When no third-party login ran, onSaveInstanceState stored Gson's JSON for null,
            // which parses back to null here.
            user = new Gson().fromJson(savedInstanceState.getString("USER"), LoginUser.class);
        }

        // The flag lives in the default SPUtils preferences and reads as false when absent.
        // Declining finishes the activity without storing it, so the dialog appears again on the
        // next launch.
        if(!SPUtils.getInstance().getBoolean("yhxyOk",false)) {
            AgreementDialog dialog = new AgreementDialog(this);
            dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.tv_dialog_no://不同意
                            finish();
                            break;
                        case R.id.tv_dialog_ok://同意
                            SPUtils.getInstance().put("yhxyOk",true);
                            // The analytics and social SDKs are set up only once consent is
                            // recorded. They are not configured before the user agrees.
                            initUmeng();
                            break;
                    }
                }
            });
            // The dialog is shown without blocking, so the form listener below is installed
            // whatever the user later chooses.
            dialog.show();
        } else {
            // Consent was given on an earlier start.
            initUmeng();
        }

        // Set up the login form.

        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL comes from a hardware Enter key, on key down and again on key up; only
                // the key down logs in. Returning true consumes the action so the keyboard does not
                // handle it again.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) attemptLogin();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Turns SDK logging off, then initializes with an app key, the channel name "umeng", device
     * type 1 and an empty push secret. It then registers the WEIXIN and QQ credentials that
     * thirdLogin's platform requests depend on.
     */
    private void initUmeng() {
        UMConfigure.setLogEnabled(false);
        UMConfigure.init(getApplicationContext(), "YOUR_UMENG_APP_KEY", "umeng",
                1, "");//appkey,渠道名称,设备类型,push加密信息
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    @Override
    protected LoginContract.ILoginPresenter createPresenter() {
        return new LoginPresenter(this);
    }

    /**
     * One handler serves all six bound views and dispatches on the view id. The binding class
     * attaches a debounced listener that calls it.
     */
    @OnClick({R.id.sign_in_button, R.id.register_button, R.id.tv_forgot_password,R.id.checkbox_pwd, R.id.image_wx, R.id.image_qq})
    public void onViewClicked(View view) {
        // A single Intent is created for every click, but only the register and forgot-password
        // branches fill and send it.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.sign_in_button://登录
                attemptLogin();
                break;
            case R.id.register_button://注册
                intent.setClass(LoginActivity.this,RegisterActivity.class);
                // Request code 10001 is matched in onActivityResult, where RESULT_OK from
                // registration is handled exactly like a successful login.
                startActivityForResult(intent,10001);
                break;
            case R.id.tv_forgot_password:
                intent.setClass(LoginActivity.this,ForgotPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.image_wx://微信
                thirdLogin(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.image_qq://QQ
                thirdLogin(SHARE_MEDIA.QQ);
                break;
            case R.id.checkbox_pwd:
                // The checked state is flipped by hand here. The input type then switches between
                // visible text and masked password input.
                checkboxPwd.setChecked(!checkboxPwd.isChecked());
                if(checkboxPwd.isChecked()){//显示密码
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else{
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
        }
    }

    /**
     * Attempts to sign in with the account specified by the login form.
     * If a field is missing, a hint is shown and no login attempt is made.
     */
    private void attemptLogin() {

        // The keyboard is hidden first so the toast or the loading view that follows is not
        // covered by it.
        hideSoftInput();

        // Store values at the time of the login attempt.
        String email = etEmail.getText().toString();
        String password = etPassword.getText().toString();

        // Only emptiness is checked: a whitespace-only value passes TextUtils.isEmpty. Neither
        // isChinaPhoneLegal nor REGEX_PASSWORD is applied before the presenter call.
        if (TextUtils.isEmpty(email)) {
            showToast(R.string.prompt_register_phone);
            return;
        }

        if (TextUtils.isEmpty(password)) {
            showToast(R.string.prompt_password);
            return;
        }
        getPresenter().login(email, password);
    }

    /**
     * 第三方登录
     * @param share_media
     */
    private void thirdLogin(SHARE_MEDIA share_media) {
        // Starts authorization and profile retrieval for the chosen platform. Progress and results
        // arrive on authListener, and the platform screen's result is routed to the SDK through
        // onActivityResult.
        UMShareAPI.get(getApplicationContext()).getPlatformInfo(this, share_media, authListener);
    }

    /**
     * 第三方登录监听
     */
    UMAuthListener authListener = new UMAuthListener() {
        // onStart shows the loading view. onError and onCancel hide it again, while onComplete
        // leaves it to the presenter's later callbacks.
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            showLoading();
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // A callback without data, or one arriving while the activity is finishing, is dropped
            // so the presenter is not called for a closing screen.
            if (data == null) return;
            if (getPresenter() == null || isFinishing()) return;
            openid = data.get("uid");
            String nickname = data.get("name");
            String gender = data.get("gender");
            String headImageUrl = data.get("iconurl");
            // Only WEIXIN and QQ produce a third type. Any other platform returns before a user is
            // built, although openid has already been overwritten.
            switch (platform) {
                case WEIXIN:
                    thirdType = LoginManager.WX_THIRD_TYPE;
                    break;
                case QQ:
                    thirdType = LoginManager.QQ_THIRD_TYPE;
                    break;
                default:
                    return;
            }
            user = new LoginUser();
            user.setThirdType(thirdType);
            user.setNickName(nickname);
            user.setProfileImageUrl(headImageUrl);
            // The platform uid is stored as the user's token. The same value goes to the presenter
            // and, through openid, to BindPhoneActivity.
            user.setToken(openid);
            getPresenter().thirdPartyLogin(openid, nickname, gender, headImageUrl, thirdType);

        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            hideLoading();
            // The failure text is the localized prefix followed directly by the throwable's
            // message.
            Toast.makeText(getApplicationContext(), getString(R.string.authorization_login_failed) + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            hideLoading();
            Toast.makeText(getApplicationContext(), getString(R.string.cancel_the_login), Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void showLoading() {
        super.showLoading();
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
    }

    /**
     * Finishing this activity after starting MainActivity removes the login screen from the back
     * stack.
     */
    @Override
    public void LoginSucceed() {
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        this.finish();
    }

    /**
     * Request 1004 is answered in onActivityResult, which expects a BIND_PHONE extra on RESULT_OK.
     */
    @Override
    public void LoginToBindPhone(){
        Intent intent = new Intent(this,BindPhoneActivity.class);
        intent.putExtra("THIRD_UID",openid);
        startActivityForResult(intent,1004);
    }

    /**
     * Left empty, so a failed login leaves the form as it is for another attempt.
     */
    @Override
    public void LoginError() {

    }

    /**
     * The user field is written as JSON even when null, and onCreate reads it back under the same
     * "USER" key.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("USER", new Gson().toJson(user));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to UMShareAPI before the app's own request codes are checked,
        // because the platform authorization screens also report back to this activity. Results
        // other than RESULT_OK do nothing further here.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10001: {
                    LoginSucceed();
                }
                break;
                case 1004: {
                    // The phone returned by BindPhoneActivity becomes the user name of the
                    // third-party user built in onComplete. The user is saved through LoginManager
                    // before navigating.
                    String phone = data.getStringExtra("BIND_PHONE");
                    user.setUserName(phone);
                    LoginManager.saveLogin(user);
                    LoginSucceed();
                }
                break;
            }
        }

    }

    /**
     * 检查手机号是否合法
     *
     * @param mobileNumber
     */
    public static boolean isChinaPhoneLegal(String mobileNumber) throws PatternSyntaxException {
            // Eleven digits in total: a three-digit prefix plus \d{8}. "13812345678" matches,
            // while "15412345678" fails because 15[0-35-9] excludes a 4 in the third place.
            String regExp = "^((13[0-9])|(15[0-35-9])|(166)|(17[0-8])|(18[0-9])|(19[8-9])|(14[57]))\\d{8}$";

        // The pattern is compiled on every call. A null number makes matcher throw a
        // NullPointerException.
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(mobileNumber);
        return m.matches();
    }

}
