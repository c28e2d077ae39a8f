/*
 * Sends a feedback message with a phone number through FeedbackModel and reports the result to the
 * feedback view, showing loading until the model answers.
 */
package com.evlarix.presenter;

import android.support.annotation.NonNull;

import com.evlarix.base.BaseResult;
import com.evlarix.contract.FeedbackContract;
import com.evlarix.model.FeedbackModel;
import com.evlarix.model.IBaseModel;
import com.evlarix.model.IModelResultListener;
import com.evlarix.utils.ErrorUtil;

/**
 * Presenter that submits a feedback message with the sender's phone.
 */
public class FeedbackPersenter extends BasePresenter<FeedbackContract.IFeedbackView> implements FeedbackContract.IFeedbackPresenter {

    /**
     * Set during the superclass constructor via getModel, which is why that method can sit at the
     * end of the class and still have run before saveFeedback.
     */
    FeedbackModel feedbackModel;

    public FeedbackPersenter(@NonNull FeedbackContract.IFeedbackView view) {
        super(view);
    }

    @Override
    public void saveFeedback(String phone, String msg) {
        getView().showLoading();
        feedbackModel.saveFeedback(phone, msg, new IModelResultListener<BaseResult>() {
            @Override
            public void onSuccess(BaseResult baseResult) {
                getView().hideLoading();
                // Only code 200 counts as submitted. The toasts here are literal strings rather
                // than string resources, unlike the other presenters.
                if (baseResult.getCode() == 200) {
                    getView().saveSucceed();
                    getView().showToast("提交成功");
                } else {
                    getView().showToast("提交失败");
                }
            }

            @Override
            public void onError(int errorCode) {
                getView().hideLoading();
                getView().showToast(ErrorUtil.getMsgError(errorCode));
            }
        });
    }

    @NonNull
    @Override
    protected IBaseModel getModel() {
        if (feedbackModel == null) {
            feedbackModel = new FeedbackModel();
        }
        return feedbackModel;
    }
}
