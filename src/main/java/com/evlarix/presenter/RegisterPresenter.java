/*
 * Handles the registration screen: it sends the sign-up request and the verification-code request
 * through the model and turns each asynchronous result into view calls. Both requests show a
 * loader that either callback hides first. A result code of 200 counts as success, while any other
 * code or a transport error ends in a toast. A successful sign-up also stores the phone number and
 * password as the saved login through LoginManager.
 */
package com.evlarix.presenter;

import android.support.annotation.NonNull;

import com.evlarix.R;
import com.evlarix.base.BaseResult;
import com.evlarix.common.LoginManager;
import com.evlarix.contract.RegisterContract;
import com.evlarix.entity.LoginUser;
import com.evlarix.model.IBaseModel;
import com.evlarix.model.IModelResultListener;
import com.evlarix.model.RegisterModel;
import com.evlarix.utils.ErrorUtil;

public class RegisterPresenter extends BasePresenter<RegisterContract.IRegisterView> implements RegisterContract.IRegisterPresenter {

    /**
     * Set only by getModel; register and sendVerificationCode call it directly, so getModel must
     * have run before either.
     */
    RegisterContract.IRegisterModel registerModel;
    public RegisterPresenter(@NonNull RegisterContract.IRegisterView view) {
        super(view);
    }

    @Override
    @NonNull
    protected IBaseModel getModel() {
        if(registerModel==null){
            registerModel = new RegisterModel();
        }
        return registerModel;
    }

    @Override
    public void register(final String phone, final String code, final String pwd) {
        getView().showLoading();
        registerModel.register(phone, code, pwd, new IModelResultListener<BaseResult>() {
            @Override
            public void onSuccess(BaseResult baseResult) {
                getView().hideLoading();
                // Only code 200 is success, and the phone number doubles as the user name in the
                // saved login.
                if(baseResult.getCode()==200){
                    LoginUser loginUser = new LoginUser();
                    loginUser.setUserName(phone);
                    loginUser.setPwd(pwd);
                    LoginManager.saveLogin(loginUser);
                    getView().registerSucceed();
                    getView().showToast(R.string.msg_register_succeed);
                }else{
                    // On any other code the server's own message is shown.
                    getView().showToast(baseResult.getMsg());
                }
            }

            @Override
            public void onError(int errorCode) {
                getView().hideLoading();
                // The error code is turned into text by ErrorUtil.getMsgError.
                getView().showToast(ErrorUtil.getMsgError(errorCode));
            }
        });
    }

    @Override
    public void sendVerificationCode(String phone,String type) {
        getView().showLoading();
        registerModel.sendVerificationCode(phone,type, new IModelResultListener<BaseResult>() {
            @Override
            public void onSuccess(BaseResult baseResult) {
                getView().hideLoading();
                if(baseResult.getCode()==200){
                    getView().sendCodeSucceed();
                    getView().showToast(R.string.send_code_succee);
                }else{
                    // Unlike register, a failed send shows a fixed message rather than the
                    // server's text.
                    getView().showToast(R.string.send_code_failed);
                }
            }

            @Override
            public void onError(int errorCode) {
                getView().hideLoading();
                getView().showToast(ErrorUtil.getMsgError(errorCode));
            }
        });
    }
}
