package com.evlarix.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.evlarix.presenter.IBasePresenter;
import com.evlarix.utils.LoadingDialog;
import com.evlarix.view.IBaseView;

/**
 * Base of every screen: creates the presenter in onCreate (subclasses may return null) and
 * implements the IBaseView methods so contract views only add their own callbacks.
 */
public abstract class BaseActivity<P extends IBasePresenter> extends AppCompatActivity implements IBaseView {

    private P mPresenter;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the subclass's onCreate continues, which may call getPresenter() at once.
        mPresenter = createPresenter();
    }

    protected abstract P createPresenter();

    public P getPresenter() {
        return mPresenter;
    }

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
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
            loadingDialog = LoadingDialog.createDialogLoading(this);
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
        // The Activity itself, so dialogs built from it get a window and the AppCompat theme.
        return this;
    }

    /**
     * true gives light (white) status-bar text, false dark text (API 23+ only).
     */
    public void setStatusBarLightTextColor(boolean lightText) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (lightText) {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    protected void hideSoftInput() {
        View view = getCurrentFocus();
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
