/*
 * Checks the favourites screen against favourites set directly through the API: one newsfeed item
 * and one media item are listed, a row opens its details, and the star removes a favourite. The
 * last part blocks the media first, so the server refuses the removal and the row must stay with
 * its star unchanged.
 */
package com.TalraVio.Activities;

import static com.TalraVio.Activities.MyUploadsActivityTest.api;
import static com.TalraVio.Activities.AccountScreens.login;
import static com.TalraVio.Activities.OutletMenuActivityTest.image;
import static com.TalraVio.Activities.OutletMenuActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.TalraVio.Host;
import com.TalraVio.R;
import com.TalraVio.TestBackend;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFavoriteActivityTest {

    @Before
    public void setUp() {
        Host.prepare();
        TestBackend.fresh();
    }

    @Test
    public void favouritesAreListedOpenTheirMediaAndTheStarRemovesOne() throws Exception {
        login("alice@example.com", "secret1");
        // Favourites are made with raw posts as the logged-in user, one through each endpoint,
        // before the screen loads.
        api("fav_unfav", "media_id", "4");
        api("newsfeed_fav_unfav", "media_id", "2");
        MyFavoriteActivity a = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
        TestBackend.settle();
        RecyclerView list = a.findViewById(R.id.rv_favorite);
        assertEquals(2, list.getAdapter().getItemCount());
        // The newsfeed favourite is the first row of the list.
        View news = list.getChildAt(0);
        assertEquals("Weekend round-up", ((TextView) news.findViewById(R.id.tv_title)).getText().toString());

        news.findViewById(R.id.iv_recentlyuploaded_thumb).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaDetailsActivity.class.getName(), open.getComponent().getClassName());
        // A newsfeed row opens the details with the newsfeed flag set, so the id is read as a
        // newsfeed item.
        assertTrue(open.getBooleanExtra("KEY_IS_FROM_NEWSFEEDS", false));

        news.findViewById(R.id.iv_fav).performClick();
        TestBackend.settle();
        assertEquals(1, list.getAdapter().getItemCount());
        // The server's own list confirms the removal, not just the adapter's count.
        JSONArray left = api("my_favourite").getJSONArray("details");
        assertEquals(1, left.length());
        assertEquals("Derby day: the late winner", left.getJSONObject(0).getString("title"));

        api("block", "block_type", "media", "media_id", "4"); // no longer available: the server refuses
        row(list, 0).findViewById(R.id.iv_fav).performClick();
        TestBackend.settle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Derby day: the late winner", ((TextView) row(list, 0).findViewById(R.id.tv_title)).getText().toString());
        // The star stays yellow because the refused request left the favourite in place.
        assertEquals(R.drawable.ic_rate_yellow, image(row(list, 0).findViewById(R.id.iv_fav)));
    }
}
