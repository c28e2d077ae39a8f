/*
 * Runs an HTTP task in the style of AsyncTask: execute calls onPreExecute and then doInBackground
 * on the calling thread, and the network layer reports back through the DataResultCall methods,
 * possibly from a worker thread. Each outcome is wrapped in an AsyncTaskResult and posted to one
 * shared handler on the main looper. That handler calls onPostExecute, onProgressUpdate or
 * onCancelled on the UI thread. A successful body is parsed to the subclass's type with Gson
 * before posting, so a parse failure shows up as ERROR_DATA_DECODE instead of an exception.
 */
package com.evlarix.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * 任务基类
 */
public abstract class BaseHttpTask<T> implements DataResultCall,Runnable {
    public static final int MSG_OK = 100;
    public static final int MSG_ERROR = 101;//请求出错
    public static final int MSG_CANCEL = 102;
    /**
     * 进度变化
     */
    public static final int MSG_PROGRESS = 103;

    protected HttpUtil httpUtil;
    /**
     * Created lazily by getHandler and shared by every task instance; it is bound to the main
     * looper whichever thread creates it.
     */
    private static InternalHandler sHandler;

    public BaseHttpTask() {
        // The task itself becomes the OkHttp tag, so cancelRequest only cancels the requests
        // issued through this task's own HttpUtil.
        httpUtil =HttpUtil.getInstance(this);
    }

    public BaseHttpTask(Object tag) {
        httpUtil =HttpUtil.getInstance(tag);
    }

    public void onPreExecute() {}

    /**
     * 当请求失败
     * @param error 错误代码
     */
    @Override
    public void onFailure(int error) {
        // Posting instead of calling onPostExecute directly moves the result to the main thread;
        // data is null and error carries the code, e.g. ERROR_DATA_DECODE (5).
        getHandler().obtainMessage(MSG_ERROR,
                new AsyncTaskResult<BaseHttpTask>(this, null, error)).sendToTarget();
    }
    /**
     * 当请求成功
     * @param response 请求的结果
     */
    @Override
    public void onResponse(String response) {
        // A null or empty body counts as no server response and is reported as ERROR (2); this
        // also covers a download that ends with onResponse(null).
        if (TextUtils.isEmpty(response)) {
            // 服务器无响应
            onFailure(ERROR);
            return;
        }
        T data;
        try {
            // java bean转换
            data = convertToObject(response, getType());
        } catch (Exception e) {
            e.printStackTrace();
            // 解析出错
            onFailure(ERROR_DATA_DECODE);
            return;
        }
            getHandler().obtainMessage(MSG_OK, new AsyncTaskResult<T>(this, data, SUCCEED))
                    .sendToTarget();
    }
    @Override
    public void onProgress(long progress) {
        AsyncTaskResult<BaseHttpTask> result = new AsyncTaskResult<BaseHttpTask>(this, null, SUCCEED);
        result.progress = progress;
        getHandler().obtainMessage(MSG_PROGRESS, result).sendToTarget();
    }
    /**
     * 进度改变
     * @param progress
     */
    public void onProgressUpdate(long progress)
    {

    }
    /**
     * 返回请求的结果类型
     */
    protected abstract Type getType();

    /**
     * 后台加载
     */
    protected abstract void doInBackground();

    /**
     * 所有数据处理完毕，当前方法调用
     * @param error 错误代码
     * @param data  返回的数据
     */
    @UiThread
    protected abstract void onPostExecute(int error, T data);

    /**
     * 执行任务
     */
    @UiThread
    public void execute() {
        onPreExecute();
        // doInBackground therefore runs on the caller's thread, normally the UI thread, so it
        // should only start asynchronous work such as an HttpUtil request.
        run();//此处只调用其run方法，没有用到线程
    }
    /**
     * 取消请求
     */
    public void cancelRequest() {
        if (httpUtil != null) {
            httpUtil.cancelRequest();
        }
        // onCancelled runs here on the caller's thread; if this task is the request's callback,
        // the cancelled OkHttp call can also fail with CANCEL (1) and reach onPostExecute.
        onCancelled();
    }
    /**
     * 请求被取消
     */
    protected void onCancelled() {}

    /**
     * 任务被调度时调用
     */
    @Override
    public void run() {
        doInBackground();
    }

    /**
     * 转换成java bean
     *
     */
    private <T> T convertToObject(String response, Type type) {
            if (response != null && response.length() > 0) {
                Gson gson = new Gson();
                return gson.fromJson(response, type);
            } else {
                Log.d("response","服务器无响应内容");
                return null;
            }
    }

    private static class AsyncTaskResult<Data> {
        final BaseHttpTask mTask;
        final Data mData;
        final int mError;
        long progress = 0;

        AsyncTaskResult(BaseHttpTask task, Data data) {
            mTask = task;
            mData = data;
            mError = SUCCEED;
        }

        AsyncTaskResult(BaseHttpTask task, Data data, int error) {
            mTask = task;
            mData = data;
            mError = error;
        }

        boolean isCheckAuthorization;
    }

    private static class InternalHandler extends Handler {
        public InternalHandler() {
            super(Looper.getMainLooper());
        }

        @SuppressWarnings({ "unchecked", "RawUseOfParameterizedType" })
        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            AsyncTaskResult<?> result = (AsyncTaskResult<?>) msg.obj;
            switch (msg.what) {
                case MSG_OK:
                    if (result.mData != null && result.isCheckAuthorization) {// 检查登录状态
                    } else {
                        result.mTask.onPostExecute(result.mError, result.mData);
                    }
                    break;
                case MSG_ERROR:
                    result.mTask.onPostExecute(result.mError, null);
                    break;
                case MSG_CANCEL:
                    result.mTask.onCancelled();
                    break;
                case MSG_PROGRESS:
                    result.mTask.onProgressUpdate(result.progress);
                default:break;
            }
        }
    }

    private static Handler getHandler() {
        // Synchronized because worker threads may call onFailure or onResponse at the same time,
        // and they must all share one handler.
        synchronized (BaseHttpTask.class) {
            if (sHandler == null) {
                sHandler = new InternalHandler();
            }
            return sHandler;
        }
    }
}
