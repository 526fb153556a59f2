/*
 * Draws a horizontal progress line from the left edge: setProgress stores a percentage and
 * invalidates, and onDraw strokes a line to that fraction of the measured width. The stroke
 * thickness set in the constructor is replaced by the view's height on each measure.
 */
package com.prilatra.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public final class ProgressLineView extends View {

    public Paint linePaint;

    public int progress;

    public int width;

    public ProgressLineView(Context context) {
        super(context);
        int strokeWidth =  NetworkUtils.dpToPx(context, 2.0F);
        linePaint = new Paint();
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setColor(0xFF238CFF);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // width times progress is an int product before the float division; width 300 and progress
        // 40 give x equal to 120.
        float x = width * progress / 100.0F;
        canvas.drawLine(0, 0, x, 0, linePaint);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        // The stroke thickness tracks the measured height, replacing the 2 dp set in the
        // constructor.
        linePaint.setStrokeWidth(getMeasuredHeight());
    }

    public final void setProgress(int percent) {
        progress = percent;
        invalidate();
    }
}
