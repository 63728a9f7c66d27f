/*
 * Builds a real RecyclerView with 30 fixed-height rows, lays it out by hand and scrolls it step by
 * step to check when an EndlessScrollListener calls onLoadMore and with which item count.
 */
package com.TalraVio.Utilities;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EndlessScrollListenerTest {

    @Test
    public void asksForTheNextPageOnceTheEndIsReached() {
        // The list lives outside any activity, so it is measured and laid out by hand below;
        // without that, scrollBy would have no rows to move.
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        LinearLayoutManager manager = new LinearLayoutManager(list.getContext());
        list.setLayoutManager(manager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                // Each row is exactly 100 px high, so the 1000-px-tall list shows 10 rows at a
                // time and the 30 rows are 3000 px tall in all.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 30;
            }
        });
        // Records the totalItemsCount of each onLoadMore call, so its size counts the calls.
        final List<Integer> pages = new ArrayList<>();
        list.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                pages.add(totalItemsCount);
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1000);

        // Offset 1000 shows rows 10 to 19, still 10 rows short of the end, so no page may be asked
        // for yet.
        list.scrollBy(0, 1000);
        assertEquals(0, pages.size());
        // Offset 2000 shows rows 20 to 29, the last of the 30, which must give exactly one call
        // carrying the count 30.
        list.scrollBy(0, 1000);
        assertEquals(1, pages.size());
        assertEquals(30, (int) pages.get(0));
        // 2000 is already the largest offset (3000 minus 1000), so this scroll must not ask for a
        // second page.
        list.scrollBy(0, 500);
        assertEquals(1, pages.size());
    }
}
