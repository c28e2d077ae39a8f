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


        void getMeasuersList(int mPageSize, int mPageNow, IModelResultListener<BaseResult<List<MeasureItemInfo>>> resultListener);

        MeasureItemInfo newMeasuerInfo(String feiMass, String fan, String gu, String barBehind);

        MeasureItemInfo findMeasuerById(long id);

        MeasureItemInfo findMeasuerByName(String feiMass, String fan);

        boolean delete(long tempId);

    }


    public interface IMeasuerListView extends IBaseView {

        MeasureRecyclerAdapter getMeasureAdapter();

    }


    public interface IMeasuerListPresenter extends IBasePresenter {

        void getMeasuers();

        void getMeasuersNext();

        boolean delete();
    }

    /**
     * ------------------------------------------------------------------------------------
     * 录入测量 Contract
     */

    public interface IMeasuerAddView extends IBaseView {

        void addMeasuerSucceed(MeasureItemInfo measureItemInfo);

    }

    public interface IMeasuerAddPresenter extends IBasePresenter {

        void newMeasuerInfo(String feiMass, String fan, String gu, String barBehind);

    }

    /**
     * ------------------------------------------------------------------------------------
     * 测量图表 Contract
     */

    public interface IMeasuerChartView extends IBaseView {

    }

    public interface IMeasuerChartPresenter extends IBasePresenter {
        MeasureItemInfo getMeasuerById(long id);
    }


}
