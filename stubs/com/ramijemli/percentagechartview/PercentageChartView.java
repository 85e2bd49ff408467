package com.ramijemli.percentagechartview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Replacement for the percentage chart library (not served): a ring filled clockwise to the
 * progress, with the percentage written in its middle.
 */
public class PercentageChartView extends View {

    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress = 0;

    public PercentageChartView(Context context) {
        this(context, null);
    }

    public PercentageChartView(Context context, AttributeSet attrs) {
        // Chart attributes in attrs are never read here, unlike the library, which styles the
        // chart from them.
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setColor(Color.DKGRAY);
    }

    /**
     * Sets the progress, 0 to 100; the ring is redrawn at once whether animate is asked or not.
     */
    public void setProgress(float progress, boolean animate) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        ring.setStrokeWidth(stroke);
        bounds.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        ring.setColor(Color.LTGRAY);
        canvas.drawArc(bounds, 0, 360, false, ring);
        ring.setColor(Color.rgb(0xef, 0x6c, 0x00));
        canvas.drawArc(bounds, -90, 360 * progress / 100, false, ring);
        text.setTextSize(size / 4);
        canvas.drawText(Math.round(progress) + "%", size / 2, size / 2 - (text.ascent() + text.descent()) / 2, text);
    }
}
