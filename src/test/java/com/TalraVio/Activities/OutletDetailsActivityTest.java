/*
 * Robolectric tests for the outlet details screen. Each test starts with Host.prepare and
 * TestBackend.fresh, opens the screen through open with an outlet id and name, and lets the
 * backend settle before asserting. The tests check the header and first record, the three pager
 * tabs and their lists, and the intents started for a sub-outlet and for the view-more row. They
 * also cover paging of the recently-uploaded tab, the placeholder for a record without a
 * thumbnail, and the favourite star for a guest and for a logged-in user. View lookup and intent
 * capture come from helpers in OutletMenuActivityTest.
 */
package com.TalraVio.Activities;

import static com.TalraVio.Activities.MainActivityTest.reboundThumb;
import static com.TalraVio.Activities.OutletMenuActivityTest.image;
import static com.TalraVio.Activities.AccountScreens.login;
import static com.TalraVio.Activities.OutletMenuActivityTest.nextStarted;
import static com.TalraVio.Activities.OutletMenuActivityTest.row;
import static com.TalraVio.Activities.OutletMenuActivityTest.text;
import static com.TalraVio.Activities.OutletMenuActivityTest.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import com.TalraVio.Host;
import com.TalraVio.R;
import com.TalraVio.TestBackend;
import com.TalraVio.network.RequestManager;
import com.TalraVio.adapters.TopTrendingMoreAdapter;
import com.TalraVio.model.CommentDetail;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OutletDetailsActivityTest {

    /**
     * Runs before every test, so each test starts from the same host preparation and backend
     * state.
     */
    @Before
    public void setUp() {
        Host.prepare();
        TestBackend.fresh();
    }

    /**
     * Builds the screen with an intent that carries the outlet id and name extras. setup drives it
     * through create, start and resume, and TestBackend.settle runs before returning, so callers
     * read views only after that call.
     */
    static OutletDetailsActivity open(String id, String name) {
        Intent intent = new Intent().putExtra("KEY_OUTLET_ID", id).putExtra("KEY_OUTLET_NAME", name);
        OutletDetailsActivity page = Robolectric.buildActivity(OutletDetailsActivity.class, intent).setup().get();
        TestBackend.settle();
        return page;
    }

    @Test
    public void outletPageFillsHeaderAndTabsAndLoadsPageTwo() {
        OutletDetailsActivity page = open("1", "Politics");
        assertEquals(asList("Politics", "Town hall debate highlights", "03:12", "340"), asList(text(page, R.id.title_tv),
                text(page, R.id.tv_title), text(page, R.id.tv_duration), text(page, R.id.tv_no_of_views)));
        // The sub-outlet tapped here is the one shown in the header, so the intent must carry the
        // outlet's own id and name plus sub-outlet 11, Elections.
        page.findViewById(R.id.tv_suboutlet_name).performClick();
        Intent sub = nextStarted();
        assertEquals(asList("1", "Politics", "11", "Elections"), asList(sub.getStringExtra("KEY_OUTLET_ID"),
                sub.getStringExtra("KEY_OUTLET_NAME"), sub.getStringExtra("KEY_SUBOUTLET_ID"), sub.getStringExtra("KEY_SUBOUTLET_NAME")));
        ViewPager pager = page.findViewById(R.id.viewpager);
        assertEquals(asList("Election night live"), texts(page.findViewById(R.id.rv_newsfeeds), R.id.tv_title));
        // Index 1 is the top-trending tab, and its list is looked up only after the switch.
        pager.setCurrentItem(1);
        RecyclerView all = page.findViewById(R.id.rv_toptrending);
        assertEquals("Town hall debate highlights", texts(all, R.id.tv_title).get(0));
        // Scrolling far past the end makes the list lay out its later rows. Without this, row
        // would get no view holder for position 10, which carries the view-more control.
        all.scrollBy(0, 100000);
        row(all, 10).findViewById(R.id.tv_view_more).performClick();
        Intent more = nextStarted();
        assertEquals(asList(AllSuboutletActivity.class.getName(), "1"), asList(more.getComponent().getClassName(), more.getStringExtra("KEY_OUTLET_ID")));

        pager.setCurrentItem(2);
        RecyclerView recent = page.findViewById(R.id.rv_recentlyuploaded);
        assertEquals("Housing policy Q&A", texts(recent, R.id.tv_title).get(0));
        assertEquals(11, recent.getAdapter().getItemCount());
        // the sub-outlet page, opened on top and left again, registers the same actions
        Robolectric.buildActivity(SuboutletRecordsActivity.class, sub).setup().get().onBackPressed();
        TestBackend.settle();
        // Scrolling to the end asks for the next page, and the second settle lets that response
        // arrive. The count going from 11 to 13 shows the screen still gets responses after the
        // sub-outlet screen was opened and left.
        recent.scrollBy(0, 100000);
        TestBackend.settle();
        assertEquals(13, recent.getAdapter().getItemCount());
    }

    @Test
    public void aTrendingRowBoundAgainToARecordWithoutThumbnailShowsThePlaceholder() throws Exception {
        OutletDetailsActivity page = open("1", "Politics");
        ((ViewPager) page.findViewById(R.id.viewpager)).setCurrentItem(1);
        ArrayList<CommentDetail> items = new ArrayList<>();
        // reboundThumb from MainActivityTest is given the trending list, a new adapter over the
        // empty items list, that list and the thumbnail view id. The test expects the placeholder
        // resource back.
        assertEquals(R.drawable.img_placeholder, reboundThumb(page.findViewById(R.id.rv_toptrending),
                new TopTrendingMoreAdapter(null, page, items, null, null, null, 0), items, R.id.iv_toptrending_thumb));
    }

    @Test
    public void starNeedsALoginAndAToggledFavouriteShowsInTheOtherTabs() {
        OutletDetailsActivity page = open("1", "Politics");
        // As a guest, tapping the star must show a dialog that contains the cross view.
        page.findViewById(R.id.iv_fav_unfav).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing() && popup.findViewById(R.id.cross) != null);

        login("alice@example.com", "secret1");
        // The screen is rebuilt after login so that it starts with the logged-in state.
        page = open("1", "Politics");
        page.findViewById(R.id.iv_fav_unfav).performClick();
        TestBackend.settle();
        assertEquals(R.drawable.ic_rate_yellow, image(page.findViewById(R.id.iv_fav_unfav)));
        page.onResponse(RequestManager.ApiAction.FAV_UNFAV, "<html>502 Bad Gateway</html>"); // ignored
        // A JSON error is fed straight to onResponse after the star turned yellow. The following
        // checks show that neither this error nor the HTML body above reverts the star shown in
        // the trending tab.
        page.onResponse(RequestManager.ApiAction.FAV_UNFAV, "{\"error\":\"Server error\"}");
        ViewPager pager = page.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        RecyclerView all = page.findViewById(R.id.rv_toptrending);
        assertEquals(R.drawable.ic_rate_yellow, image(row(all, 0).findViewById(R.id.iv_fav)));

        // A new instance still showing the yellow star shows the favourite was kept by the
        // backend, not just drawn on the first screen.
        page = open("1", "Politics");
        assertEquals(R.drawable.ic_rate_yellow, image(page.findViewById(R.id.iv_fav_unfav)));
    }
}
