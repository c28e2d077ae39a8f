/*
 * Signs a user in with a name and password or with a third-party open id, and saves the resulting
 * LoginUser through LoginManager on success. It then tells the view whether to proceed, report an
 * error or ask for phone binding. checkLogin replays the stored login through the same two methods
 * and sets isCheckLogin, so that a rejection is shown as expired login information instead of a
 * wrong password. Both callbacks of each request clear that flag.
 */
package com.evlarix.presenter;

import android.support.annotation.NonNull;

import com.evlarix.R;
import com.evlarix.base.BaseResult;
import com.evlarix.common.LoginManager;
import com.evlarix.contract.LoginContract;
import com.evlarix.entity.AccountInfo;
import com.evlarix.entity.LoginUser;
import com.evlarix.model.IBaseModel;
import com.evlarix.model.IModelResultListener;
import com.evlarix.model.LoginModel;
import com.evlarix.utils.ErrorUtil;

public class LoginPresenter extends BasePresenter<LoginContract.ILoginView> implements LoginContract.ILoginPresenter {

    LoginContract.ILoginModel loginModel;
    /**
     * True only between checkLogin and the next response; it changes how a failed response is
     * reported, not how a successful one is handled.
     */
    boolean isCheckLogin = false;

    public LoginPresenter(@NonNull LoginContract.ILoginView view) {
        super(view);
    }

    @NonNull
    @Override
    protected IBaseModel getModel() {
        if (loginModel == null) {
            loginModel = new LoginModel();
        }
        return loginModel;
    }

    @Override
    public void login(String name, String pwd) {
        // The password is stored on the LoginUser that gets saved, which is what lets checkLogin
        // call login again later with getPwd.
        final LoginUser loginUser = new LoginUser();
        loginUser.setUserName(name);
        loginUser.setPwd(pwd);
        getView().showLoading();
        loginModel.login(name, pwd, new IModelResultListener<BaseResult<AccountInfo>>() {
            @Override
            public void onSuccess(BaseResult<AccountInfo> resultInfo) {
                getView().hideLoading();
                int code = resultInfo.getCode();
                // During a check, any code other than 200 or 202, say 401, shows the expired-login
                // message and skips the normal error branch.
                if (isCheckLogin && code != 200 && code != 202) {
                    isCheckLogin = false;
                    getView().showToast(R.string.login_information_expired);
                    getView().LoginError();
                    return;
                }
                isCheckLogin = false;
                if (code == 200 || code == 202) {
                    // Code 202 is a successful login that also gives the user the manager role;
                    // code 200 leaves the role unset here.
                    if (code == 202) {
                        loginUser.setRole(LoginManager.SYS_ROLE_MANAGER);
                    }
                    AccountInfo accountInfo = resultInfo.getData();
                    loginUser.setAccountInfo(accountInfo);
                    //保存用户信息
                    LoginManager.saveLogin(loginUser);
                    getView().LoginSucceed();
                } else {
                    // A 500 shows the server's message; every other failure code is reported as an
                    // incorrect password.
                    if (resultInfo.getCode() != 500) {
                        getView().showToast(R.string.error_incorrect_password);
                    } else {
                        getView().showToast(resultInfo.getMsg());
                    }
                    getView().LoginError();
                }
            }

            @Override
            public void onError(int errorCode) {
                isCheckLogin = false;
                getView().hideLoading();
                getView().showToast(ErrorUtil.getMsgError(errorCode));
            }
        });
    }

    @Override
    public void thirdPartyLogin(String openid, String nickName, String gender, String iconurl, int partyType) {
        final LoginUser loginUser = new LoginUser();
        loginUser.setNickName(nickName);
        loginUser.setThirdType(partyType);
        loginUser.setProfileImageUrl(iconurl);
        loginUser.setToken(openid);
        String type;
        // Only the two known party types map to the server's type string. Any other value toasts
        // and returns before a request is made, so no callback runs.
        switch (partyType) {
            case LoginManager.WX_THIRD_TYPE:
                type = "WX";
                break;
            case LoginManager.QQ_THIRD_TYPE:
                type = "QQ";
                break;
            default:
                getView().showToast(R.string.logins_are_not_supported);
                getView().hideLoading();
                return;
        }
        getView().showLoading();
        loginModel.thirdLogin(openid, nickName, type, new IModelResultListener<BaseResult<AccountInfo>>() {
            @Override
            public void onSuccess(BaseResult<AccountInfo> infoBaseResult) {
                getView().hideLoading();
                // Here only 200 passes a check, so even a 1000 (phone not yet bound) during
                // checkLogin is reported as expired.
                if (isCheckLogin && infoBaseResult.getCode() != 200) {
                    isCheckLogin = false;
                    getView().showToast(R.string.login_information_expired);
                    getView().LoginError();
                    return;
                }
                isCheckLogin = false;
                if (infoBaseResult.getCode() == 200) {
                    AccountInfo accountInfo = infoBaseResult.getData();
                    loginUser.setAccountInfo(accountInfo);
                    // Third-party users get their account phone as user name, and that is what the
                    // measurement presenters read through getUserName.
                    loginUser.setUserName(accountInfo.getPhone());
                    //保存用户信息
                    LoginManager.saveLogin(loginUser);
                    getView().LoginSucceed();
                } else if (infoBaseResult.getCode() == 1000){
                    getView().LoginToBindPhone();
                    getView().showToast(R.string.first_bindphone);
                } else {
                    if (infoBaseResult.getCode() != 500) {
                        getView().showToast(R.string.error_incorrect_password);
                    } else {
                        getView().showToast(infoBaseResult.getMsg());
                    }
                    getView().LoginError();
                }
            }

            @Override
            public void onError(int errorCode) {
                isCheckLogin = false;
                getView().hideLoading();
                getView().showToast(ErrorUtil.getMsgError(errorCode));
            }
        });
    }

    @Override
    public void checkLogin() {
        isCheckLogin = true;
        LoginUser loginUser = LoginManager.getLoginUser();
        // With no saved user there is nothing to replay, so the check ends as a login error
        // without a request.
        if (loginUser == null) {
            isCheckLogin = false;
            getView().LoginError();
            return;
        }
        if (loginUser.getThirdType() > 0) {
            // thirdType above 0 replays a third-party login with the stored token as the openid,
            // an empty gender and the stored icon URL.
            thirdPartyLogin(loginUser.getToken(), loginUser.getNickName(), "", loginUser.getProfileImageUrl(), loginUser.getThirdType());
        } else {
            // The saved name and password go through the normal login path, with isCheckLogin
            // already set.
            login(loginUser.getUserName(), loginUser.getPwd());
        }
    }


}
