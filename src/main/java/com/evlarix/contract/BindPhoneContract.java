/*
 * Binds a phone number to a uid in two steps: send a verification code, then submit phone, code
 * and uid, each step with its own success callback on the view.
 */
package com.evlarix.contract;

import com.evlarix.base.BaseResult;
import com.evlarix.model.IModelResultListener;
import com.evlarix.presenter.IBasePresenter;
import com.evlarix.view.IBaseView;

public class BindPhoneContract {
    /**
     * Extending the register model brings in sendVerificationCode, so the code step reuses that
     * request.
     */
    public interface IBindPhoneModel extends RegisterContract.IRegisterModel {
        void bindPhone(String telephone, String verificationCode, String uid, IModelResultListener<BaseResult> resultListener);
    }

    public interface IBindPhoneView extends IBaseView {
        void bindPhoneSucceed();

        void sendCodeSucceed();
    }

    public interface IBindPhonePresenter extends IBasePresenter {
        void sendVerificationCode(String phone, String type);

        void bindPhone(String phone, String verificationCode, String uid);
    }
}
