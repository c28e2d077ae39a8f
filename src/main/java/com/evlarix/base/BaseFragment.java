package com.evlarix.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.evlarix.presenter.IBasePresenter;
import com.evlarix.utils.LoadingDialog;
import com.evlarix.view.IBaseView;

/**
 * Base of the tab fragments: creates the presenter in onCreate (subclasses may return null) and
 * implements the IBaseView methods.
 */
public abstract class BaseFragment<P extends IBasePresenter> extends Fragment implements IBaseView {

    private P mPresenter;
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
    }

    protected abstract P createPresenter();

    public P getPresenter() {
        return mPresenter;
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void showToast(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    // No Crouton library is available; the three levels are shown as toasts.
    @Override
    public void showCroutonAlert(int resId) {
        showToast(resId);
    }

    @Override
    public void showCroutonInfo(int resId) {
        showToast(resId);
    }

    @Override
    public void showCroutonConfirm(int resId) {
        showToast(resId);
    }

    @Override
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createDialogLoading(getActivity());
        }
        loadingDialog.showLoading();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissLoading();
        }
    }

    @Override
    public Context getViewContext() {
        return getActivity();
    }

    /**
     * Delegates to the hosting BaseActivity: true gives light status-bar text, false dark text.
     */
    public void setStatusBarLightTextColor(boolean lightText) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setStatusBarLightTextColor(lightText);
        }
    }
}
