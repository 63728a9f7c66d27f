/*
 * Robolectric tests of the suboutlet screen, whose pager holds a recently uploaded tab and a
 * content tab, each a paged list loaded from the test backend. Each test builds the screen with
 * outlet and suboutlet extras, then calls TestBackend.settle so requests finish before views are
 * read. Scrolling far down asks for the next page. Helpers from other activity tests take the
 * network away, force timeouts, fail a page and rebind thumbnails. The last test checks that the
 * content tab leaves no request listener registered once the screen is destroyed.
 */
package com.TalraVio.Activities;

import static com.TalraVio.Activities.AllSuboutletActivityTest.timesOut;
import static com.TalraVio.Activities.OutletMenuActivityTest.text;
import static com.TalraVio.Activities.OutletMenuActivityTest.texts;
import static com.TalraVio.Activities.MainActivityTest.rowsAfterAFailedPage;
import static com.TalraVio.Activities.MainActivityTest.network;
import static com.TalraVio.Activities.MainActivityTest.reboundThumb;
import static com.TalraVio.Activities.MainActivityTest.registered;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import com.TalraVio.Host;
import com.TalraVio.R;
import com.TalraVio.TestBackend;
import com.TalraVio.fragments.SuboutletRecordsFragment;
import com.TalraVio.network.RequestManager;
import com.TalraVio.adapters.TopTrendingAdapter;
import com.TalraVio.fragments.TopTrendingFragment;
import com.TalraVio.model.CommentDetail;
import com.TalraVio.network.RequestManager.ApiAction;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SuboutletRecordsActivityTest {

    @Before
    public void setUp() {
        Host.prepare();
        // The backend is reset before each test, so the row counts and titles below start from the
        // same data every time.
        TestBackend.fresh();
    }

    @Test
    public void suboutletPageFillsBothTabsAndEachPagesOn() {
        Intent intent = new Intent().putExtra("KEY_OUTLET_ID", "1").putExtra("KEY_OUTLET_NAME", "Politics")
                .putExtra("KEY_SUBOUTLET_ID", "11").putExtra("KEY_SUBOUTLET_NAME", "Elections");
        SuboutletRecordsActivity page = Robolectric.buildActivity(SuboutletRecordsActivity.class, intent).setup().get();
        TestBackend.settle();
        // The toolbar shows the suboutlet name and the header the outlet name, both taken from the
        // intent extras.
        assertEquals(asList("Elections", "Politics"), asList(text(page, R.id.title_toolbar), text(page, R.id.tv_outlet_name)));

        RecyclerView recent = page.findViewById(R.id.rv_recentlyuploaded);
        assertEquals("Polling station walkthrough", texts(recent, R.id.tv_title).get(0));
        assertEquals(11, recent.getAdapter().getItemCount());
        // Scrolling far past the end asks for the next page; the count staying at 11 shows that
        // page adds no rows, and the last title is still Candidate profiles.
        recent.scrollBy(0, 100000);
        TestBackend.settle();
        assertEquals(11, recent.getAdapter().getItemCount());
        assertEquals("Candidate profiles", texts(recent, R.id.tv_title).get(texts(recent, R.id.tv_title).size() - 1));

        ((ViewPager) page.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The content tab's list is only looked up after switching the pager to its second page.
        RecyclerView content = page.findViewById(R.id.rv_toptrending);
        assertEquals("Town hall debate highlights", texts(content, R.id.tv_title).get(0));
        assertEquals(11, content.getAdapter().getItemCount());
        content.scrollBy(0, 100000);
        TestBackend.settle();
        assertEquals("Election law basics", texts(content, R.id.tv_title).get(texts(content, R.id.tv_title).size() - 1));
    }

    @Test
    public void aRecentPageNotSentOrFailedIsAskedForAgain() {
        Intent intent = new Intent().putExtra("KEY_OUTLET_ID", "1").putExtra("KEY_SUBOUTLET_ID", "11");
        SuboutletRecordsActivity page = Robolectric.buildActivity(SuboutletRecordsActivity.class, intent).setup().get();
        TestBackend.settle();
        SuboutletRecordsFragment recent = (SuboutletRecordsFragment) page.getSupportFragmentManager().getFragments().get(0);
        // network(null) takes the network away and hands back the state it replaced, so it can be
        // restored after one refresh made while offline.
        NetworkInfo up = network(null);
        recent.onRefresh();
        network(up);
        // A second refresh is then made to run into a timeout of the RECENTLY_UPLOADED_PAGINATION
        // request.
        timesOut(recent, RequestManager.ApiAction.RECENTLY_UPLOADED_PAGINATION, recent::onRefresh);
        // After one refresh made offline and one that timed out, a third refresh must still load
        // the full list of 11 rows ending with Candidate profiles.
        recent.onRefresh();
        TestBackend.settle();
        RecyclerView list = page.findViewById(R.id.rv_recentlyuploaded);
        list.scrollBy(0, 100000);
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("Candidate profiles", texts(list, R.id.tv_title).get(texts(list, R.id.tv_title).size() - 1));
    }

    /**
     * Builds the Elections screen under Politics, settles, moves the pager to the content tab and
     * settles again, so that tab's first page has loaded before the controller is returned.
     */
    private static ActivityController<SuboutletRecordsActivity> elections() {
        Intent intent = new Intent().putExtra("KEY_OUTLET_ID", "1").putExtra("KEY_OUTLET_NAME", "Politics")
                .putExtra("KEY_SUBOUTLET_ID", "11").putExtra("KEY_SUBOUTLET_NAME", "Elections");
        ActivityController<SuboutletRecordsActivity> page = Robolectric.buildActivity(SuboutletRecordsActivity.class, intent).setup();
        TestBackend.settle();
        ((ViewPager) page.get().findViewById(R.id.viewpager)).setCurrentItem(1);
        TestBackend.settle();
        return page;
    }

    @Test
    public void aPageOfAllContentNotLoadedIsAskedForAgainFromTheFooter() throws Exception {
        RecyclerView content = elections().get().findViewById(R.id.rv_toptrending);
        assertEquals(11, rowsAfterAFailedPage(content)); // page 1's one item, not the empty page 2
    }

    @Test
    public void contentTabIgnoresAResultForNoOpenedRowDropsAnOldThumbnailAndKeepsNoListenerWhenLeft() throws Exception {
        ActivityController<SuboutletRecordsActivity> page = elections();
        Fragment tab = null;
        for (Fragment f : page.get().getSupportFragmentManager().getFragments())
            if (f instanceof TopTrendingFragment) tab = f;
        // Request code 9 with a media result matches no row the tab opened, and the tab must take
        // it without changing anything the later checks see.
        tab.onActivityResult(9, Activity.RESULT_OK, new Intent().putExtra("KEY_MEDIA", new CommentDetail()));
        ArrayList<CommentDetail> items = new ArrayList<>();
        // A new adapter over an empty list, bound into the list's existing holders, must show the
        // placeholder and not a thumbnail left from an earlier row.
        assertEquals(R.drawable.img_placeholder, reboundThumb(page.get().findViewById(R.id.rv_toptrending),
                new TopTrendingAdapter(tab, page.get(), items, null, null, null), items, R.id.iv_toptrending_thumb));
        // After the full pause, stop and destroy sequence, the tab must no longer be among the
        // listeners for either request action.
        page.pause().stop().destroy();
        assertFalse(registered(ApiAction.ALL_SUBOUTLET_PAGINATION).contains(tab));
        assertFalse(registered(ApiAction.FAV_UNFAV).contains(tab));
    }
}
