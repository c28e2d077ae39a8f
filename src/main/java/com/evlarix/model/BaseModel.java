/*
 * Base for request models. Subclasses call sendPost or sendGet, which start a BaseHttpTask that
 * runs the HttpUtil call in the background and then hands the result object or error code to the
 * listener. All requests of one model share the cancelled flag, and cancel() both sets it and asks
 * HttpUtil to stop this model's requests.
 */
package com.evlarix.model;

import android.support.annotation.NonNull;

import com.evlarix.network.BaseHttpTask;
import com.evlarix.network.HttpUtil;

import java.lang.reflect.Type;
import java.util.Map;

public class BaseModel implements IBaseModel {
    /** Set by cancel() (the presenter's view is gone): results arriving later are dropped. */
    private boolean cancelled;

    protected void sendPost(@NonNull final String methodName, final Map<String, Object> params, final Map<String, String> headers, final IModelResultListener resultListener, @NonNull Type resultType) {
        sendRequest(true, methodName, params, headers, resultListener, resultType);
    }

    protected void sendGet(@NonNull final String methodName, final Map<String, Object> params, final Map<String, String> headers, final IModelResultListener resultListener, @NonNull Type resultType) {
        sendRequest(false, methodName, params, headers, resultListener, resultType);
    }

    private void sendRequest(final boolean isPost, @NonNull final String methodName, final Map<String, Object> params, final Map<String, String> headers, final IModelResultListener resultListener, @NonNull final Type resultType) {
        // The task is built with this model, the same object that cancel() later passes to
        // HttpUtil.cancelRequest.
        new BaseHttpTask(this) {
            @Override
            protected void doInBackground() {
                if (isPost) {
                    // A null header map selects the HttpUtil overload without headers; otherwise
                    // createHeader turns the map into the header form HttpUtil takes.
                    if (headers != null) {
                        httpUtil.requestPOST(methodName, params, httpUtil.createHeader(headers), this);
                    } else {
                        httpUtil.requestPOST(methodName, params, this);
                    }
                } else {
                    if (headers != null) {
                        httpUtil.requestGET(methodName, params, httpUtil.createHeader(headers), this);
                    } else {
                        httpUtil.requestGET(methodName, params, this);
                    }
                }
            }

            @Override
            protected void onPostExecute(int code, Object object) {
                // With no listener, or after cancel(), the result is dropped.
                if (resultListener == null || cancelled) {
                    return;
                }
                // Any code other than SUCCEED is passed unchanged to onError; only SUCCEED reaches
                // onSuccess with the result object.
                if (code != SUCCEED) {
                    resultListener.onError(code);
                } else {
                    resultListener.onSuccess(object);
                }
            }

            @Override
            protected Type getType() {
                // Hands the task the caller's result type, such as a TypeToken type for generic
                // results.
                return resultType;
            }
        }.execute();
    }

    @Override
    public void cancel() {
        // The flag is never reset, so after cancel() every later request from this model also has
        // its result dropped.
        cancelled = true;
        HttpUtil.cancelRequest(this);
    }
}
