/*
 * Robolectric tests for the outlet menu, plus static helpers that the other screen tests import.
 * The helpers collect the shown texts with an id, read a TextView, get the resource behind an
 * ImageView, return a RecyclerView row by adapter position and take the next started intent. texts
 * and row idle the main looper first, so pending layout and posted work run before views are read.
 * The tests check the expandable outlet list, which screens its rows open with which extras, and
 * the user's name after login.
 */
package com.TalraVio.Activities;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.TalraVio.Host;
import com.TalraVio.R;
import com.TalraVio.TestBackend;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OutletMenuActivityTest {

    @Before
    public void setUp() {
        Host.prepare();
        TestBackend.fresh();
    }

    /** Logs alice in through the login screen. */
    /** The texts of the shown views with that id under root, in screen order (after a layout pass). */
    static List<String> texts(View root, int id) {
        // Running the main looper's pending tasks lets RecyclerViews lay out their rows, so
        // freshly bound items are in the tree when it is walked.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Walks the tree depth first, parent before children in child order. It adds the text of each
     * TextView with the id that isShown reports visible. Because isShown also checks ancestors,
     * rows inside hidden parents drop out. A matching view that is not a TextView is skipped.
     */
    private static void collect(View v, int id, List<String> out) {
        if (v.getId() == id && v.isShown() && v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
    }

    /** The resource the image was set from. */
    static int image(View v) {
        // The cast means any view other than an ImageView throws ClassCastException.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so an
        // off-screen row throws NullPointerException here. That is why callers scroll first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static Intent nextStarted() {
        // Each call takes the intent off the application's queue of started activities, so
        // consecutive calls walk through the started intents in order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void menuListsOutletsExpandsOneAndOpensItsPages() {
        OutletMenuActivity menu = Robolectric.buildActivity(OutletMenuActivity.class).setup().get();
        TestBackend.settle();
        RecyclerView list = menu.findViewById(R.id.recycler_view);
        // Before any expansion, only the three outlet names are shown and no sub-outlet names.
        assertEquals(asList("Politics", "Sports", "Music"), texts(list, R.id.list_item_genre_name));
        assertEquals(asList(), texts(list, R.id.list_item_artist_name));

        // Tapping the first outlet expands it. Its two sub-outlets become positions 1 and 2, which
        // pushes Sports to position 3.
        row(list, 0).performClick();
        assertEquals(asList("Elections", "Policy"), texts(list, R.id.list_item_artist_name));
        TextView last = row(list, 2).findViewById(R.id.list_item_artist_name);
        assertEquals(R.drawable.timeline_c, shadowOf(last.getCompoundDrawables()[0]).getCreatedFromResId());

        last.performClick();
        Intent sub = nextStarted();
        assertEquals(SuboutletRecordsActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals(asList("1", "Politics", "12", "Policy"), asList(sub.getStringExtra("KEY_OUTLET_ID"),
                sub.getStringExtra("KEY_OUTLET_NAME"), sub.getStringExtra("KEY_SUBOUTLET_ID"), sub.getStringExtra("KEY_SUBOUTLET_NAME")));

        // Position 3 is Sports because the expansion inserted two rows, so the started intent must
        // carry outlet id 2.
        row(list, 3).findViewById(R.id.list_item_genre_name).performClick();
        Intent outlet = nextStarted();
        assertEquals(OutletDetailsActivity.class.getName(), outlet.getComponent().getClassName());
        assertEquals("2", outlet.getStringExtra("KEY_OUTLET_ID"));
        assertEquals("Sports", outlet.getStringExtra("KEY_OUTLET_NAME"));

        // A second tap on the expanded outlet collapses it, and the sub-outlet names disappear
        // again.
        row(list, 0).performClick();
        assertEquals(asList(), texts(list, R.id.list_item_artist_name));
    }

    @Test
    public void loggedInMenuShowsTheUsersName() {
        // Login comes before the menu is built, so the screen reads the logged-in user on
        // creation.
        AccountScreens.login("alice@example.com", "secret1");
        OutletMenuActivity menu = Robolectric.buildActivity(OutletMenuActivity.class).setup().get();
        TestBackend.settle();
        assertEquals("Alice Archer", text(menu, R.id.tv_username));
    }
}
