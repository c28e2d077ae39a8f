package com.evlarix.model;

/**
 * Result callback: onSuccess gets the result, and onError gets an integer code.
 */
public interface IModelResultListener<T> {
    void onSuccess(T v);

    void onError(int code);
}
