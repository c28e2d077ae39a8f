/*
 * Drives a list screen of measurement records: it loads pages of MeasureItemInfo from the model
 * into one list that the view's adapter is bound to, and deletes the entries the user has
 * selected. getMeasuers restarts from page 1 and getMeasuersNext moves on while page is below
 * pageCount. Both end in getMeasuerList, whose callback fills the list, recomputes pageCount from
 * the reported total and rolls page back when a load yields nothing. The model field is set only
 * by getModel, so getModel has to run before any load or delete.
 */
package com.evlarix.presenter;

import android.support.annotation.NonNull;

import com.evlarix.R;
import com.evlarix.base.BaseResult;
import com.evlarix.contract.MeasuerContract;
import com.evlarix.entity.MeasureItemInfo;
import com.evlarix.model.IBaseModel;
import com.evlarix.model.IModelResultListener;
import com.evlarix.model.MeasuerModel;
import com.evlarix.utils.ErrorUtil;

import java.util.ArrayList;
import java.util.List;

public class MeasureListPresenter extends BasePresenter<MeasuerContract.IMeasuerListView> implements MeasuerContract.IMeasuerListPresenter {
    /**
     * Shared with the adapter by reference through setDatas in getMeasuers, so clearing or
     * appending here changes what the adapter shows once it is notified.
     */
    List<MeasureItemInfo> measureItemInfoList = new ArrayList<>();
    MeasuerContract.IMeasuerModel measuerModel;
    /**
     * Records asked for per request, and also the divisor used to derive pageCount from the
     * reported total.
     */
    int pageSize = 10000;
    /**
     * 1-based page of the last request; the callbacks decrement it on failure so the next
     * getMeasuersNext asks for the same page again.
     */
    int page = 1;
    /**
     * Pages implied by the last reported total; getMeasuersNext stops once page reaches it.
     */
    int pageCount = 1;

    public MeasureListPresenter(@NonNull MeasuerContract.IMeasuerListView view) {
        super(view);

    }

    @Override
    @NonNull
    protected IBaseModel getModel() {
        if (measuerModel == null) {
            measuerModel = new MeasuerModel();
        }
        return measuerModel;
    }

    @Override
    public void getMeasuers() {
        showLoading();
        page = 1;
        pageCount = 1;
        // Binding the adapter to this same list object before loading lets the callback update the
        // display with notifyDataSetChanged alone.
        getView().getMeasureAdapter().setDatas(measureItemInfoList);
        getMeasuerList();
    }

    @Override
    public void getMeasuersNext() {
        // Example: a total of 25000 with pageSize 10000 gives pageCount 3, so calls made after
        // page 3 return without a request.
        if (page >= pageCount) {
            return;
        }
        ++page;
        getMeasuerList();
    }


    @Override
    public boolean delete() {

        showLoading();
        // Each early return hides the loader shown just above, so showLoading and hideLoading stay
        // paired when nothing is deleted.
        if (measureItemInfoList.size() == 0) {
            hideLoading();
            return false;
        }
        List<MeasureItemInfo> deleteList = new ArrayList<>();
        for (MeasureItemInfo measureItemInfo : measureItemInfoList) {
            if (measureItemInfo.isSelected()) {
                deleteList.add(measureItemInfo);
            }
        }
        if (deleteList.size() == 0) {
            hideLoading();
            return false;
        }
        // Stored measurement data is removed only for items the model reports deleted, yet every
        // selected item leaves the list below whatever the model returned, and the adapter is not
        // notified here.
        for (MeasureItemInfo measureItemInfo : deleteList) {
            if (measuerModel.delete(measureItemInfo.getId())) {
                measureItemInfo.deleteMeasureData(getView().getViewContext());
            }

        }
        measureItemInfoList.removeAll(deleteList);
        getView().showToast(R.string.delete_ok);
        hideLoading();
        return true;
    }

    private void getMeasuerList() {
        measuerModel.getMeasuersList(page, pageSize, new IModelResultListener<BaseResult<List<MeasureItemInfo>>>() {
            @Override
            public void onSuccess(BaseResult<List<MeasureItemInfo>> measureItemInfoListBaseResult) {
                hideLoading();
                // A first page replaces the list and later pages append; if page 1 fails, the list
                // stays cleared and page drops to 0, so the next getMeasuersNext requests page 1
                // again.
                if (page == 1) {
                    measureItemInfoList.clear();
                }
                boolean error = true;
                if (measureItemInfoListBaseResult.getCode() == 0) {
                    List<MeasureItemInfo> tmpList = measureItemInfoListBaseResult.getData();
                    if (tmpList != null) {
                        if (tmpList.size() > 0) {
                            measureItemInfoList.addAll(tmpList);
                            error = false;
                            // Ceiling division: a total of 25000 gives 2 here, the remainder 5000
                            // lifts it to 3, and a total of 0 forces a single page.
                            pageCount = (int) (measureItemInfoListBaseResult.getTotal() / pageSize);
                            if (measureItemInfoListBaseResult.getTotal() % pageSize > 0) {
                                pageCount++;

                            }
                            pageCount = measureItemInfoListBaseResult.getTotal() == 0 ? 1 : pageCount;
                            getView().getMeasureAdapter().setPaging(pageSize, measureItemInfoListBaseResult.getTotal());
                            getView().getMeasureAdapter().notifyDataSetChanged();
                        }
                    }

                }
                // A non-zero code, null data and an empty page all count as failure: the view is
                // refreshed with the current list and page is rolled back.
                if (error) {
                    getView().getMeasureAdapter().notifyDataSetChanged();
                    page--;
                }

            }

            @Override
            public void onError(int errorCode) {
                // Transport errors are mapped by ErrorUtil.getBaseMsgError and also roll page
                // back.
                getView().showToast(ErrorUtil.getBaseMsgError(errorCode));
                hideLoading();
                page--;
            }
        });
    }


}
