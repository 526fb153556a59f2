/*
 * Inflates ArcView through LayoutInflater with an ArcColor attribute and checks that the view's
 * paint takes that colour.
 */
package com.prilatra.interstitial;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.prilatra.common.tough.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The arc view: declared in a layout, it draws in the colour its attributes give. */
@RunWith(RobolectricTestRunner.class)
public class ArcViewTest {
    @Test
    public void inflatesFromLayoutAttributes() throws Exception {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.ArcColor, "#ff336699").build();
        ArcView view = (ArcView) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .createView(ArcView.class.getName(), null, attrs);
        // The attribute string "#ff336699" parses to the ARGB int 0xff336699, which the paint must
        // hold right after construction.
        assertEquals(0xff336699, view.paint.getColor());
    }
}
