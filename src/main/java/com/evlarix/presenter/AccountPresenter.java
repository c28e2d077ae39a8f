/*
 * Saves or deletes the signed-in user's account profile through AccountModel and reports the
 * outcome to the account view. Each call shows loading first, then hides it in whichever callback
 * arrives. A server code of 200 counts as success; any other code, or a transport error, only
 * produces a toast. Saving updates the cached LoginUser's account info only after the server
 * accepts it, and deleting also purges the locally stored measurement items created under the same
 * phone.
 */
package com.evlarix.presenter;

import android.support.annotation.NonNull;

import com.evlarix.R;
import com.evlarix.base.BaseResult;
import com.evlarix.common.LoginManager;
import com.evlarix.contract.AccountContract;
import com.evlarix.entity.AccountInfo;
import com.evlarix.entity.LoginUser;
import com.evlarix.entity.MeasureItemInfo;
import com.evlarix.model.AccountModel;
import com.evlarix.model.IBaseModel;
import com.evlarix.model.IModelResultListener;
import com.evlarix.utils.ErrorUtil;

import java.util.List;

public class AccountPresenter extends BasePresenter<AccountContract.IAccountView> implements AccountContract.IAccountPresenter {

    /**
     * Created by getModel during the superclass constructor. It has no initializer, so that
     * assignment survives and the field is non-null by the time any action runs.
     */
    AccountModel accountModel;

    public AccountPresenter(@NonNull AccountContract.IAccountView view) {
        super(view);
    }

    @NonNull
    @Override
    protected IBaseModel getModel() {
        if (accountModel == null) {
            accountModel = new AccountModel();
        }
        return accountModel;
    }

    @Override
    public void saveAccount(String userName, String companyName, String address) {
        getView().showLoading();
        LoginUser loginUser = LoginManager.getLoginUser();
        String key;
        // The server key depends on the login kind: a thirdType of 0 sends the user name, and any
        // other value sends the stored token.
        if (loginUser.getThirdType() == 0) {
            key = loginUser.getUserName();
        } else {
            key = loginUser.getToken();
        }
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setUsername(userName);
        accountInfo.setCompanyname(companyName);
        // The phone is not a parameter, so it is carried over from the current account info when
        // one exists; otherwise it stays unset.
        if (loginUser.getAccountInfo() != null) {
            accountInfo.setPhone(loginUser.getAccountInfo().getPhone());
        }
        accountInfo.setAddress(address);
        accountModel.saveAccount(key, userName, companyName, address, new IModelResultListener<BaseResult>() {
            @Override
            public void onSuccess(BaseResult baseResult) {
                getView().hideLoading();
                if (baseResult.getCode() == 200) {
                    getView().saveSucceed();
                    // The cached account info is replaced only here, which keeps local state
                    // unchanged when the server rejects the save.
                    loginUser.setAccountInfo(accountInfo);
                    getView().showToast(R.string.save_success);
                } else {
                    getView().showToast(R.string.save_faild);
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
    public void deleteAccount(String phone) {
        getView().showLoading();
        accountModel.deleteAccount(phone, new IModelResultListener<BaseResult>() {
            @Override
            public void onSuccess(BaseResult baseResult) {
                getView().hideLoading();
                if (baseResult.getCode() == 200) {
                    //删除数据
                    List<MeasureItemInfo> list = MeasureItemInfo.find(MeasureItemInfo.class, "create_by=?", phone);
                    // Matching rows are removed only after the server confirms the deletion. The
                    // find call acts as an existence check before deleteAll.
                    if (list != null && list.size() > 0) {
                        MeasureItemInfo.deleteAll(MeasureItemInfo.class, "create_by=?", phone);
                    }
                    getView().deleteSucceed();
                    getView().showToast(R.string.delete_succeed);
                } else {
                    getView().showToast(R.string.delete_failed);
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
