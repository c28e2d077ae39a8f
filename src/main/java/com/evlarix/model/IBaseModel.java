/*
 * Lets a caller stop a model's pending work through cancel().
 */
package com.evlarix.model;

public interface IBaseModel {
    void cancel();
}
