/*
 * Builds a horizontal, centred button from a hidden ProgressBar and a TextView, styled by the
 * pbTextColor, pbTextSize, pbText and pbDrawable attributes. showProgress swaps in a loading label
 * and reveals the spinner, while hideProgress restores the stored text and hides the spinner
 * again. isLoading records which of the two states is showing.
 */
package com.evlarix.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlarix.R;

public class ProgressButton extends LinearLayout {
    ProgressBar progressBar;
    TextView textView;
    ColorStateList textColor = null;
    float textSize = 15.0f;
    String text = "ProgressButton";
    Drawable progressDrawable = null;
    // 是否加载状态
    boolean isLoading = false;

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ProgressButton, defStyleAttr, 0);
        // White is the default text color, replaced when pbTextColor is set.
        textColor = getResources().getColorStateList(R.color.white);
        if (array.hasValue(R.styleable.ProgressButton_pbTextColor)) {
            textColor = array.getColorStateList(R.styleable.ProgressButton_pbTextColor);
        }
        if (array.hasValue(R.styleable.ProgressButton_pbTextSize)) {
            // Read as whole pixels. init() applies the size with COMPLEX_UNIT_PX, so the 15
            // default means 15 px.
            textSize = array.getDimensionPixelSize(R.styleable.ProgressButton_pbTextSize, getResources().getDimensionPixelSize(R.dimen.content_txt_size));
        }
        if (array.hasValue(R.styleable.ProgressButton_pbText)) {
            text = array.getString(R.styleable.ProgressButton_pbText);
        }
        if (array.hasValue(R.styleable.ProgressButton_pbDrawable)) {
            progressDrawable = array.getDrawable(R.styleable.ProgressButton_pbDrawable);
        }
        array.recycle();
        // Runs after the attributes are read so the children start with them; the setters rely on
        // textView existing from here on.
        init();
    }

    public void setText(String text) {
        // Also replaces a loading label at once while showProgress is active, and hideProgress
        // later shows this text.
        this.text = text;
        textView.setText(text);
    }

    public void setTextColor(ColorStateList textColor) {
        this.textColor = textColor;
        textView.setTextColor(textColor);
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        // This TextView overload reads the value in scaled pixels, unlike the pixel unit init()
        // uses.
        textView.setTextSize(textSize);
    }

    private void init() {
        isLoading = false;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(getContext());
        if (progressDrawable != null)
            progressBar.setProgressDrawable(progressDrawable);
        progressBar.setVisibility(GONE);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Pixel margins keep the spinner clear of the top, bottom and text, and it matches the
        // button's height.
        layoutParams.setMargins(0, 10, 10, 10);
        addView(progressBar, layoutParams);
        textView = new TextView(getContext());
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setText(text);
        addView(textView);
    }

    public boolean isLoading() {
        return isLoading;
    }

    //显示加载状态
    public void showProgress(int resId) {
        isLoading = true;
        // Only the shown label changes; the text field keeps the normal label for hideProgress to
        // restore.
        textView.setText(resId);
        progressBar.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        isLoading = false;
        textView.setText(text);
        progressBar.setVisibility(GONE);
    }
}
