/*
 * Places a BannerView in a PopupWindow over an activity. The popup is positioned either by a
 * gravity value or by absolute x and y. The banner is built on the UI thread. The popup and the
 * layout listeners are created on the first onLoaded and are displayed only by show(). Listener
 * callbacks are passed on from fresh background threads. show, hide, load, setPosition and destroy
 * all post their work to the UI thread, so they can be called from any thread.
 */
package com.prilatra;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import unnamed.PopupUtils;

public class BannerWrapper {

    public int placementId;
    public Activity activity;
    public int positionX;
    public int positionY;
    /**
     * -1 selects absolute mode using positionX and positionY; any other value is passed to
     * PopupUtils to compute the position.
     */
    public int gravity;

    public BannerView bannerView;
    public PopupWindow popupWindow;
    public BannerListener listener;

    public View.OnLayoutChangeListener layoutListener;
    public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    /**
     * When true, layout changes of the root view do not move the popup.
     */
    public boolean hidden;

    public BannerWrapper(Activity activity, int placementId, int gravity) {
        this.activity = activity;
        this.gravity = gravity;
        this.placementId = placementId;
        createBanner();
    }

    public BannerWrapper(Activity activity, int placementId, int x, int y) {
        this.activity = activity;
        this.placementId = placementId;
        // Absolute mode; computePosition then uses positionX and positionY instead of gravity.
        this.gravity = -1;
        this.positionX = x;
        this.positionY = y;
        createBanner();
    }

    private void createBanner() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built with the application context rather than the activity.
                bannerView = new BannerView(activity.getApplicationContext());
                bannerView.setPlacementIdAndLoad(placementId);
                bannerView.setBannerListener(new BannerListener() {
                    @Override
                    public void onLoaded() {
                        // The popup is created only on the first load; later refreshes reuse it.
                        // It is not shown here, only by show().
                        if (popupWindow == null) {
                            addLayoutListeners();
                            createPopupWindow();
                            hidden = false;
                        }

                        // Each callback runs on a new thread, not the UI thread, and expects
                        // setBannerListener to have been called before events arrive.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onLoaded();
                            }
                        }).start();
                    }

                    @Override
                    public void onClick() {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onClick();
                            }
                        }).start();
                    }

                    @Override
                    public void onError(final String errorMessage) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(errorMessage);
                            }
                        }).start();
                    }
                });
            }
        });

    }

    private void addLayoutListeners() {
        layoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (popupWindow.isShowing() && !hidden) {
                    updatePopupPosition();
                }
            }
        };
        // Root layout changes, such as a rotation or resize, move a showing popup unless it is
        // hidden.
        activity.getWindow().getDecorView().getRootView().addOnLayoutChangeListener(layoutListener);

        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updatePopupPosition();
            }
        };
        // Repositions whenever the banner's own layout changes, for example when a refreshed ad
        // has a different size.
        bannerView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    private void createPopupWindow() {
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // Full screen width, with the height taken from the loaded ad's AdSize; this works because
        // it is called from onLoaded, after renderNative has set adSize.
        popupWindow = new PopupWindow(bannerView, screenWidth, bannerView.getGAdSize().getHeightInPixels(activity.getApplicationContext()));
        popupWindow.getContentView().setSystemUiVisibility(activity.getWindow().getAttributes().flags);
        PopupUtils.configure(popupWindow);
    }


    private void updatePopupPosition() {
        // Does nothing before the popup exists or while it is not showing.
        if (popupWindow != null && popupWindow.isShowing()) {
            View rootView = activity.getWindow().getDecorView().getRootView();
            Point location = computePosition(rootView);
            popupWindow.update(rootView, location.x, location.y, popupWindow.getWidth(), popupWindow.getHeight());
        }
    }

    private void showPopup() {
        View rootView = activity.getWindow().getDecorView().getRootView();
        Point location = computePosition(rootView);
        // showAsDropDown offsets from the anchor's bottom-left corner, which is why
        // computePosition subtracts the root height in absolute mode.
        popupWindow.showAsDropDown(rootView, location.x, location.y);
    }

    private Point computePosition(View rootView) {
        int x, y;

        if (gravity == -1) {
            x = positionX;
            // Converts a y measured from the top into an offset from the root's bottom. Example:
            // root 1920 px, y 100 gives -1820, so the popup's top sits 100 px below the top.
            y = positionY - rootView.getHeight();
        } else {
            // Gravity mode reads the banner's size, which is only set once an ad has rendered.
            x = PopupUtils
                    .computeX(gravity, bannerView.getSize().getWidthInPixels(activity), rootView.getWidth());
            y = PopupUtils.computeY(gravity, bannerView.getSize().getHeightInPixels(activity), rootView.getHeight());
        }

        return new Point(x, y);
    }


    public void destroy() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The banner is destroyed and the popup dismissed before the view is detached and
                // the two layout listeners are removed.
                bannerView.destroy();
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                ViewParent parent = bannerView.getParent();

                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(bannerView);
                }
                activity.getWindow().getDecorView().getRootView().removeOnLayoutChangeListener(layoutListener);
                // API 16 renamed the removal method; older devices need the deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    bannerView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                } else {
                    bannerView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
                }
            }
        });
    }

    public int getBannerHeight() {
        if (bannerView != null) {
            return bannerView.getBannerHeight();
        }
        return 0;
    }

    public int getBannerWidth() {
        if (bannerView != null) {
            return bannerView.getBannerWidth();
        }
        return 0;
    }

    public void hide() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hidden = true;
                // The popup stays attached but is hidden and stops taking touches; show() restores
                // both.
                bannerView.setVisibility(View.GONE);
                if (popupWindow != null) {
                    popupWindow.setTouchable(false);
                    popupWindow.update();
                }
            }
        });
    }

    public void load() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerView.load();
            }
        });
    }

    public void setBannerListener(BannerListener bannerListener) {
        listener = bannerListener;
    }

    public void setPosition(final int x, final int y) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Switches to absolute positioning for good; a later show() keeps these
                // coordinates.
                gravity = -1;
                positionX = x;
                positionY = y;
                updatePopupPosition();
            }
        });
    }

    public void show() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hidden = false;
                bannerView.setVisibility(View.VISIBLE);
                if (popupWindow != null) {
                    popupWindow.setTouchable(true);
                    popupWindow.update();
                    // The first show() after a load is what displays the popup; before any load,
                    // popupWindow is null and show() only makes the view visible.
                    if (!popupWindow.isShowing()) {
                        showPopup();
                    }
                }
            }
        });
    }
}
