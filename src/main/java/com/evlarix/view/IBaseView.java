/*
 * Common view operations that presenters call on any screen: messages, loading state and a
 * Context.
 */
package com.evlarix.view;

import android.content.Context;

public interface IBaseView {

    void showToast(int resId);

    void showToast(String msg);

    void showCroutonAlert(int resId);

    void showCroutonInfo(int resId);

    void showCroutonConfirm(int resId);

    void showLoading();

    void hideLoading();

    Context getViewContext();
}
