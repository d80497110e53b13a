/*
 * Base RecyclerView adapter that places a list of items between an optional header, shown filling
 * the list only while there are no items, and a loading footer, shown after the items unless
 * hidden. Subclasses create and bind the item rows, while the wrapper maps positions to the two
 * reserved view types Integer.MAX_VALUE and Integer.MAX_VALUE - 1. A scroll listener added on
 * attach fires the load-more listener when the footer becomes the last visible row, then stays
 * quiet until resetLoadingMore clears the flag; inside a SwipeRefreshLayout the call waits for the
 * refresh to end.
 */
package com.solrazo.cycle.android.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.solrazo.wheels.R;

import java.util.ArrayList;
import java.util.List;

public abstract class LoadMoreWrapperAdapter<T, VH extends LoadMoreWrapperAdapter.WrapperViewHolder> extends RecyclerView.Adapter {
    public static class WrapperViewHolder extends RecyclerView.ViewHolder {
        public WrapperViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * V is inferred from the assignment target, so a mismatched view type fails with
         * ClassCastException there.
         */
        protected <V extends View> V findView(int id) {
            return itemView.findViewById(id);
        }
    }

    public interface OnLoadingMoreListener {
        void onLoadingMore();
    }

    private static String TAG = "GCWrapperAdapter";

    private ArrayList<T> items = new ArrayList<>();
    private View headerView;
    /**
     * Changed only by hideFooter and showFooter; while true no footer row exists, so load-more can
     * never fire.
     */
    private boolean footerHidden = false;
    /**
     * Set when load-more fires and cleared only by resetLoadingMore, so each trigger must be
     * followed by a reset before the next can fire.
     */
    private boolean loadingMore = false;
    private OnLoadingMoreListener loadMoreListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createWrapperViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((WrapperViewHolder) holder, position);
    }

    public void addItems(List<T> items) {
        // A null list adds nothing but still notifies, so setItems(null) empties the list.
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setItems(List<T> items) {
        this.items.clear();
        addItems(items);
    }

    @Override
    public int getItemCount() {
        // Header and footer never coexist: 0 items with a header gives 1, 0 items without one
        // gives 0, 5 items gives 6, or 5 with the footer hidden.
        return getDataCount() + getHeaderCount() + getFooterCount();
    }

    public T getItem(int position) {
        // Out-of-range positions are logged and answered with null instead of throwing.
        if (position < 0 || position >= items.size()) {
            Log.e(TAG, "IndexOutOfBounds mData size = " + items.size() + " getItem position = " + position);
            return null;
        }
        return items.get(position);
    }

    private int getDataCount() {
        return items == null ? 0 : items.size();
    }

    public boolean isEmpty() {
        return getDataCount() == 0;
    }

    private int getHeaderCount() {
        // The header appears only while the list is empty, so whenever items exist their adapter
        // positions equal their list indexes.
        return getDataCount() == 0 && headerView != null ? 1 : 0;
    }

    private int getFooterCount() {
        return getDataCount() > 0 && !footerHidden ? 1 : 0;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyDataSetChanged();
    }

    public void resetLoadingMore() {
        loadingMore = false;
        notifyDataSetChanged();
    }

    public void hideFooter() {
        footerHidden = true;
        notifyDataSetChanged();
    }

    public void showFooter() {
        // Unlike hideFooter this does not notify, so the footer appears at the next
        // notifyDataSetChanged, such as from addItems.
        footerHidden = false;
    }

    @Override
    public int getItemViewType(int position) {
        int headCount = getHeaderCount();
        if (position < headCount) {
            // Subclasses must keep getItemViewTypeForItem clear of Integer.MAX_VALUE and
            // Integer.MAX_VALUE - 1, which mark the header and footer.
            return Integer.MAX_VALUE;
        }
        int dataCount = getDataCount();
        if (position < headCount + dataCount) {
            return getItemViewTypeForItem(position);
        }
        return Integer.MAX_VALUE - 1;
    }

    public WrapperViewHolder createWrapperViewHolder(ViewGroup parent, int viewType) {
        WrapperViewHolder retVH;
        View footerView;
        switch (viewType) {
            case Integer.MAX_VALUE:
                // MATCH_PARENT in both dimensions makes the header fill the list. headerView
                // is non-null here, because the header type is produced only when it is set.
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                headerView.setLayoutParams(layoutParams);
                retVH = new WrapperViewHolder(headerView);
                break;
            case Integer.MAX_VALUE - 1:
                // attachToRoot is false because RecyclerView attaches the row itself; the parent
                // still supplies layout params.
                footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
                retVH = new WrapperViewHolder(footerView);
                break;
            default:
                retVH = onCreateItemViewHolder(parent, viewType);
                break;

        }
        return retVH;
    }

    public void bindItemViewHolder(WrapperViewHolder holder, int position) {
        int headCount = getHeaderCount();
        if (position >= headCount && position < headCount + getDataCount()) {
            // Unchecked cast: item holders come from onCreateItemViewHolder, which returns VH;
            // header and footer rows are never bound.
            onBindItem((VH) holder, position);
        }
    }

    protected abstract void onBindItem(VH holder, int position);

    public int getItemViewTypeForItem(int position) {
        return 0;
    }

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    public void setLoadMoreListener(OnLoadingMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (loadingMore) {
                    return;
                }
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                // Only LinearLayoutManager and its subclasses can trigger loading.
                if (lm instanceof LinearLayoutManager) {
                    LinearLayoutManager llm = (LinearLayoutManager) lm;
                    int lastVisibleItemPosition = llm.findLastVisibleItemPosition();
                    // Example: 10 items occupy positions 0 to 9 and the footer is 10; once
                    // position 10 is the last visible one, loading starts.
                    if (getItemViewType(lastVisibleItemPosition) == Integer.MAX_VALUE - 1) { //footer
                        // Set before the listener check, so with no listener the flag still stays
                        // set until resetLoadingMore.
                        loadingMore = true;
                        if (loadMoreListener != null) {
                            ViewParent parent = recyclerView.getParent();
                            // Only a SwipeRefreshLayout as the direct parent delays the call; any
                            // other parent gets onLoadingMore synchronously inside the scroll
                            // callback.
                            if (parent instanceof SwipeRefreshLayout) {
                                SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) parent;
                                triggerLoadMore(swipeRefreshLayout);
                            } else loadMoreListener.onLoadingMore();
                        }
                    }
                }
            }
        });
    }

    // Waits until the SwipeRefreshLayout is no longer refreshing before requesting more items
    private void triggerLoadMore(SwipeRefreshLayout swipeRefreshLayout) {
        // Polls every 600 ms while refreshing, then waits one more 600 ms before notifying.
        // Example: a refresh ending 1000 ms after the trigger is checked at 0 and 600 (still
        // refreshing), then 1200 (done), and the listener runs at 1800.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.postDelayed(() -> requestLoadMore(swipeRefreshLayout), 600L);
        } else {
            swipeRefreshLayout.postDelayed(() -> notifyLoadingMore(), 600L);
        }
    }

    private void requestLoadMore(SwipeRefreshLayout swipeRefreshLayout) {
        triggerLoadMore(swipeRefreshLayout);
    }

    private void notifyLoadingMore() {
        loadMoreListener.onLoadingMore();
    }

}
