package com.zenmebex.android.widget;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Calls onLoadMore once the last visible item comes within visibleThreshold items of the end. It
 * then waits for the item count to grow before it can fire again.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
        // The minimum amount of items to have below your current scroll position
            // before loading more.
                private int visibleThreshold = 5;
                    // The current offset index of data you have loaded
                        private int currentPage = 0;
                            // The total number of items in the dataset after the last load
                                private int previousTotalItemCount = 0;
                                    // True if we are still waiting for the last set of data to load.
                                        private boolean loading = true;
                                            // Sets the starting page index
                                                private int startingPageIndex = 0;

                                                    RecyclerView.LayoutManager mLayoutManager;

                                                        public EndlessRecyclerViewScrollListener(GridLayoutManager layoutManager) {
            mLayoutManager = layoutManager;
                    // The threshold is scaled to whole rows. For example, 5 with 3 spans becomes
                    // 15 items.
                    visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
        }

        public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
            mLayoutManager = layoutManager;
        }

        public EndlessRecyclerViewScrollListener(StaggeredGridLayoutManager layoutManager) {
            mLayoutManager = layoutManager;
                    visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
        }

        /**
         * Staggered grids report one last position per span, and this returns the largest. An
         * empty array returns 0.
         */
        public int getLastVisibleItem(int[] lastVisibleItemPositions) {
            int maxSize = 0;
                    for (int i = 0; i < lastVisibleItemPositions.length; i++) {
                        if (i == 0) {
                                maxSize = lastVisibleItemPositions[i];
                        }
                                else if (lastVisibleItemPositions[i] > maxSize) {
                                    maxSize = lastVisibleItemPositions[i];
                            }
                    }
                    return maxSize;
        }

        // This happens many times a second during a scroll, so be wary of the code you place here.
        // We are given a few useful parameters to help us work out if we need to load some more data,
        // but first we check if we are waiting for the previous load to finish.
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            // Stays 0 for any other layout manager.
            int lastVisibleItemPosition = 0;
                    int totalItemCount = mLayoutManager.getItemCount();

            if (mLayoutManager instanceof StaggeredGridLayoutManager) {
                // Passing null lets the manager allocate an array sized to its span count.
                int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) mLayoutManager).findLastVisibleItemPositions(null);
                            // get maximum element within the list
                            lastVisibleItemPosition = getLastVisibleItem(lastVisibleItemPositions);
            } else if (mLayoutManager instanceof GridLayoutManager) {
                lastVisibleItemPosition = ((GridLayoutManager) mLayoutManager).findLastVisibleItemPosition();
            } else if (mLayoutManager instanceof LinearLayoutManager) {
                lastVisibleItemPosition = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
            }

            // If the total item count has dropped below the previous one, assume the
                    // list is invalidated and should be reset back to initial state
                    if (totalItemCount < previousTotalItemCount) {
            this.currentPage = this.startingPageIndex;
                    this.previousTotalItemCount = totalItemCount;
                    // Only an emptied list re-arms loading. A shrink to a non-zero count leaves
                    // the loading flag as it was.
                    if (totalItemCount == 0) {
            this.loading = true;
                    }
        }

                                    // If it’s still loading, we check to see if the dataset count has
                                            // changed, if so we conclude it has finished loading and update
                                            // the total item count.
                                            if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
                    previousTotalItemCount = totalItemCount;
        }

                                            // If it isn’t currently loading, we check to see if we have breached
                                                    // the visibleThreshold and need to reload more data.
                                                    // If we do we need to reload some more data.
                                                    if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            // Example: with threshold 5 and 40 items, this fires once position 36 is the last
            // visible. Loading stays true until the count exceeds 40.
            currentPage++;
                    onLoadMore(currentPage, totalItemCount, view);
                    loading = true;
        }
    }

        /**
         * Call when the data is replaced from scratch. The next growth from 0 items then counts as
         * the first page having arrived.
         */
        public void resetState() {
            this.currentPage = this.startingPageIndex;
                    this.previousTotalItemCount = 0;
                    this.loading = true;
        }

        // Defines the process for actually loading more data based on page
        public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
