/*
 * Creates an account from a phone number, verification code and password, where the code comes
 * from an earlier sendVerificationCode call. Each presenter call has a matching model request and
 * a view success callback.
 */
package com.evlarix.contract;

import com.evlarix.base.BaseResult;
import com.evlarix.model.IBaseModel;
import com.evlarix.model.IModelResultListener;
import com.evlarix.presenter.IBasePresenter;
import com.evlarix.view.IBaseView;

public class RegisterContract {
    public interface IRegisterModel extends IBaseModel {
        void register(String phone,String verificationCode,String password,IModelResultListener<BaseResult> resultListener);
        /**
         * BindPhoneContract's model inherits this method, so both flows share the same code
         * request.
         */
        void sendVerificationCode(String phone,String type,IModelResultListener<BaseResult> resultListener);
    }

    public interface IRegisterView extends IBaseView {
        void sendCodeSucceed();
        void registerSucceed();
    }

    public interface IRegisterPresenter extends IBasePresenter {
        void register(String phone,String verificationCode,String password);
        void sendVerificationCode(String phone,String type);
    }
}
