/*
 * Binds a phone number to an account using a verification code, and requests that code, both
 * through a RegisterModel kept behind the bind-phone model interface. Each request shows loading
 * and hides it when the model answers. On code 200 it notifies the view and shows a success toast.
 */
package com.evlarix.presenter;

import android.support.annotation.NonNull;

import com.evlarix.R;
import com.evlarix.base.BaseResult;
import com.evlarix.contract.BindPhoneContract;
import com.evlarix.model.IBaseModel;
import com.evlarix.model.IModelResultListener;
import com.evlarix.model.RegisterModel;
import com.evlarix.utils.ErrorUtil;

public class BindPhonePresenter extends BasePresenter<BindPhoneContract.IBindPhoneView> implements BindPhoneContract.IBindPhonePresenter {

    /**
     * Assigned by getModel from the superclass constructor, so it must keep having no initializer;
     * an explicit one would run afterwards and overwrite the model.
     */
    BindPhoneContract.IBindPhoneModel bindPhoneModel;

    public BindPhonePresenter(@NonNull BindPhoneContract.IBindPhoneView view) {
        super(view);
    }

    @NonNull
    @Override
    protected IBaseModel getModel() {
        if (bindPhoneModel == null) {
            bindPhoneModel = new RegisterModel();
        }
        return bindPhoneModel;
    }

    @Override
    public void bindPhone(String phone, String verificationCode, String uid) {
        getView().showLoading();
        bindPhoneModel.bindPhone(phone, verificationCode, uid, new IModelResultListener<BaseResult>() {
            @Override
            public void onSuccess(BaseResult baseResult) {
                getView().hideLoading();
                if (baseResult.getCode() == 200) {
                    getView().bindPhoneSucceed();
                    getView().showToast(R.string.binding_success);
                } else {
                    // A rejected bind shows the server's own message, unlike a rejected code
                    // request, which shows a fixed string resource.
                    getView().showToast(baseResult.getMsg());
                }
            }

            @Override
            public void onError(int errorCode) {
                getView().hideLoading();
                getView().showToast(ErrorUtil.getMsgError(errorCode));
            }
        });
    }

    @Override
    public void sendVerificationCode(String phone,String type) {
        getView().showLoading();
        // The type argument is passed through unchanged; its meaning is decided by the model and
        // server.
        bindPhoneModel.sendVerificationCode(phone,type, new IModelResultListener<BaseResult>() {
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
