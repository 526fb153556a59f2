/*
 * A RelativeLayout holding one centred, non-clickable, indeterminate ProgressBar. Its diameter is
 * given in dp or as a layout constant, show and hide toggle its visibility, and setColor tints the
 * spinner.
 */
package unnamed;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.applovin.sdk.AppLovinSdkUtils;

public class LoadingSpinnerView extends RelativeLayout
{
  public final ProgressBar progressBar;

  /**
   * Creates loading spinner view.
   *
   * @param style    Android style for progress bar.
   * @param diameter Diameter of progress bar in DP or size constant (MATCH_PARENT, WRAP_CONTENT)
   */
  public LoadingSpinnerView(Activity activity, int diameter, int style)
  {
    super(activity);
    setClickable(false);

    progressBar = new ProgressBar(activity, null, style);
    progressBar.setIndeterminate(true);
    progressBar.setClickable(false);

    RelativeLayout.LayoutParams params;

    // The MATCH_PARENT and WRAP_CONTENT constants are passed through unconverted. Any other value
    // is treated as dp and turned into pixels, so 48 becomes 48 dp in pixels for this screen.
    if((diameter == FrameLayout.LayoutParams.MATCH_PARENT) || (diameter == FrameLayout.LayoutParams.WRAP_CONTENT))
    {
      params = new RelativeLayout.LayoutParams(diameter, diameter);
    }
    else
    {
      int px = AppLovinSdkUtils.dpToPx(activity, diameter);
      params = new RelativeLayout.LayoutParams(px, px);
    }

    // Centring keeps the spinner in the middle whatever size the parent layout gives this view.
    params.addRule(CENTER_IN_PARENT);

    progressBar.setLayoutParams(params);

    addView(progressBar);
  }

  public void show()
  {
    setVisibility(View.VISIBLE);
  }

  public void hide()
  {
    // GONE also frees the view's layout space, unlike INVISIBLE.
    setVisibility(View.GONE);
  }

  public void setColor(int color)
  {
    // SRC_IN recolours the drawable's pixels with the given colour while keeping its shape.
    progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
  }
}
