/*
 * Resets a forgotten password with a phone and verification code, and requests that code, through
 * ForgotModel. Both calls show loading and hide it when the model answers. On code 200 they notify
 * the view and toast a string resource; otherwise they toast an error message.
 */
package com.evlarix.presenter;

import android.support.annotation.NonNull;

import com.evlarix.R;
import com.evlarix.base.BaseResult;
import com.evlarix.contract.ForgotPwdContract;
import com.evlarix.model.ForgotModel;
import com.evlarix.model.IBaseModel;
import com.evlarix.model.IModelResultListener;
import com.evlarix.utils.ErrorUtil;

public class ForgotPresenter extends BasePresenter<ForgotPwdContract.IForgotView> implements ForgotPwdContract.IForgotPresenter {

    /**
     * Filled in by getModel while the superclass constructor runs. It has no initializer, so it is
     * non-null when either action is called.
     */
    ForgotPwdContract.IForgotModel forgotModel;

    public ForgotPresenter(@NonNull ForgotPwdContract.IForgotView view) {
        super(view);
    }

    @NonNull
    @Override
    protected IBaseModel getModel() {
        if (forgotModel == null) {
            forgotModel = new ForgotModel();
        }
        return forgotModel;
    }

    @Override
    public void forgotPassword(String phone, String verificationCode, String password) {
        getView().showLoading();
        // The argument order is phone, code, new password.
        forgotModel.updateForgotPassword(phone, verificationCode, password, new IModelResultListener<BaseResult>() {
            @Override
            public void onSuccess(BaseResult baseResult) {
                getView().hideLoading();
                if (baseResult.getCode() == 200) {
                    getView().forgotSucceed();
                    getView().showToast(R.string.msg_forgot_password_succeed);
                } else {
                    // A rejected reset shows the server's message, whereas a rejected code request
                    // below shows a fixed resource.
                    getView().showToast(baseResult.getMsg());
                }
            }

            @Override
            public void onError(int errorCode) {
                getView().hideLoading();
                // Transport failures are turned into user text by ErrorUtil from the numeric error
                // code.
                getView().showToast(ErrorUtil.getMsgError(errorCode));
            }
        });
    }

    @Override
    public void sendVerificationCode(String phone,String type) {
        getView().showLoading();
        forgotModel.sendVerificationCode(phone,type, new IModelResultListener<BaseResult>() {
            @Override
            public void onSuccess(BaseResult baseResult) {
                getView().hideLoading();
                if (baseResult.getCode() == 200) {
                    getView().sendCodeSucceed();
                    getView().showToast(R.string.send_code_succee);
                } else {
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
