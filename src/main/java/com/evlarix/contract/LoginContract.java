/*
 * Covers login by user name and password and by a third-party identity; both model calls yield an
 * AccountInfo wrapped in BaseResult.
 */
package com.evlarix.contract;

import com.evlarix.base.BaseResult;
import com.evlarix.entity.AccountInfo;
import com.evlarix.model.IBaseModel;
import com.evlarix.model.IModelResultListener;
import com.evlarix.presenter.IBasePresenter;
import com.evlarix.view.IBaseView;

public class LoginContract {
    public interface ILoginModel extends IBaseModel {
        void login(String username, String password, IModelResultListener<BaseResult<AccountInfo>> resultListener);

        void thirdLogin(String uid, String nickName, String platformType, IModelResultListener<BaseResult<AccountInfo>> resultListener);
    }

    /**
     * The view has three outcomes: signed in, failed, or sent on to bind a phone.
     */
    public interface ILoginView extends IBaseView {
        void LoginSucceed();

        void LoginError();

        void LoginToBindPhone();
    }

    public interface ILoginPresenter extends IBasePresenter {
        void login(String username, String password);

        /**
         * The presenter takes more detail than the model's thirdLogin, with the login type as an
         * int where the model wants a string platformType.
         */
        void thirdPartyLogin(String openid, String nickName, String gender, String iconurl, int thirdType);

        /**
         * Takes no arguments, so it works only from state the presenter can reach itself.
         */
        void checkLogin();
    }
}
