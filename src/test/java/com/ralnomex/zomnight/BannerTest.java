/*
 * Checks the banner's show, hide and show-again cycle through MainActivity's showBanner and
 * hideBanner, called by name as the game's scripts would call them.
 */
package com.ralnomex.zomnight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zalvovan.mobile.banner.ZalvovanBanner;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    @Test
    public void bannerShowsHidesAndShowsAgain() throws Exception {
        MainActivity activity = UnityHost.start().get();
        ViewGroup content = activity.findViewById(android.R.id.content);

        UnityHost.call(activity, "showBanner");
        // showBanner adds its layout as the content view's last child, with the ZalvovanBanner
        // inside it.
        ViewGroup layout = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertTrue(layout.getChildAt(0) instanceof ZalvovanBanner);
        assertEquals(View.VISIBLE, layout.getVisibility());

        UnityHost.call(activity, "hideBanner");
        // Hiding only makes the layout invisible; it stays attached as the last child.
        assertEquals(View.INVISIBLE, layout.getVisibility());
        assertEquals(layout, content.getChildAt(content.getChildCount() - 1));

        UnityHost.call(activity, "showBanner");
        assertEquals(View.VISIBLE, layout.getVisibility());
        // Showing again reuses the same layout instead of adding another, so both counts stay at
        // one.
        assertEquals(1, content.getChildCount());
        assertEquals(1, layout.getChildCount());
    }
}
