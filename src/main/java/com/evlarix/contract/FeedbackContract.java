/*
 * Sends a feedback message along with a phone number; the model reports the outcome as a
 * BaseResult through its listener and the view only gets a success call.
 */
package com.evlarix.contract;

import com.evlarix.base.BaseResult;
import com.evlarix.model.IBaseModel;
import com.evlarix.model.IModelResultListener;
import com.evlarix.presenter.IBasePresenter;
import com.evlarix.view.IBaseView;

public class FeedbackContract {
    public interface IFeedbackModel extends IBaseModel {
        void saveFeedback(String phone, String msg, IModelResultListener<BaseResult> resultListener);
    }
    public interface IFeedbackView extends IBaseView {
        void saveSucceed();
    }
    public interface IFeedbackPresenter extends IBasePresenter {
        void saveFeedback(String phone,String msg);
    }
}
