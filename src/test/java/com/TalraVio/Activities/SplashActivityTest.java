/*
 * Robolectric tests of the splash screen's two-second delay and of the screen it opens next. On a
 * first start it opens the introduction, and once the SHOW_INTRO preference is false it opens the
 * home screen.
 */
package com.TalraVio.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.TalraVio.Host;
import com.TalraVio.Utilities.App;
import com.TalraVio.Utilities.AppPreferences;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** The screen the splash opens once its 2 s are over. */
    private static String afterSplash() {
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling 1900 ms, just short of 2 s, shows nothing is started early; the next 100 ms
        // reaches the delay, so the splash must then be finishing and have started its next
        // screen.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(a).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstStartShowsIntroductionLaterOnesHome() {
        Host.prepare();
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertEquals(IntroductionActivity.class.getName(), afterSplash());
        // With SHOW_INTRO set to false, the same splash flow must lead to MainActivity instead.
        AppPreferences.putBoolean(RuntimeEnvironment.getApplication(), "SHOW_INTRO", false);
        assertEquals(MainActivity.class.getName(), afterSplash());
    }
}
