// Stand-in for XRecyclerView (com.jcodecraeer.xrecyclerview.XRecyclerView): a RecyclerView with pull-to-refresh and load-more.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class XRecyclerView extends RecyclerView {

    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean noMore;
    private float downY;
    private LoadingListener loadingListener;
    private LoadingMoreFooter footView;
    private View headerView;
    private Adapter adapter;
    private WrapAdapter wrapAdapter;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footView = new LoadingMoreFooter(context);
        headerView = new View(context);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    /**
     * Empty in this stub, where the refresh header is a bare View; XRecyclerView applies the style
     * to its refresh progress indicator.
     */
    public void setRefreshProgressStyle(int style) {
    }

    /**
     * The list shows the given adapter wrapped: a refresh header row at position 0 and, when
     * loading more is enabled, the footer as the last row.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        wrapAdapter = new WrapAdapter();
        super.setAdapter(wrapAdapter);
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    public LoadingMoreFooter getDefaultFootView() {
        return footView;
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void refreshComplete() {
        refreshing = false;
        noMore = false;
    }

    public void loadMoreComplete() {
        loadingMore = false;
    }

    public void setNoMore(boolean noMore) {
        loadingMore = false;
        this.noMore = noMore;
        footView.setText(noMore ? footView.noMoreHint : "");
    }

    public void notifyItemChanged(int position) {
        wrapAdapter.notifyItemChanged(position + 1);
    }

    public void destroy() {
        loadingListener = null;
    }

    /**
     * A downward drag while the header row is shown (the list is at its top) starts a refresh.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // A refresh starts only when a drag ends more than a fifth of the list height below where
        // it began. No header grows under the finger, unlike XRecyclerView, which shows a
        // pull-down header with an arrow and progress indicator.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
        } else if (e.getAction() == MotionEvent.ACTION_UP && pullRefreshEnabled && !refreshing && loadingListener != null
                && headerView.getParent() != null && e.getY() - downY > getHeight() / 5f) {
            refreshing = true;
            loadingListener.onRefresh();
        }
        return super.onTouchEvent(e);
    }

    /**
     * Reaching the last item while idle asks for more.
     */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && loadingMoreEnabled && !loadingMore && !noMore && !refreshing
                && loadingListener != null && !canScrollVertically(1)) {
            loadingMore = true;
            footView.setText(footView.loadingHint);
            loadingListener.onLoadMore();
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {
        static final int HEADER = -1000;
        static final int FOOTER = -1001;

        WrapAdapter() {
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start + 1, count);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start + 1, count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start + 1, count);
                }
            });
        }

        boolean isItem(int position) {
            return position > 0 && position <= adapter.getItemCount();
        }

        @Override
        public int getItemCount() {
            return adapter.getItemCount() + (loadingMoreEnabled ? 2 : 1);
        }

        @Override
        public int getItemViewType(int position) {
            return isItem(position) ? adapter.getItemViewType(position - 1) : position == 0 ? HEADER : FOOTER;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType != HEADER && viewType != FOOTER) {
                return adapter.onCreateViewHolder(parent, viewType);
            }
            View row = viewType == HEADER ? headerView : footView;
            row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return new ViewHolder(row) {
            };
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (isItem(position)) {
                adapter.onBindViewHolder(holder, position - 1);
            }
        }

        /** In a grid the header and footer take a whole line. */
        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            if (getLayoutManager() instanceof GridLayoutManager) {
                GridLayoutManager grid = (GridLayoutManager) getLayoutManager();
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return isItem(position) ? 1 : grid.getSpanCount();
                    }
                });
            }
        }
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }
}
