/*
 * RecyclerView scroll listener that calls the subclass's onLoadMore once the end of the list is
 * reached while scrolling down. canLoadMore works as a one-shot gate: it is cleared just before
 * the callback and nothing here sets it back. The owner must set it to true again after the next
 * page arrives, or no further callback fires.
 */
package com.TalraVio.Utilities;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private int visibleThreshold = 10;

    private int currentPage = 0;
    private int previousTotal = 0;
    private boolean more = true;
    private int startingPageIndex = 0;
    int totalItemCount, visibleItemCount, firstVisibleItem;
    public boolean canLoadMore = true;

    LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        // Only positive dy (a downward scroll) is checked, so upward scrolls and scroll callbacks
        // with dy 0 never start a load.
        if (dy > 0) //check for scroll down
        {
            visibleItemCount = layoutManager.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

            if (canLoadMore) {
                // For example, with 20 items, first visible position 12 and 8 attached children,
                // 12 + 8 = 20 >= 20, so a load fires. getChildCount also counts partly visible
                // children.
                if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                    canLoadMore = false;
                    Log.v("...", "Last Item Wow !");
                    onLoadMore(currentPage, totalItemCount, recyclerView);

                }

            }
        }
    }

}
