/*
 * Draws a round countdown badge made of a translucent dark disc, a white ring arc that shrinks as
 * progress rises, and the seconds left as centred text; in skip mode it instead draws a pill
 * labelled "Skip". The onMeasure method derives the radius, circle centre, stroke width, text size
 * and font metrics from the measured size and flags the arc rectangle for rebuilding, so onDraw
 * needs a measure pass first because fontMetrics stays null until then. The setCountdown and
 * setSkip methods store state and invalidate, and the main-looper handler also redraws on message
 * 0.
 */
package com.prilatra.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

public final class CountdownView extends View {

    public Paint circlePaint;

    public Paint ringPaint;

    public Paint textPaint;

    public int progress;

    public int secondsLeft;

    public final Rect textBounds;

    public RectF arcRect;

    public final Handler handler;

    public int strokeWidth;

    public int radius;

    public int centerX;

    public boolean boundsPending;

    public Paint.FontMetricsInt fontMetrics;

    public boolean skipMode = false;

    public CountdownView(Context context) {
        super(context);
        circlePaint = new Paint();
        circlePaint.setStrokeWidth(0);
        circlePaint.setColor(0x99000000);
        circlePaint.setAntiAlias(true);
        ringPaint = new Paint();
        ringPaint.setColor(0xFFFFFFFF);
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textBounds = new Rect();
        // Redraws when a message with what equal to 0 arrives; returning false lets the Handler's
        // own handleMessage run as well.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 0) {
                    invalidate();
                }
                return false;
            }
        });
    }

    /**
     * onDraw divides progress by 100, so it is a percentage where 0 gives a full ring and 100 an
     * empty one.
     */
    public final void setCountdown(int progress, int secondsLeft) {
        this.progress = progress;
        this.secondsLeft = secondsLeft;
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (skipMode) {
            // Pill-shaped "Skip" button spanning the view width
            int border = strokeWidth / 2;
            // The end caps are half-discs of radius hl centred at l and r; with height 40, radius
            // 20 and stroke 4, hl is 18, so the pill spans from x 20 to the right edge.
            int hl = radius - border;
            int l = radius + hl;
            int r = getMeasuredWidth() - hl;
            int centerText = (l + r) / 2;
            int t = border;
            int b = getMeasuredHeight() - border;
            String text = "Skip";
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            // Centres the text's ascent-to-descent box vertically: with height 40, top -19 and
            // bottom 5, y is (40-24)/2+19-1, which is 26.
            int y = (getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top - 1;
            RectF leftArc = new RectF(l - hl, t, l + hl, b);
            RectF rightArc = new RectF(r - hl, t, r + hl, b);
            // Each arc uses its centre, so it fills a half-disc; the left one sweeps
            // counter-clockwise from the top and the right one sweeps clockwise, and the rectangle
            // closes the gap.
            canvas.drawArc(leftArc, -90, -180, true, circlePaint);
            canvas.drawArc(rightArc, -90, 180, true, circlePaint);
            canvas.drawRect(l, t, r, b, circlePaint);
            canvas.drawText(text, centerText - textBounds.width() / 2 - 2, y, textPaint);
            secondsLeft = -30000;
            return;
        }
        canvas.drawCircle(centerX, radius, radius, circlePaint);
        int height = getMeasuredHeight();
        // The arc rectangle is rebuilt only after a measure and is inset by half the stroke, so
        // the ring's stroke stays inside the disc.
        if (boundsPending) {
            int border = strokeWidth / 2;
            arcRect = new RectF(centerX - radius + border, border, centerX + radius - border, height - border);
            boundsPending = false;
        }
        float percent = (float) progress / 100;
        // The sweep is -(360 - 3.6 x progress) from the top: progress 25 draws -270 degrees
        // counter-clockwise, and progress 100 draws nothing.
        canvas.drawArc(arcRect, -90, -(360 - percent * 360), false, ringPaint);
        String text = String.valueOf(secondsLeft);
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        int y = (height - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top - 1;
        canvas.drawText(text, centerX - textBounds.width() / 2 - 2, y, textPaint);

    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The circle's vertical centre equals its radius, so it touches the top and bottom; with
        // width 90 and height 30 this gives radius 15, centre x 60, stroke 3 and text size 15.
        radius = getMeasuredHeight() / 2;
        // The circle sits two thirds across the measured width.
        centerX = (int) ((float) getMeasuredWidth() / 3 * 2);
        strokeWidth = radius / 5;
        ringPaint.setStrokeWidth(strokeWidth);
        textPaint.setTextSize(radius);
        fontMetrics = textPaint.getFontMetricsInt();
        boundsPending = true;
    }

    public final void setSkip(boolean skipMode) {
        this.skipMode = skipMode;
        invalidate();
    }

}
