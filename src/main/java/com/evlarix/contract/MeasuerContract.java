/*
 * Groups contracts for three measurement screens: a paged list, an entry form and a chart. The
 * model mixes one listener-based paged fetch with synchronous calls that return a MeasureItemInfo
 * or a boolean at once, so creating, finding and deleting items need no callback.
 */
package com.evlarix.contract;

import com.evlarix.adapter.MeasureRecyclerAdapter;
import com.evlarix.base.BaseResult;
import com.evlarix.entity.MeasureItemInfo;
import com.evlarix.model.IBaseModel;
import com.evlarix.model.IModelResultListener;
import com.evlarix.presenter.IBasePresenter;
import com.evlarix.view.IBaseView;

import java.util.List;

public class MeasuerContract {

    public interface IMeasuerModel extends IBaseModel {


        /**
         * Only this call is asynchronous; a page of items comes back through the listener.
         */
        void getMeasuersList(int page, int pageSize, IModelResultListener<BaseResult<List<MeasureItemInfo>>> resultListener);

        MeasureItemInfo newMeasuerInfo(String name, String addValue, String distance, String address);

        MeasureItemInfo findMeasuerById(long id);

        /**
         * Takes createBy along with the name, so a match depends on both.
         */
        MeasureItemInfo findMeasuerByName(String name, String createBy);

        boolean delete(long id);

    }


    public interface IMeasuerListView extends IBaseView {

        MeasureRecyclerAdapter getMeasureAdapter();

    }


    public interface IMeasuerListPresenter extends IBasePresenter {

        void getMeasuers();

        void getMeasuersNext();

        /**
         * Takes no id, unlike the model's delete, so the presenter has to know which item is
         * meant.
         */
        boolean delete();
    }

    /**
     * ------------------------------------------------------------------------------------
     * 录入测量 Contract
     */

    public interface IMeasuerAddView extends IBaseView {

        /**
         * The view receives the created item itself, not only a success signal.
         */
        void addMeasuerSucceed(MeasureItemInfo measureItemInfo);

    }

    public interface IMeasuerAddPresenter extends IBasePresenter {

        void newMeasuerInfo(String name, String addValue, String distance, String address);

    }

    /**
     * ------------------------------------------------------------------------------------
     * 测量图表 Contract
     */

    public interface IMeasuerChartView extends IBaseView {

    }

    public interface IMeasuerChartPresenter extends IBasePresenter {
        /**
         * Returns at once, matching the model's synchronous findMeasuerById.
         */
        MeasureItemInfo getMeasuerById(long id);
    }


}
