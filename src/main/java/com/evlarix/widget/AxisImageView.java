/*
 * Places a zoomable PhotoView inside a frame and draws a labelled grid with X and Y axes over it,
 * scaled to the image's on-screen rectangle. setAxisXY builds the image child through init(),
 * which also measures label sizes to reserve margins around it. The other setters store values
 * that init() copies into each new child. Every pan or zoom reports the image rectangle into rectF
 * and triggers a redraw, and onDrawForeground spaces the grid lines from that rectangle and the
 * axis range.
 */
package com.evlarix.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evlarix.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 带坐标轴 支持图片资源或Uri加载的可缩放图片控件
 */
public class AxisImageView extends FrameLayout {
    PhotoView photoView;
    private float axisX = 10, axisY = 5; //axisX坐标轴最大值
    private float axisMinX = 0, axisMinY = -5;
    /**
     * Per-mille of the displayed image width that the X range spans: image width 800 and axisW 500
     * give an axis 400 px wide.
     */
    int axisW;
    private boolean reverseY = false;//Y轴从大向小走
    /**
     * Displayed image bounds in PhotoView coordinates from the last matrix change; while null, the
     * view's own size is used.
     */
    RectF rectF = null;
    Paint paint;
    Paint paintText;
    /**
     * Left and top room kept for the Y and X labels; init() recomputes both.
     */
    float textStartX = 30;
    float textStartY = 30;

    android.widget.ImageView.ScaleType scaleType = android.widget.ImageView.ScaleType.MATRIX;
    boolean zoomable = true;
    float minimumScale = 1;
    float maximumScale = 1;
    int redId;
    Uri uri;

    /**
     * 坐标轴参数
     *
     * @param axisMinX X坐标轴最小值
     * @param axisMinY Y坐标轴最小值
     * @param axisX X坐标轴最大值
     * @param axisY Y坐标轴最大值
     * @param axisW X轴所占图片宽度的千分比
     */
    public void setAxisXY(float axisMinX, float axisMinY, float axisX, float axisY, int axisW) {
        this.axisX = axisX;
        this.axisY = axisY;
        this.axisMinX = axisMinX;
        this.axisMinY = axisMinY;
        this.axisW = axisW;
        // Each call runs init(), which replaces the PhotoView with a new one. Until the first call
        // there is no image child, and the setters below only store values.
        init();
    }

    public void setReverseY(boolean reverseY) {
        this.reverseY = reverseY;
    }

    public AxisImageView(Context context) {
        this(context, null);

    }

