package com.evlarix.common;

import android.os.Environment;

/**
 * Describe:服务器地址类
 */

public class Common {
    /**
     * The server host: the system property evlarix.server.host points every fixed server
     * address of the app at another machine; unset, the given address stays.
     */
    public static String host(String address) {
        return System.getProperty("evlarix.server.host", address);
    }

    public static final boolean IS_DEBUG = false;
    public static final String SERVICE_IP = host("203.0.113.14");
    private static final String BASE_URL = "http://" + SERVICE_IP + ":8888" + (IS_DEBUG ? "/zhonggu" : "");
    public static final String SERVICE_URL = BASE_URL + "/app";
    public static final String SERVICE_UPLOAD_URL = BASE_URL + "//uploadUrl"; //文件上传地址
    public static final String APP_UPDATE_URL = "http://" + SERVICE_IP + ":8888" + "/apps/versions.txt";
    public static final int SERVICE_PORT = 9990; //服务器连接端口



    public static final String BASE_DIRECTORY = Environment.getExternalStorageDirectory() + "//QHKT";
    public static final String DAT_DIRECTORY = BASE_DIRECTORY;//本地化数据存储文件路径
    //下载更新文件目录
    public static final String BIN_UPDATE_DIRECTORY = BASE_DIRECTORY + "//updates";

}
