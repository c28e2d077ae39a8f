/*
 * Presenter contract with a single teardown call, onDestroy.
 */
package com.evlarix.presenter;

public interface IBasePresenter {

    void onDestroy();
}
