/*
 * Shows a busy indicator in one of two modes chosen by the factory method. One is a non-cancelable
 * ProgressDialog holding an inflated custom layout; the other is a caller's view whose visibility
 * is toggled with in and out animations. showLoading and dismissLoading try the dialog first and
 * fall back to the view, so in view mode only the animated branch runs.
 */
package com.evlarix.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.evlarix.R;

public class LoadingDialog {
	View progressView;
	TextView msgView;
	Animation inAnimation, outAnimation;
	ProgressDialog dialog;

	Context mContext;

	private LoadingDialog(Context context, View progressBar) {
		mContext = context;
		progressView = progressBar;
		initViewLoading();
	}

	private LoadingDialog(Context context) {
		this.mContext = context;
		init();
	}

	public static LoadingDialog createViewLoading(Context context, View progressBar) {
		return new LoadingDialog(context, progressBar);
	}

	public static LoadingDialog createDialogLoading(Context context) {
		return new LoadingDialog(context);
	}

	private void init() {
		progressView = LayoutInflater.from(mContext).inflate(R.layout.custom_loading_layout, null);
		msgView = progressView.findViewById(R.id.tv_loading_msg);
		dialog = new ProgressDialog(mContext, android.app.AlertDialog.THEME_HOLO_LIGHT);
		dialog.setIndeterminate(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
	}

	private void initViewLoading() {
		inAnimation = AnimationUtils.loadAnimation(mContext, R.anim.loading_in);
		outAnimation = AnimationUtils.loadAnimation(mContext, R.anim.loading_out);
	}

	/**
	 * Only dialog mode inflates msgView, so view-mode instances ignore this call.
	 */
	public void setMsgLoading(int msgId) {
		if(dialog == null){
			return;
		}
		msgView.setText(msgId);
	}

	public void showLoading() {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The content view is set after show() because the dialog installs its default content
			// when first shown, which would replace a view set earlier.
			dialog.setContentView(progressView, params);
		} else if (progressView != null && progressView.getVisibility() == View.GONE) {
			progressView.setVisibility(View.VISIBLE);
			if (inAnimation != null) {
				progressView.startAnimation(inAnimation);
			}
		}
	}

	public void dismissLoading() {
		try {
			// Exceptions from dismissing are ignored, and the view branch is tried next.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				return;
			}
		} catch (Exception e) {
		}
		if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
			if (outAnimation != null) {
				outAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The view is hidden only when the out animation ends, so it stays visible
						// while fading out.
						progressView.setVisibility(View.GONE);
					}
				});
				progressView.startAnimation(outAnimation);
			}

		}
	}
}
