/*
 * Drives AllSuboutletActivity against the test backend: each test opens the screen for outlet "1",
 * waits for the replies with TestBackend.settle, and checks the rows, the intent a row starts,
 * paging and the star button. setUp prepares the host and resets the backend before every test, so
 * each test starts from the same data and from being logged out. timesOut is a package-visible
 * static helper. It detaches a screen from RequestManager while a request goes out, so the reply
 * reaches no one, then reattaches the screen and hands it a TimeoutError as a failed request
 * would.
 */
package com.TalraVio.Activities;

import static com.TalraVio.Activities.OutletMenuActivityTest.image;
import static com.TalraVio.Activities.AccountScreens.login;
import static com.TalraVio.Activities.OutletMenuActivityTest.nextStarted;
import static com.TalraVio.Activities.OutletMenuActivityTest.row;
import static com.TalraVio.Activities.OutletMenuActivityTest.texts;
import static java.util.Arrays.asList;
import static com.TalraVio.Activities.MainActivityTest.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import com.TalraVio.Host;
import com.TalraVio.R;
import com.TalraVio.TestBackend;
import com.TalraVio.network.RequestManager;
import com.TalraVio.network.ResponseListener;
import com.android.volley.TimeoutError;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AllSuboutletActivityTest {

    @Before
    public void setUp() {
        // Runs before every test, so a star or login stored by an earlier test cannot change what
        // these rows show.
        Host.prepare();
        TestBackend.fresh();
    }

    private static RecyclerView open() {
        // The screen reads its outlet from this extra; the titles and counts asserted below are
        // those of outlet "1".
        Intent intent = new Intent().putExtra("KEY_OUTLET_ID", "1");
        AllSuboutletActivity screen = Robolectric.buildActivity(AllSuboutletActivity.class, intent).setup().get();
        // The first page is requested while the screen is set up; settle lets its reply arrive and
        // be bound before the list is read.
        TestBackend.settle();
        return screen.findViewById(R.id.rv_all_suboutlets);
    }

    @Test
    public void allSuboutletMediaOpensARowsSuboutletAndPagesOn() {
        RecyclerView list = open();
        assertEquals(asList("Town hall debate highlights", "Housing policy Q&A"), texts(list, R.id.tv_title).subList(0, 2));
        // The click goes to the suboutlet name inside the row, which starts
        // SuboutletRecordsActivity; nextStarted takes that intent off the application's queue.
        row(list, 0).findViewById(R.id.tv_suboutlet_name).performClick();
        Intent sub = nextStarted();
        assertEquals(SuboutletRecordsActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals(asList("1", "Politics", "11", "Elections"), asList(sub.getStringExtra("KEY_OUTLET_ID"),
                sub.getStringExtra("KEY_OUTLET_NAME"), sub.getStringExtra("KEY_SUBOUTLET_ID"), sub.getStringExtra("KEY_SUBOUTLET_NAME")));

        // The first page shows 11 rows; scrolling far past the end makes the screen ask for the
        // next page, and after settle the list holds 13.
        assertEquals(11, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        TestBackend.settle();
        assertEquals(13, list.getAdapter().getItemCount());
    }

    /** What send sends gets no reply (it is lost on its way); the screen is told the request timed out. */
    static void timesOut(ResponseListener screen, RequestManager.ApiAction action, Runnable send) {
        RequestManager requests = RequestManager.getInstance(RuntimeEnvironment.getApplication());
        // While the screen is unregistered for this action, the reply to what send sends finds no
        // listener and is dropped.
        requests.unregisterListener(action, screen);
        send.run();
        TestBackend.settle();
        // Registering again before onError keeps every later request of the test delivered as
        // usual.
        requests.registerListener(action, screen);
        screen.onError(action, new TimeoutError());
    }

    @Test
    public void aPageNotSentOrFailedIsAskedForAgainAndABadStarReplyIsIgnored() {
        Intent intent = new Intent().putExtra("KEY_OUTLET_ID", "1");
        AllSuboutletActivity screen = Robolectric.buildActivity(AllSuboutletActivity.class, intent).setup().get();
        TestBackend.settle();
        // network(null) takes the connection away and returns the one before, so this refresh is
        // attempted offline and network(up) then brings the connection back.
        NetworkInfo up = network(null);
        screen.onRefresh();
        network(up);
        timesOut(screen, RequestManager.ApiAction.OUTLET_RECORDS, screen::onRefresh);
        // After an offline refresh and a timed-out one, a third refresh must still load the page,
        // as the row count then shows.
        screen.onRefresh();
        TestBackend.settle();
        assertEquals(13, ((RecyclerView) screen.findViewById(R.id.rv_all_suboutlets)).getAdapter().getItemCount());
        // A FAV_UNFAV reply that holds only an error must be handled without throwing; the test
        // fails if it throws.
        screen.onResponse(RequestManager.ApiAction.FAV_UNFAV, "{\"error\":\"Server error\"}");
    }

    @Test
    public void starNeedsALoginAndIsStored() {
        // Logged out, the star of row 1 opens a dialog instead of sending anything.
        row(open(), 1).findViewById(R.id.iv_fav).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        login("alice@example.com", "secret1");
        RecyclerView list = open();
        row(list, 1).findViewById(R.id.iv_fav).performClick();
        TestBackend.settle();
        // The star is read from a newly opened screen, so its yellow icon reflects what the
        // backend stored.
        assertEquals(R.drawable.ic_rate_yellow, image(row(open(), 1).findViewById(R.id.iv_fav)));
    }
}
