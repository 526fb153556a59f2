package com.prilatra.interstitial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.AdUtils;

public class RoundImageView extends ImageView {

  public final RectF rect = new RectF();

  public final Paint maskPaint = new Paint();
  public final Paint backgroundPaint = new Paint();

  public float radius;

  public RoundImageView(Context context) {
    super(context);
    init(context);
  }

  public RoundImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  // Initialize the paints and the corner radius
  private void init(Context cxt) {
    maskPaint.setAntiAlias(true);
    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

    backgroundPaint.setAntiAlias(true);
    // 背景色值
    backgroundPaint.setColor(0xFFE3E3E3);

    radius = AdUtils.dpToPx(cxt, 8.0F);
  }

  @Override public void draw(Canvas canvas) {
    // The outer layer holds the grey rounded background; the inner layer is composited with
    // SRC_IN, so the image only shows where that background is already opaque.
    canvas.saveLayer(rect, backgroundPaint, Canvas.ALL_SAVE_FLAG);
    // 绘制背景
    canvas.drawRoundRect(rect, radius, radius, backgroundPaint);

    // 绘制蒙板
    canvas.saveLayer(rect, maskPaint, Canvas.ALL_SAVE_FLAG);
    // The ImageView content is drawn into the SRC_IN layer and gets clipped to the rounded
    // rectangle.
    super.draw(canvas);

    // One restore for each saveLayer: the masked image onto the background, then both onto the canvas.
    canvas.restore();
    canvas.restore();
  }

  // Override the onLayout method to set the new dimension of the bounding rectangle
  @Override public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    int width = getWidth();
    int height = getHeight();

    // Update rect
    rect.set(0, 0, width, height);
  }

  /**
   * Radius is in pixels; the default is 8dp converted in init.
   */
  public void setRectRadius(float radius) {
    this.radius = radius;
    invalidate();
  }
}
