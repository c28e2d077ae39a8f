package com.evlarix.base;

/**
 * Server reply parsed by Gson (code, msg, data, total); also built locally by MeasuerModel,
 * where code stays 0.
 */
public class BaseResult<T> {
    private int code = 0;
    private String msg;
    private T data;
    private long total;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
