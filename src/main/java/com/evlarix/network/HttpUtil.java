/*
 * Wraps one shared OkHttp client with 10-second timeouts to send form GET and POST requests under
 * a fixed base URL, download a file to disk and upload a file as multipart form data. Each
 * HttpUtil instance carries a tag that request and downloadFile attach to their calls, so
 * cancelRequest stops only that owner's calls. Results go to a DataResultCall: onResponse gets the
 * body text or the saved path, onProgress gets a percentage, and onFailure gets either a
 * DataResultCall code or a raw HTTP status. Asynchronous calls invoke these callbacks on OkHttp
 * worker threads, not on the main thread.
 */
package com.evlarix.network;

import android.net.Uri;
import android.text.TextUtils;

import com.evlarix.common.Common;
import com.evlarix.utils.DebugLog;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpUtil {

    private final  String TAG="HttpUtil";
    private final String baseUrl="http://" + Common.host("203.0.113.10") + ":8888/app";
    //上传文件根路径
    private final  String base_Upload_Url="http://" + Common.host("203.0.113.10") + ":8888//uploadUrl";
    public static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/jpg");
    public static final MediaType MEDIA_TYPE_TXT = MediaType.parse("text/plain");
    /**
     * Static, so every instance shares one connection pool and dispatcher; getInstance creates it
     * on first use.
     */
    private static OkHttpClient mOkHttpClient;
    /**
     * Attached to each request made by request and downloadFile; cancelRequest cancels the calls
     * that carry this exact tag.
     */
    private Object tag=null;
    private static final String POST = "POST";
    private static final String CHARSET = "utf-8";
    private HttpUtil(Object tag)
    {
        this.tag=tag;
    }
    public static HttpUtil getInstance(Object tag)
    {
        // Only the client is shared; each call still returns a new HttpUtil, so two owners with
        // different tags don't cancel each other's calls.
        if (mOkHttpClient==null) {
            //只创建一个mOkHttpClient，多次调用网络时使用同一个mOkHttpClient，尽量减少okhttpclient的创建
            mOkHttpClient = new OkHttpClient();
            mOkHttpClient.setConnectTimeout(10, TimeUnit.SECONDS);
            mOkHttpClient.setWriteTimeout(10, TimeUnit.SECONDS);
            mOkHttpClient.setReadTimeout(10, TimeUnit.SECONDS);
        }
        return new HttpUtil(tag);

    }
    /**
     * 获取默认参数
     * @return param
     */
    public Map<String, Object> getDefaultParams() {
        // Returns a new, empty, mutable map on each call, so callers can add their own parameters
        // before passing it to requestGET or requestPOST.
        Map<String, Object> params = new HashMap<>();
        return params;
    }
    /**
     * 取消指定tag的请求
     *
     */
    public void cancelRequest()
    {
        // The constructor is private and reached only through getInstance, which creates the
        // client first, so the client exists here.
        mOkHttpClient.cancel(tag);
    }
    public static void cancelRequest(Object tag) {
        // The static variant checks for null because it can be called before any HttpUtil has been
        // created.
        if (mOkHttpClient != null)
            mOkHttpClient.cancel(tag);
    }

    /**
     * 请求失败的错误码：OkHttp取消的请求为CANCEL，超时、连接失败各有其码，其余为ERROR
     */
    private static int errorCode(IOException e) {
        // Cancellation is recognised only by the exception's message text, so it is checked before
        // the type tests; any IOException that matches none of the three gives ERROR (2).
        if ("Canceled".equals(e.getMessage())) {
            return DataResultCall.CANCEL;
        } else if (e instanceof SocketTimeoutException) {
            return DataResultCall.ERROR_TIME_OUT;
        } else if (e instanceof ConnectException) {
            return DataResultCall.ERROR_CONNECT;
        }
        return DataResultCall.ERROR;
    }

    /**
     * 创建http头设置
     *
     * @param map
     * @return header
     */
    public Headers createHeader(Map<String, String> map) {
        Headers.Builder builder = new Headers.Builder();
        // Headers.Builder.add appends, so each map entry becomes its own header line.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    /**
     * 创建http头设置
     *
     * @param key
     * @param value
     * @return header
     */
    public Headers createHeader(String key, String value) {
        Headers.Builder builder = new Headers.Builder();
        // A null value is sent as an empty header value instead of being passed to the builder.
        builder.add(key, null == value ? "" : value);
        return builder.build();
    }

    /**
     * post请求
     */
    public void requestPOST(String url, Map<String, Object> params, DataResultCall dataResultCall) {
        request(true, url, params, null, dataResultCall);
    }
    /**
     * post请求
     */
    public void requestPOST(String url, Map<String, Object> params, Headers headers, DataResultCall dataResultCall)  {
        request(true, url, params, headers, dataResultCall);
    }

    /**
     * get请求
     */
    public void requestGET(String url, Map<String, Object> params, DataResultCall dataResultCall) {
        request(false, url, params, null, dataResultCall);
    }
    /**
     * get请求
     */
    public void requestGET(String url, Map<String, Object> params, Headers headers, DataResultCall dataResultCall)  {
        request(false, url, params, headers, dataResultCall);
    }

    private void request(boolean isPost, String url, Map<String, Object> params, Headers headers, final DataResultCall dataResultCall) {
        if (TextUtils.isEmpty(url)) {
            if (dataResultCall != null) {
                dataResultCall.onFailure(DataResultCall.ERROR_URL_INVALID);
            }
            return;
        }
        // The relative path is joined to baseUrl with a slash, e.g. url "user/info" becomes
        // baseUrl + "/user/info".
        final String rquestUrl = String.format("%s/%s", baseUrl,url);
        FormEncodingBuilder formBuilder = null;
        formBuilder = new FormEncodingBuilder();
        String requestParams="";
        // Each parameter is written twice: into the form for POST and, URL-encoded, into
        // requestParams for GET, with a null value as an empty string in both. With no parameters
        // the form gets the pair 1=1, so the POST body always has a field, and a GET URL ends in a
        // bare "?".
        if (params!=null&&params.size()>0){
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                //追加表单信息
                Object value = entry.getValue();
                formBuilder.add(entry.getKey(), value == null ? "" : value.toString());
                // Each pair starts with &, so {id=7} gives "&id=7" and the GET URL ends in
                // "?&id=7".
                requestParams+=String.format("&%s=%s", Uri.encode(entry.getKey()), Uri.encode(value == null ? "" : value.toString()));
            }
        }
        else
            formBuilder.add("1","1");

        DebugLog.i(TAG,"rquestUrl ="+rquestUrl );
        DebugLog.i(TAG,"requestParams="+requestParams);

            Request.Builder requestBuilder = new Request.Builder();
            // The caller's headers are applied first because headers() replaces the whole header
            // set; the header() call after it then sets User-Agent, overriding any supplied one.
            if (headers != null)
                requestBuilder.headers(headers);
            requestBuilder.url(rquestUrl).header("User-Agent", getUserAgent()).tag(tag);
            // POST sends the form body to the plain URL; GET drops the form and appends
            // requestParams to the query string instead.
            if (isPost)
                requestBuilder.url(rquestUrl).post(formBuilder.build());
            else
                requestBuilder.url(rquestUrl+"?"+requestParams).get();
            Request request = requestBuilder.build();

        Call call = mOkHttpClient.newCall(request);
        // enqueue returns at once; both callbacks below run on an OkHttp dispatcher thread.
        call.enqueue(new Callback() {//使用同步必须新建一个线程
            @Override
            public void onFailure(final Request request, final IOException e) {
                DebugLog.d(TAG, "请求异常：" + e.getMessage());
                if (dataResultCall != null) {
                    // Connection-level failures are translated by errorCode, e.g. a
                    // SocketTimeoutException after the 10-second timeout gives ERROR_TIME_OUT (3).
                    dataResultCall.onFailure(errorCode(e));
                }
            }

            @Override
            public void onResponse(final Response response) {
                int code = response.code();
                DebugLog.d(TAG, "服务器响应码：" + response.code());


                // isSuccessful covers status codes 200 to 299; the whole body is read into a
                // string before any callback is made.
                if (response.isSuccessful()) {
                    String responseBody = "";
                    try {
                        responseBody = response.body().string();
                        DebugLog.d(TAG, "服务器响应内容：" + responseBody);
                    } catch (final IOException e) {
                        e.printStackTrace();
                        if (dataResultCall != null) {
                            // Reading the body can still fail after the status has arrived; that
                            // case is reported separately as ERROR_DATA_RECEIVE (6).
                            dataResultCall.onFailure(DataResultCall.ERROR_DATA_RECEIVE);
                        }
                        return;
                    }

                    if (dataResultCall != null)
                        dataResultCall.onResponse(responseBody);
                } else {
                    // A non-2xx response passes the HTTP status itself, e.g. 404 or 500, which
                    // lies outside the DataResultCall constants (0 to 10).
                    if (dataResultCall != null)
                        dataResultCall.onFailure(code);
                }
            }
        });
    }


    /**
     * 下载文件
     * @param url
     * @param savePath 文件保存路径
     * @param dataResultCall
     */
    public void downloadFile(String url, final String savePath,final DataResultCall dataResultCall) {
        if (TextUtils.isEmpty(url)) {
            if (dataResultCall != null) {
                dataResultCall.onFailure(DataResultCall.ERROR_URL_INVALID);
            }
            return;
        }
        // The download URL is used as given, without baseUrl, so it must be absolute.
        final String rquestUrl = url;

        DebugLog.i(TAG,"rquestUrl ="+rquestUrl );
        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(rquestUrl).header("User-Agent", getUserAgent()).get().tag(tag);
        Request request = requestBuilder.build();

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {//使用同步必须新建一个线程
            @Override
            public void onFailure(final Request request, final IOException e) {
                DebugLog.d(TAG, "请求异常：" + e.getMessage());
                if (dataResultCall != null) {
                    dataResultCall.onFailure(errorCode(e));
                }
            }

            @Override
            public void onResponse(final Response response) {
                int code = response.code();
                DebugLog.d(TAG, "服务器响应码：" + response.code());


                if (response.isSuccessful()) {
                    InputStream is = null;
                    byte[] buf = new byte[1024];
                    int len = 0;
                    FileOutputStream fos = null;
                    try {
                        File file = new File(savePath);
                        File file2 = file.getParentFile();
                        // Missing parent directories are created, and any existing file at
                        // savePath is deleted and recreated, so the download starts from an empty
                        // file.
                        if (!file2.exists())
                            file2.mkdirs();
                        file.delete();
                        file.createNewFile();
                        fos = new FileOutputStream(file);
                        ResponseBody responseBody =response.body();
                        is = responseBody.byteStream();
                        double sum=0;
                        // OkHttp reports -1 when the server sends no Content-Length; 0 means an
                        // empty body.
                        long contentLength = responseBody.contentLength();
                        // An empty body ends with onResponse(null) and leaves an empty file; a
                        // BaseHttpTask callback treats that null as ERROR.
                        if (contentLength == 0) {
                            if (dataResultCall != null) {
                                dataResultCall.onResponse(null);
                            }
                        }
                        else
                        {
                            while ((len = is.read(buf,0,buf.length)) != -1) {
                                sum+=len;
                                fos.write(buf, 0, len);
                                // Progress is reported only when the length is known, e.g. 512 of
                                // 2048 bytes gives 25; with -1 the file is still written, but no
                                // progress is reported.
                                if (dataResultCall != null && contentLength > 0) {
                                    dataResultCall.onProgress((long)(sum/contentLength*100));
                                }
                            }

                            if (dataResultCall != null) {
                                // On success the callback receives savePath, not the file
                                // contents.
                                dataResultCall.onResponse(savePath);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                                if (dataResultCall != null) {
                                    // Any exception while creating, reading or writing ends as
                                    // ERROR_DATA_RECEIVE; the finally block closes both streams
                                    // either way.
                                    dataResultCall.onFailure(DataResultCall.ERROR_DATA_RECEIVE);
                                }


                    } finally {
                        try {
                            if (is != null)
                                is.close();
                            if (fos != null)
                                fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }else {
                    if (dataResultCall != null)
                        dataResultCall.onFailure(code);
                }

            }
        });

    }

    /**
     * 上传文件
     *
     * @param requestUrl
     * @param params
     * @param file
     * @param mediaType
     * @param dataResultCall
     */
    public void uploadFile(String requestUrl, String params, File file, MediaType mediaType, final DataResultCall dataResultCall) {
        // Uses the upload root and the file's own name, and always runs asynchronously.
        uploadFile(base_Upload_Url, requestUrl, params, file,file.getName(), mediaType, dataResultCall,false);
    }

    /**
     * 表单方式上传文件
     *
     * @param baseUrl   根网址
     * @param url		相对网址
     * @param params    附加参数
     * @param file      文件
     * @param mediaType 文件格式
     */
    public void uploadFile(String baseUrl, String url, String params, File file,String fileName, MediaType mediaType, final DataResultCall dataResultCall,boolean isSync) {
        // A null file returns without calling the callback at all.
        if (file == null)
            return;
        try {
            MultipartBuilder mb = new MultipartBuilder().type(MultipartBuilder.FORM);
            //发送header
            mb.addPart(Headers.of("Content-Disposition", "form-data; name=file1; filename=" + fileName),RequestBody.create(mediaType, file));
            RequestBody requestBodyMp = mb.build();
            // No separator is added: base ".../uploadUrl", url "/avatar" and params "uid=3" give
            // ".../uploadUrl/avatar?uid=3", so url needs its own leading slash and params must
            // already be an encoded query string.
            String surl = String.format("%s%s?", baseUrl,url);
            String rquestUrl = surl + params;

            DebugLog.i(TAG, "rquestUrl =" + rquestUrl);
            Request.Builder requestBuilder = new Request.Builder();
            // Unlike request and downloadFile, this sets no tag on the request.
            requestBuilder.url(rquestUrl).header("User-Agent", getUserAgent()).post(requestBodyMp);
            Request request = requestBuilder.build();

            Call call = mOkHttpClient.newCall(request);
            // With isSync the call blocks the current thread and the callback runs on that thread,
            // so this path must not be taken on the main thread.
            if (isSync) {
                try {
                    Response response = call.execute();
                    if (response != null) {
                        int code = response.code();
                        DebugLog.d(TAG, "服务器响应：" + code + "响应码");
                        if (response.isSuccessful()) {
                            String responseBody = "";
                            try {
                                responseBody = response.body().string();
                                DebugLog.d(TAG, "服务器响应内容：" + responseBody);
                            } catch (IOException e) {
                                if (dataResultCall != null) {
                                    dataResultCall.onFailure(DataResultCall.ERROR_DATA_RECEIVE);
                                }
                                return;
                            }
                            if (dataResultCall != null) {
                                dataResultCall.onResponse(responseBody);
                            }
                        } else {
                            if (dataResultCall != null) {
                                dataResultCall.onFailure(code);
                            }
                        }
                    } else {
                        if (dataResultCall != null) {
                            dataResultCall.onFailure(DataResultCall.ERROR);
                        }
                    }
                } catch (IOException ex) {
                    if (dataResultCall != null) {
                        // execute throws IOException for timeouts, connection errors and
                        // cancellation; these are mapped the same way as in the asynchronous path.
                        dataResultCall.onFailure(errorCode(ex));
                    }
                }
            } else
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(final Request request, final IOException e) {
                        if (dataResultCall != null) {
                            dataResultCall.onFailure(errorCode(e));
                        }
                    }

                    @Override
                    public void onResponse(final Response response) {

                        int code = response.code();
                        DebugLog.d(TAG, "服务器响应：" + code + "响应码");
                        if (response.isSuccessful()) {
                            String responseBody = "";
                            try {
                                responseBody = response.body().string();
                                DebugLog.d(TAG, "服务器响应内容：" + responseBody);
                            } catch (IOException e) {
                                if (dataResultCall != null) {
                                    dataResultCall.onFailure(DataResultCall.ERROR_DATA_RECEIVE);
                                }
                                return;
                            }
                            if (dataResultCall != null) {
                                dataResultCall.onResponse(responseBody);
                            }
                        } else {
                            if (dataResultCall != null) {
                                dataResultCall.onFailure(code);
                            }
                        }
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
            // Covers exceptions raised while building the request, such as an unparseable URL, and
            // reports them as ERROR (2).
            if (dataResultCall != null) {
                dataResultCall.onFailure(DataResultCall.ERROR);
            }
        }
    }



    /**
     * 获取用户代理信息
     *
     * @return
     */
    private static String getUserAgent() {
        String userAgent = System.getProperty("http.agent");
        StringBuffer sb = new StringBuffer();
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            // The test is on char values: 0x00 to 0x1f and 0x7f upward are escaped, while 0x20 to
            // 0x7e are kept.
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
