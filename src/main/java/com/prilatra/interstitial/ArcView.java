/*
 * Fills the top half of an oval whose size follows the screen width, with colour and side overhang
 * taken from the Arc attributes; the bounds and paint are built once in the constructor and reused
 * by onDraw.
 */
package com.prilatra.interstitial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.prilatra.common.tough.R;

public class ArcView extends View {

  public RectF arcBounds;

  public Paint paint;

  public ArcView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ArcView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Arc);

    int arcLevel = a.getInt(R.styleable.Arc_ArcLevel, 10);
    arcLevel = Math.max(arcLevel, 1);
    arcLevel = Math.min(arcLevel, 1000);
    final int arcColor = a.getColor(R.styleable.Arc_ArcColor, 0xffffffff);
    // The level is clamped to 1..1000 so the division can't be by zero; each side overhangs by
    // width/level, e.g. width 1080 at level 10 gives bounds -108..1188 and height 540, so the
    // drawn half reaches 270 px down.
    arcBounds = new RectF(-screenWidth / arcLevel, 0, screenWidth + screenWidth / arcLevel, screenWidth / 2);
    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(arcColor);
    paint.setStyle(Paint.Style.FILL);
    a.recycle();
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    canvas.drawColor(0);
    canvas.drawArc(arcBounds, 180f, 180f, false, paint);//绘制圆弧
  }
}
