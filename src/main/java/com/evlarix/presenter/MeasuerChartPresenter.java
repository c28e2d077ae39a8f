/*
 * Looks up one measurement item by id for the chart view. It returns null unless the item exists
 * and was created by the signed-in user.
 */
package com.evlarix.presenter;

import android.support.annotation.NonNull;

import com.evlarix.common.LoginManager;
import com.evlarix.contract.MeasuerContract;
import com.evlarix.entity.MeasureItemInfo;
import com.evlarix.model.IBaseModel;
import com.evlarix.model.MeasuerModel;

public class MeasuerChartPresenter extends BasePresenter<MeasuerContract.IMeasuerChartView> implements MeasuerContract.IMeasuerChartPresenter {

    MeasuerContract.IMeasuerModel measuerModel;

    public MeasuerChartPresenter(@NonNull MeasuerContract.IMeasuerChartView view) {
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
    public MeasureItemInfo getMeasuerById(long measureId) {
        // Ids of zero or below return null without a model lookup.
        if (measureId <= 0) {
            return null;
        }
        MeasureItemInfo measureItemInfo = measuerModel.findMeasuerById(measureId);
        if (measureItemInfo == null) {
            return null;
        }
        //只返回当前用户创建的测量项
        if (LoginManager.getLoginUser().getUserName().equals(measureItemInfo.getCreateBy())) {
            return measureItemInfo;
        } else {
            return null;
        }
    }



}
