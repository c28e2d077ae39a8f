/*
 * Creates a measurement item for the signed-in user after checking for an existing item with the
 * same name. All work goes synchronously through MeasuerModel, so loading is shown and hidden
 * within the same call.
 */
package com.evlarix.presenter;

import android.support.annotation.NonNull;

import com.evlarix.R;
import com.evlarix.common.LoginManager;
import com.evlarix.contract.MeasuerContract;
import com.evlarix.entity.MeasureItemInfo;
import com.evlarix.model.IBaseModel;
import com.evlarix.model.MeasuerModel;

public class MeasuerAddPresenter extends BasePresenter<MeasuerContract.IMeasuerAddView> implements MeasuerContract.IMeasuerAddPresenter {

    MeasuerContract.IMeasuerModel measuerModel;

    public MeasuerAddPresenter(@NonNull MeasuerContract.IMeasuerAddView view) {
        super(view);
    }

    @NonNull
    @Override
    protected IBaseModel getModel() {
        if (measuerModel == null) {
            measuerModel = new MeasuerModel();
        }
        return measuerModel;
    }

    @Override
    public void newMeasuerInfo(String name, String addValue, String distance, String address) {
        getView().showLoading();
        //判断是否重复
        MeasureItemInfo measureItemInfo = measuerModel.findMeasuerByName(name, LoginManager.getLoginUser().getUserName());
        if (measureItemInfo != null) {
            getView().hideLoading();
            getView().showToast(R.string.msg_measure_add_error_exist);
            return;
        }
        MeasureItemInfo newMeasureItemInfo = measuerModel.newMeasuerInfo(name, addValue, distance, address);
        // A null result from the model is treated as a failed insert; otherwise the new item is
        // handed to the view.
        if (newMeasureItemInfo == null) {
            getView().showToast(R.string.msg_measure_add_error);
        } else {
            getView().addMeasuerSucceed(newMeasureItemInfo);
            getView().showToast(R.string.msg_measure_add_succeed);
        }
        getView().hideLoading();

    }

}
