/*
 * Loads the expert service list page by page into one list shared with the view's adapter.
 * getExpertServices resets to page 1 and clears the list. getExpertServiceNext advances a page
 * while the server's total says more remain. Both end in the same fetch, whose callback either
 * appends the results or rolls the page number back.
 */
package com.evlarix.presenter;

import android.support.annotation.NonNull;

import com.evlarix.base.BaseResult;
import com.evlarix.contract.ExpertServiceContract;
import com.evlarix.entity.ExpertServiceItem;
import com.evlarix.model.ExpertServiceModel;
import com.evlarix.model.IBaseModel;
import com.evlarix.model.IModelResultListener;

import java.util.ArrayList;
import java.util.List;

public class ExpertServicePresenter extends BasePresenter<ExpertServiceContract.IExpertServiceView> implements ExpertServiceContract.IExpertServicePresenter {

    ExpertServiceContract.IExpertServiceModel expertServiceModel;
    /**
     * This instance is given to the adapter by setDatas, and later pages are appended to it before
     * notifyDataSetChanged.
     */
    List<ExpertServiceItem> itemInfoList = new ArrayList<>();
    int pageSize = 20;
    int page = 1;
    /**
     * Holds the total number of experts the server reports.
     */
    int tatol = 0;

    public ExpertServicePresenter(@NonNull ExpertServiceContract.IExpertServiceView view) {
        super(view);
    }

    @NonNull
    @Override
    protected IBaseModel getModel() {
        if (expertServiceModel == null) {
            expertServiceModel = new ExpertServiceModel();
        }
        return expertServiceModel;
    }

    private void getExpertServiceList() {
        expertServiceModel.getExpertServices(page, pageSize, new IModelResultListener<BaseResult<List<ExpertServiceItem>>>() {
            @Override
            public void onSuccess(BaseResult<List<ExpertServiceItem>> listBaseResult) {
                hideLoading();
                if (listBaseResult.getCode() == 200) {
                    List<ExpertServiceItem> list = listBaseResult.getData();
                    if (list != null && list.size() > 0) {
                        itemInfoList.addAll(list);
                        tatol = (int) listBaseResult.getTotal();
                        getView().getExpertServiceAdapter().setPaging(pageSize, tatol);
                        getView().getExpertServiceAdapter().notifyDataSetChanged();
                        return;
                    }
                }
                // An error code or an empty page undoes the page increment, so the next call asks
                // for the same page again.
                page--;
            }

            @Override
            public void onError(int errorCode) {
                hideLoading();
                page--;
            }
        });
    }

    @Override
    public void getExpertServices() {
        showLoading();
        page = 1;
        itemInfoList.clear();
        getView().getExpertServiceAdapter().setDatas(itemInfoList);
        getExpertServiceList();
    }

    @Override
    public void getExpertServiceNext() {
        // With pageSize 20 and a total of 45, pages 1 and 2 pass (20 and 40 are below 45), and
        // page 3 gives 60 >= 45, so there is no fourth request. Before any successful load the
        // total is 0, and this returns at once.
        if (page * pageSize >= tatol) {
            return;
        }
        page++;
        getExpertServiceList();
    }
}
