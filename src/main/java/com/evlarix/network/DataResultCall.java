package com.evlarix.network;

public interface DataResultCall {
    /**
     * 请求成功
     */
    public static final int SUCCEED = 	0;
    /**
     * 取消请求
     */
    public static final int CANCEL = 	1;

    /**
     * 请求失败
     */
    public static final int ERROR = 	2;
    //请求超时
    public static final int ERROR_TIME_OUT=3;
    //连接异常
    public static final int ERROR_CONNECT=4;
    /**
     * 数据解析失败
     */
    public static final int ERROR_DATA_DECODE =	5;
    /**
     * 请求失败
     */
    public static final int ERROR_DATA_RECEIVE =    6;

    /**
     * url不合法
     */
    public static final int ERROR_URL_INVALID = 	10;

    /**
     * 请求成功
     * @param response （json格式）
     */
    void onResponse(String response);

    /**
     * 请求失败
     * @param resultCode 请求结果错误码
     */
    void onFailure(int resultCode);
    void onProgress(long progress);
}