    public AxisImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AxisImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init() {
        removeView(photoView); // the image child of an earlier call, if any
        photoView = new PhotoView(getContext());
        photoView.setScaleType(scaleType);
        photoView.setZoomable(zoomable);
        photoView.setMinimumScale(minimumScale);
        photoView.setMaximumScale(maximumScale);
        if (redId != 0)
            photoView.setImageResource(redId);
        // Applied after the resource, so when both are set the URI is the image shown.
        if (uri != null)
            photoView.setImageURI(uri);
        photoView.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(RectF rectF) {
                AxisImageView.this.rectF = rectF;
                // Redraws the foreground so the grid follows each pan and zoom.
                AxisImageView.this.invalidate();
            }
        });
        paint = new Paint();
        paint.setColor(Color.LTGRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);

        paintText = new Paint();
        paintText.setTextSize(getResources().getDimension(R.dimen.small_txt_size));
        paintText.setStyle(Paint.Style.STROKE);
        paintText.setAntiAlias(true);
        paintText.setColor(Color.BLACK);
        paintText.setTextAlign(Paint.Align.RIGHT);
        // textStartX becomes the wider Y label plus 10, and textStartY the taller X label plus 10:
        // Y labels 28 and 40 px wide give textStartX 50.
        float widthAxisYMax = paintText.measureText(String.valueOf(axisY));
        float widthAxisYMin = paintText.measureText(String.valueOf(axisMinY));
        String axisXMaxtext = String.valueOf(axisX);
        String axisXMintext = String.valueOf(axisMinX);
        Rect rectAxisXMax = new Rect();
        Rect rectAxisXMin = new Rect();
        paintText.getTextBounds(axisXMaxtext, 0, axisXMaxtext.length(), rectAxisXMax);
        paintText.getTextBounds(axisXMintext, 0, axisXMintext.length(), rectAxisXMin);
        textStartY = rectAxisXMax.height() > rectAxisXMin.height() ? rectAxisXMax.height() : rectAxisXMin.height();
        textStartX = widthAxisYMax > widthAxisYMin ? widthAxisYMax : widthAxisYMin;
        textStartY += 10;
        textStartX += 10;
        // The image fills the frame inset by the label room, with the top margin reused on the
        // right and bottom.
        FrameLayout.LayoutParams layoutParamsP = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParamsP.leftMargin = (int) textStartX;
        layoutParamsP.topMargin = (int) textStartY;
        layoutParamsP.rightMargin = (int) textStartY;
        layoutParamsP.bottomMargin = (int) textStartY;
        addView(photoView, layoutParamsP);
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
        float axisDx = axisX - axisMinX;
        float axisDy = axisY - axisMinY;
        // A zero range would divide by zero in the step sizes, and a zero size leaves nothing to
        // draw.
        if (axisDx == 0 || axisDy == 0) return;
        float width = getWidth();
        float height = getHeight();
        if (width == 0 || height == 0) return;
        // Before any image rectangle arrives, landscape swaps the view's sides: its height becomes
        // the axis width and its width the axis height.
        float w = height;
        float h = width;
        if (isScreenOriatationPortrait()) {
            w = getWidth();
            h = getHeight();
        }
        float originX = 0, originY = 0;
        if (rectF != null) {
            // Once the rectangle is known, the grid covers the image: its full height for Y, axisW
            // per-mille of its width for X, starting at its top-left.
            h = rectF.height();
            w = rectF.width() / 1000 * axisW;
            originX = rectF.left;
            originY = rectF.top;
        }
        // Pixels per axis unit: w 600 over an X range of 10 gives 60 px per unit.
        float step = w / axisDx;
        float step2H = h / axisDy;
        float diffStep = 1.0f;
        float diffStepY = 1.0f;
        // Keeps grid lines at least 80 px apart. X takes the next whole multiplier, so each line
        // stands at a whole value: w 600 and X range 10 give step 60, so diffStep is 2 and step
        // becomes 120. Y uses a rounded whole multiplier: step2H 40 becomes diffStepY 2, step 80.
        if (step < 80) {
            diffStep = (float) Math.ceil(80 / step);
            step *= diffStep;
        }
        if (step2H < 80) {
            diffStepY = Math.round(80 / step2H);
            step2H *= diffStepY;
        }
        // Y labels count from offset by diffStepY. Reversed, they count down from axisY, so with
        // axisY 5 and diffStepY 1 the line below the top reads 4.
        float offset = axisMinY;
        if (reverseY) {
            offset = axisY;
            diffStepY = -diffStepY;
        }

        // rectF is in PhotoView coordinates, and the PhotoView sits inset by the label margins, so
        // adding those margins maps the origin into this layout.
        originX += textStartX;
        originY += textStartY;
        try {
            // 坐标轴起点不超出文字区域
            float startY = originY;
            float startX = originX;
            // When the image is panned up or left past the label area, the axes start at the edge
            // of that area instead.
            if (startY < textStartY)
                startY = textStartY;
            if (startX < textStartX)
                startX = textStartX;
            paint.setColor(Color.LTGRAY);
            paintText.setTextAlign(Paint.Align.CENTER);
            int t = 0;
            // Half a pixel of slack: the summed float steps can overshoot the last line.
            for (float i = 0; i <= w + 0.5f; i += step) {
                if (textStartX > i + originX) {
                    t++;
                    continue;
                }
                canvas.drawLine(i + originX, startY, i + originX, h + originY, paint);
                // X labels sit centred above the grid, rounded to whole numbers by %.0f.
                canvas.drawText(String.format("%.0f", axisMinX + t * diffStep), originX + i, textStartY - 5, paintText);
                t++;
            }

            paintText.setTextAlign(Paint.Align.RIGHT);
            t = 0;
            for (float i = 0; i <= h + 0.5f; i += step2H) {
                if (textStartY > i + originY) {
                    t++;
                    continue;
                }
                canvas.drawLine(startX, originY + i, w + originX, originY + i, paint);

                // The top line carries no label. The others sit right-aligned left of the grid, 8
                // px lower to line up with their line.
                if (i > 0)
                    canvas.drawText(String.format("%.0f", offset + t * diffStepY), textStartX - 5, originY + i + 8, paintText);
                t++;
            }
            // The axes are drawn last in black so they cover the grey grid lines.
            paint.setColor(Color.BLACK);
            canvas.drawLine(startX, startY, startX, h + originY, paint);
            canvas.drawLine(startX, startY, w + originX, startY, paint);

        } catch (Exception e) {
            e.printStackTrace();
        }
        canvas.save();
    }


    public boolean isScreenOriatationPortrait() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Each setter stores its value for the next init() and applies it to the current PhotoView
     * when one exists.
     */
    public void setScaleType(android.widget.ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        if (photoView != null)
            photoView.setScaleType(scaleType);
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (photoView != null)
            photoView.setZoomable(zoomable);
    }

    public void setMinimumScale(float minimumScale) {
        this.minimumScale = minimumScale;
        if (photoView != null)
            photoView.setMinimumScale(minimumScale);
    }

    public void setMaximumScale(float maximumScale) {
        this.maximumScale = maximumScale;
        if (photoView != null)
            photoView.setMaximumScale(maximumScale);
    }

    public void setImageResource(int redId) {
        this.redId = redId;
        if (photoView != null)
            photoView.setImageResource(redId);
    }

    public void setImageURI(Uri uri) {
        this.uri = uri;
        if (photoView != null)
            photoView.setImageURI(uri);
    }
}
