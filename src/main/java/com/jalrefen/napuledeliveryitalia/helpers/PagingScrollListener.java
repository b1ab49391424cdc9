package com.jalrefen.napuledeliveryitalia.helpers;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Paging through start_limit (the number of rows already shown): once the last row is visible, a
 * null progress row is added and loadNextPage runs. The fragment keeps isLoading / isLastPage up to
 * date and removes the progress row when a page is answered.
 */
public abstract class PagingScrollListener extends RecyclerView.OnScrollListener {
    public boolean isLoading, isLastPage;
    private final List<?> mList;
    private final RecyclerView.Adapter<?> mAdapter;
    private final LinearLayoutManager mLayoutManager;

    public PagingScrollListener(List<?> list, RecyclerView.Adapter<?> adapter, LinearLayoutManager layoutManager) {
        mList = list;
        mAdapter = adapter;
        mLayoutManager = layoutManager;
    }

    public abstract void loadNextPage();

    @Override
    public void onScrolled(@NonNull final RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (!isLoading && !isLastPage && mList.size() > 0
                && mLayoutManager.findLastVisibleItemPosition() >= mList.size() - 1) {
            isLoading = true;
            // Posted: the list may not change inside a scroll callback. The progress row
            // shows while the next page loads.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mList.add(null);
                    mAdapter.notifyItemInserted(mList.size() - 1);
                    loadNextPage();
                }
            });
        }
    }

    public void removeProgressRow() {
        if (mList.size() > 0 && mList.get(mList.size() - 1) == null) {
            mList.remove(mList.size() - 1);
            mAdapter.notifyItemRemoved(mList.size());
        }
    }

    public int startLimit() {
        return mList.contains(null) ? mList.size() - 1 : mList.size();
    }
}
