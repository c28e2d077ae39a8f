/*
 * Measures a LinearLayoutCompat either square or with a height derived from its width, driven by
 * the vhSquare and vhRatio attributes of ViewHeightEx. When neither is set, normal measuring
 * applies.
 */
package com.evlarix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;

import com.evlarix.R;

/**
 * 高度可按宽度比例设置或与宽度相等的布局
 */
public class LinearLayoutEx extends LinearLayoutCompat {
    // 高宽比例，大于0时按宽度计算高度
    private float mHeightHalfWidth = 0;
    public boolean isWH = false;

    public LinearLayoutEx(Context context) {
        this(context, null);
    }

    public LinearLayoutEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearLayoutEx(Context context, AttributeSet attrs, int defS) {
        super(context, attrs, defS);
        // Both attributes default to off (false and 0), and the array is recycled once read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ViewHeightEx, defS, 0);
        // 额外属性
        isWH = typedArray.getBoolean(R.styleable.ViewHeightEx_vhSquare, false);
        mHeightHalfWidth = typedArray.getFloat(R.styleable.ViewHeightEx_vhRatio, 0);
        typedArray.recycle();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isWH) {
            // Passing the width spec twice makes the height follow the same constraint, giving a
            // square under an exact width.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }else{
            if (mHeightHalfWidth > 0) {
                int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                // Height becomes exactly width times ratio, truncated: width 720 at ratio 0.75
                // gives 540.
                int newHeigthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (widthSize * mHeightHalfWidth), MeasureSpec.EXACTLY);
                super.onMeasure(widthMeasureSpec, newHeigthMeasureSpec);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

}
