// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting, not served by Maven Central): only what MeasureActivity uses.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a frame and one polyline per given line: the i-th value of every line is plotted at
 * xs[i]. Both axes are scaled linearly to the smallest and largest values given.
 */
public class LineChart extends View {
    private static final int[] COLORS = {Color.rgb(0x21, 0x96, 0xF3), Color.rgb(0xF4, 0x43, 0x36),
            Color.rgb(0x4C, 0xAF, 0x50), Color.rgb(0xFF, 0x98, 0x00), Color.rgb(0x9C, 0x27, 0xB0)};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[] xs = new float[0];
    private List<float[]> lines = new ArrayList<>();

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
    }

    /** Replaces the drawn lines; a line shorter than xs is drawn as far as it goes. */
    public void setLines(float[] xs, List<float[]> lines) {
        this.xs = xs == null ? new float[0] : xs;
        this.lines = lines == null ? new ArrayList<float[]>() : new ArrayList<>(lines);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float pad = 16, w = getWidth() - 2 * pad, h = getHeight() - 2 * pad;
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(pad, pad, pad + w, pad + h, paint);
        if (xs.length < 2 || lines.isEmpty() || w <= 0 || h <= 0) {
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (float x : xs) {
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
        }
        for (float[] line : lines) {
            for (int i = 0; i < line.length && i < xs.length; i++) {
                minY = Math.min(minY, line[i]);
                maxY = Math.max(maxY, line[i]);
            }
        }
        float dx = maxX > minX ? maxX - minX : 1, dy = maxY > minY ? maxY - minY : 1;
        for (int n = 0; n < lines.size(); n++) {
            float[] line = lines.get(n);
            Path path = new Path();
            for (int i = 0; i < line.length && i < xs.length; i++) {
                float px = pad + (xs[i] - minX) / dx * w, py = pad + h - (line[i] - minY) / dy * h;
                if (i == 0) path.moveTo(px, py);
                else path.lineTo(px, py);
            }
            paint.setColor(COLORS[n % COLORS.length]);
            canvas.drawPath(path, paint);
        }
    }
}
