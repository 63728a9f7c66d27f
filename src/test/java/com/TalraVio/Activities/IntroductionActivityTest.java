/*
 * Tests of the four-page introduction pager: the arrow advances one page per tap and, on the last
 * page, opens home, while the skip label is hidden on the last page and opens home from the
 * others. Both ways out must store SHOW_INTRO as false, start MainActivity and finish the
 * introduction.
 */
package com.TalraVio.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import com.TalraVio.Host;
import com.TalraVio.R;
import com.TalraVio.Utilities.AppPreferences;
import com.viewpagerindicator.CirclePageIndicator;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class IntroductionActivityTest {

    private IntroductionActivity a;
    private ViewPager pager;

    @Before
    public void setUp() {
        Host.prepare();
        a = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        pager = a.findViewById(R.id.viewPager);
    }

    private void assertFinishedToHome() {
        // The default of true makes a missing key fail, so only an explicitly stored false passes.
        assertFalse(AppPreferences.getBooleanWithDefault(a, "SHOW_INTRO", true));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void arrowTurnsThePagesThenOpensHome() {
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(((CirclePageIndicator) a.findViewById(R.id.circle_indicator)).isShown());
        // Three taps move through pages 1 to 3; idling the main looper lets each page change take
        // effect before the pager is read.
        for (int page = 1; page <= 3; page++) {
            a.findViewById(R.id.arrow_img).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(page, pager.getCurrentItem());
        }
        // No screen is started before the last page is reached.
        assertNull(shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.arrow_img).performClick();
        assertFinishedToHome();
    }

    @Test
    public void skipIsHiddenOnTheLastPageAndOpensHome() {
        View skip = a.findViewById(R.id.skip_tv);
        // Index 3 is the last of the four pages.
        pager.setCurrentItem(3);
        assertEquals(View.GONE, skip.getVisibility());
        pager.setCurrentItem(0);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        assertFinishedToHome();
    }
}
