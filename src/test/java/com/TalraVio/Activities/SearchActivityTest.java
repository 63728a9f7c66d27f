/*
 * Robolectric tests for the search screen. They type a keyword, fire the keyboard's search action
 * and read the titles in the results list. The tests cover a match, no match with the empty view,
 * a blank keyword refused with a snackbar, and, for a logged-in user, opening a news-feed result
 * and keeping its star.
 */
package com.TalraVio.Activities;

import static com.TalraVio.Activities.OutletMenuActivityTest.image;
import static com.TalraVio.Activities.AccountScreens.login;
import static com.TalraVio.Activities.OutletMenuActivityTest.nextStarted;
import static com.TalraVio.Activities.OutletMenuActivityTest.row;
import static com.TalraVio.Activities.OutletMenuActivityTest.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import com.TalraVio.Host;
import com.TalraVio.R;
import com.TalraVio.TestBackend;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Each test assigns this before calling search, which reads it.
     */
    private SearchActivity screen;

    @Before
    public void setUp() {
        Host.prepare();
        TestBackend.fresh();
    }

    /** Types the keyword, presses the keyboard's search action and returns the result titles. */
    private List<String> search(String keyword) {
        EditText input = screen.findViewById(R.id.et_search_keyword);
        input.setText(keyword);
        // Calls the editor action listener the way the keyboard's search key would, with
        // IME_ACTION_SEARCH.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestBackend.settle();
        // texts idles the main looper, so the results list has laid out its rows before their
        // titles are read.
        return texts(screen.findViewById(R.id.rv_search_items), R.id.tv_title);
    }

    @Test
    public void searchFindsAWordOfATitleAndShowsTheEmptyViewForNone() {
        screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The keyword is capitalised while the title is not, so a match here means the search
        // ignores case.
        assertEquals(asList("Acoustic set at the harbour"), search("Harbour"));
        assertEquals(View.GONE, screen.findViewById(R.id.iv_empty_view).getVisibility());

        assertEquals(asList(), search("zeppelin"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_empty_view).getVisibility());

        EditText input = screen.findViewById(R.id.et_search_keyword);
        // Two spaces count as no keyword, and the snackbar is read without settling the backend.
        input.setText("  ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The snackbar is searched from the decor view because it is not inside the results list.
        assertEquals(asList(screen.getString(R.string.validation_enter_keyword)),
                texts(screen.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));
    }

    @Test
    public void aNewsFeedResultOpensAsNewsAndItsStarIsStored() {
        login("alice@example.com", "secret1");
        screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(asList("Weekend round-up"), search("weekend"));
        RecyclerView list = screen.findViewById(R.id.rv_search_items);
        row(list, 0).findViewById(R.id.iv_recentlyuploaded_thumb).performClick();
        assertTrue(nextStarted().getBooleanExtra("KEY_IS_FROM_NEWSFEEDS", false));

        row(list, 0).findViewById(R.id.iv_fav).performClick();
        TestBackend.settle();
        // Searching again rebuilds the results, so the yellow star shows the favourite was stored
        // and not only redrawn.
        search("weekend");
        assertEquals(R.drawable.ic_rate_yellow, image(row(screen.findViewById(R.id.rv_search_items), 0).findViewById(R.id.iv_fav)));
    }
}
