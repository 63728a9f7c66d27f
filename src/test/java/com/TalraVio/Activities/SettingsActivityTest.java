/*
 * Robolectric test of the guest settings screen. It taps sign-in, contact-us and about-us in turn
 * and checks each intent taken through AccountScreens.next. The about-us intent then builds the
 * web page screen, whose toolbar title and loaded URL must match what the intent carried.
 */
package com.TalraVio.Activities;

import static com.TalraVio.Activities.AccountScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import com.TalraVio.Host;
import com.TalraVio.R;
import com.TalraVio.TestBackend;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void setUp() {
        Host.prepare();
        TestBackend.fresh();
    }

    @Test
    public void aGuestSignsInContactsUsAndReadsTheInfoPages() {
        SettingsActivity a = open(SettingsActivity.class);
        a.findViewById(R.id.tvSignIn).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        a.findViewById(R.id.layout_contact_us).performClick();
        assertEquals(ContactUsActivity.class.getName(), next().getComponent().getClassName());
        a.findViewById(R.id.layout_about_us).performClick();
        // The intent is kept so its KEY_WEBVIEW_URL extra can be compared with the URL the WebView
        // loaded.
        Intent page = next();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("About Us", text(web, R.id.title_toolbar));
        // Robolectric's WebView shadow records the last URL passed to it for loading.
        assertEquals(page.getStringExtra("KEY_WEBVIEW_URL"), shadowOf((WebView) web.findViewById(R.id.wv_page_content)).getLastLoadedUrl());
    }
}
