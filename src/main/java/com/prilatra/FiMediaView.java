/*
 * A RelativeLayout that holds the media view of a native ad. It creates and adds a Facebook
 * MediaView only for channel types 2 and 10, and it stays hidden until setFiData gets data. Touch
 * interception reports clicks to an FiMediaCallBack on release, and also on cancel unless that is
 * turned off. The interception flag decides whether this container takes the touch events for
 * itself.
 */
package com.prilatra;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.MediaView;
import com.prilatra.entity.strategy.Native;

public class FiMediaView extends RelativeLayout {
    public boolean isAutoPlay;
    /**
     * Set only by setFiData for channel types 2 or 10; otherwise it stays null.
     */
    public View mediaView;
    public FiMediaCallBack mFiMediaCallBack;
    /**
     * Lets setFiData remove the previous MediaView before adding a new one, so repeated calls do
     * not stack views.
     */
    public boolean isMediaViewAdded;
    /**
     * Derived from the type of the new MediaView's last child when it is created in setFiData.
     */
    public boolean isClicked = false;
    public boolean mInterceptTouchEvent = false; // if true,onInterceptTouchEvent return true
    public boolean isSkipTouchCancel = false; // if true,skip ACTION_CANCEL in onInterceptTouchEvent

    public FiMediaView(Context context) {
        super(context);
        initView();
    }

    public FiMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FiMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FiMediaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // Hidden until setFiData receives a non-null ad.
        this.setVisibility(View.GONE);
    }

    /**
     * 返回原生广告封面对象，非Facebook渠道返回null
     *
     * @param ad 原生广告数据
     * @return 原生广告封面对象
     */
    public MediaView getFBMediaView(Native ad) {
        // Returns null for other channels, and also for types 2 and 10 if setFiData has not yet
        // created the view.
        if (ad.getAdChannelType() == 2 || ad.getAdChannelType() == 10) {
            return (MediaView) mediaView;
        }
        return null;
    }

    /**
     * 返回是否自播放
     */
    public boolean isAutoPlay() {
        return isAutoPlay;
    }

    /**
     * 返回mediaView是否可被点击
     */
    public boolean isClicked() {
        return isClicked;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancel, such as when a scrolling parent takes over the gesture, is also
                // reported as a click unless isSkipTouchCancel is set.
                if (!isSkipTouchCancel) {
                    if (mFiMediaCallBack != null) {
                        mFiMediaCallBack.onClick();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mFiMediaCallBack != null) {
                    mFiMediaCallBack.onClick();
                }
                break;
        }
        // When the flag is false, RelativeLayout's default interception decides.
        return mInterceptTouchEvent || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once intercepted at touch-down, the rest of the gesture comes here, not to
        // onInterceptTouchEvent, so the release is reported as a click here.
        if (mInterceptTouchEvent && event.getAction() == MotionEvent.ACTION_UP && mFiMediaCallBack != null) {
            mFiMediaCallBack.onClick();
        }
        return mInterceptTouchEvent || super.onTouchEvent(event);
    }

    /**
     * 返object原生广告是否需要自播放
     *
     * @param isAutoPlay object原生广告是否自播放
     */
    public void setAutoplay(boolean isAutoPlay) {
        this.isAutoPlay = isAutoPlay;
    }

    /**
     * 设置原生广告数据，Facebook渠道时添加MediaView；为null时隐藏
     *
     * @param ad 原生广告数据
     */
    public void setFiData(Native ad) {
        // A null ad hides the view. An ad with null real data, or from another channel, leaves the
        // current view and visibility unchanged.
        if (ad != null) {
            Object realData = ad.getRealData();
            if (realData == null) {
                return;
            }
            // facebook
            if (ad.getAdChannelType() == 2 || ad.getAdChannelType() == 10) {
                //Facebook media
                if (isMediaViewAdded) {
                    if (mediaView != null) {
                        try {
                            this.removeView(mediaView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                this.setVisibility(View.VISIBLE);
                mediaView = new MediaView(getContext());
                // getChildAt(-1) returns null when the new MediaView has no children, which leaves
                // isClicked false.
                int childCount = ((MediaView) mediaView).getChildCount();
                View child = ((MediaView) mediaView).getChildAt(childCount - 1);
                if (child instanceof LinearLayout || child instanceof RelativeLayout || child instanceof RecyclerView) {
                    isClicked = true;
                } else {
                    isClicked = false;
                }
                // Not focusable or clickable, so taps fall through to this container's touch
                // handling.
                mediaView.setFocusable(false);
                mediaView.setClickable(false);
                LayoutParams rl = new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                this.addView(mediaView, rl);
                isMediaViewAdded = true;
            }
        } else {
            this.setVisibility(View.GONE);
        }
    }


    /**
     * 设置 media 点击回调
     *
     * @param fiMediaCallBack media callback
     */
    public void setFiMediaCallBack(FiMediaCallBack fiMediaCallBack) {
        mFiMediaCallBack = fiMediaCallBack;
    }

    /**
     * @param interceptTouchEvent <code>true</code>,拦截事件被消耗
     */
    public void setInterceptTouchEvent(boolean interceptTouchEvent) {
        // When true, onTouchEvent also consumes events and reports the release as a click.
        this.mInterceptTouchEvent = interceptTouchEvent;
    }

    /**
     * @param isSkipTouchCancel <code>true</code>,跳过 touch cancel 事件
     */
    public void setIsSkipTouchCancel(boolean isSkipTouchCancel) {
        this.isSkipTouchCancel = isSkipTouchCancel;
    }
}
