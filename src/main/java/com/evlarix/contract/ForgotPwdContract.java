/*
 * Resets a forgotten password in two steps: request a verification code for a phone, then submit
 * phone, code and new password. Each step maps to one presenter method, one model request and one
 * success callback on the view.
 */
package com.evlarix.contract;

import com.evlarix.base.BaseResult;
import com.evlarix.model.IBaseModel;
import com.evlarix.model.IModelResultListener;
import com.evlarix.presenter.IBasePresenter;
import com.evlarix.view.IBaseView;

public class ForgotPwdContract {
    public interface IForgotModel extends IBaseModel {
        /**
         * type is passed through as a string, the same shape as in the register and bind-phone
         * flows.
         */
        void sendVerificationCode(String telephone, String type, IModelResultListener<BaseResult> resultListener);

        void updateForgotPassword(String telephone, String verificationCode, String password, IModelResultListener<BaseResult> resultListener);
    }

    public interface IForgotView extends IBaseView {
        void sendCodeSucceed();

        void forgotSucceed();
    }

    public interface IForgotPresenter extends IBasePresenter {
        void sendVerificationCode(String phone, String type);

        void forgotPassword(String phone, String verificationCode, String password);
    }
}
