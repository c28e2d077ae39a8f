/*
 * Pages through expert service items: the model fetches one page by number and size, and the
 * presenter offers a first load and a load of the next page.
 */
package com.evlarix.contract;

import com.evlarix.adapter.ExpertServiceRecyclerAdapter;
import com.evlarix.base.BaseResult;
import com.evlarix.entity.ExpertServiceItem;
import com.evlarix.model.IBaseModel;
import com.evlarix.model.IModelResultListener;
import com.evlarix.presenter.IBasePresenter;
import com.evlarix.view.IBaseView;

import java.util.List;

public class ExpertServiceContract {
    public interface IExpertServiceModel extends IBaseModel {
        void getExpertServices(int page, int pageSize, IModelResultListener<BaseResult<List<ExpertServiceItem>>> resultListener);
    }

    public interface IExpertServiceView extends IBaseView {
        /**
         * The view exposes its adapter instead of a result callback, so the presenter can put
         * loaded items into it.
         */
        ExpertServiceRecyclerAdapter getExpertServiceAdapter();
    }

    public interface IExpertServicePresenter extends IBasePresenter {
        void getExpertServices();

        void getExpertServiceNext();
    }
}
