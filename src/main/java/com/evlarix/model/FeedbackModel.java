/*
 * Sends a feedback message together with the sender's phone as POST parameters, and expects a
 * plain BaseResult in reply.
 */
package com.evlarix.model;

import com.evlarix.base.BaseResult;
import com.evlarix.contract.FeedbackContract;

import java.util.HashMap;
import java.util.Map;

public class FeedbackModel extends BaseModel implements FeedbackContract.IFeedbackModel {

    @Override
    public void saveFeedback(String phone, String msg, IModelResultListener<BaseResult> listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("feedbackMsg", msg);
        sendPost("sendFreedback.htm", params, null, listener, BaseResult.class);
    }
}
