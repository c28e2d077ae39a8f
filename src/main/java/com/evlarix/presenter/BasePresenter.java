/*
 * Base for the presenters: holds the view, forces each subclass's model to be built in the
 * constructor, and on onDestroy drops the view and cancels the model's pending work.
 */
package com.evlarix.presenter;

import android.support.annotation.NonNull;

import com.evlarix.model.IBaseModel;
import com.evlarix.view.IBaseView;

public abstract class BasePresenter<V extends IBaseView> implements IBasePresenter {

    protected V mView;

    public BasePresenter(@NonNull V view) {
        mView = view;
        getModel();
    }

    @NonNull
    protected abstract IBaseModel getModel();

    public V getView() {
        return mView;
    }

    public void showLoading() {
        mView.showLoading();
    }

    public void hideLoading() {
        mView.hideLoading();
    }

    @Override
    public void onDestroy() {
        mView = null;
        getModel().cancel();
    }
}
