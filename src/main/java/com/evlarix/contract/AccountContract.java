/*
 * Defines the MVP pieces for saving and deleting an account: the presenter takes the view's input,
 * the model runs the request and reports a BaseResult through its listener, and the view hears
 * only of success.
 */
package com.evlarix.contract;

import com.evlarix.base.BaseResult;
import com.evlarix.model.IBaseModel;
import com.evlarix.model.IModelResultListener;
import com.evlarix.presenter.IBasePresenter;
import com.evlarix.view.IBaseView;

public class AccountContract {
    public interface IAccountModel extends IBaseModel {
        /**
         * Unlike the presenter's saveAccount, this also takes an accountId, which the presenter
         * gets from somewhere other than its caller.
         */
        void saveAccount(String accountId,String userName,String companyName,String companyAddress,IModelResultListener<BaseResult> resultListener);
        void deleteAccount(String phone,IModelResultListener<BaseResult> resultListener);
    }
    public interface IAccountView extends IBaseView {
        void saveSucceed();
        void deleteSucceed();
    }
    public interface IAccountPresenter extends IBasePresenter {
        void saveAccount(String userName,String companyName,String address);
        void deleteAccount(String phone);
    }
}
