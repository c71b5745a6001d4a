// Stand-in for EndlessRecyclerView (com.github.yasevich.endlessrecyclerview), which Maven Central does
// not serve; the original was built on the support RecyclerView, this one extends the androidx one.
package com.github.yasevich.endlessrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that asks its Pager for the next page when the last item comes into view, and
 * shows a progress row (from setProgressView) after the items while refreshing.
 */
public class EndlessRecyclerView extends RecyclerView {

    /** Supplies pages. */
    public interface Pager {
        /** Whether another page should be requested now. */
        boolean shouldLoad();

        /** Requests the next page. */
        void loadNextPage();
    }

    private Pager pager;
    private int progressLayout;
    private boolean refreshing;
    private ProgressAdapter wrapper;

    public EndlessRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPager(Pager pager) {
        this.pager = pager;
    }

    public void setProgressView(int layoutResId) {
        progressLayout = layoutResId;
    }

    /** Shows or hides the progress row after the items. */
    public void setRefreshing(boolean refreshing) {
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        if (wrapper != null && progressLayout != 0) {
            int position = wrapper.inner.getItemCount();
            if (refreshing) {
                wrapper.notifyItemInserted(position);
            } else {
                wrapper.notifyItemRemoved(position);
            }
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void setAdapter(Adapter adapter) {
        if (wrapper != null) {
            wrapper.inner.unregisterAdapterDataObserver(wrapper.forward);
        }
        wrapper = adapter == null ? null : new ProgressAdapter(adapter);
        super.setAdapter(wrapper);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (pager == null || wrapper == null || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        if (last != NO_POSITION && last >= wrapper.inner.getItemCount() - 1) {
            // Asked after the scroll or layout pass ends, so the pager may change the adapter.
            post(new Runnable() {
                @Override
                public void run() {
                    if (pager != null && pager.shouldLoad()) {
                        pager.loadNextPage();
                    }
                }
            });
        }
    }

    /** The app's adapter plus one progress row while refreshing. */
    private final class ProgressAdapter extends Adapter<ViewHolder> {
        private static final int PROGRESS_TYPE = Integer.MIN_VALUE + 7;
        @SuppressWarnings("rawtypes")
        final Adapter inner;
        final AdapterDataObserver forward = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start, count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start, count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start, count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                notifyDataSetChanged();
            }
        };

        @SuppressWarnings("rawtypes")
        ProgressAdapter(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(forward);
        }

        private boolean isProgress(int position) {
            return refreshing && progressLayout != 0 && position == inner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + (refreshing && progressLayout != 0 ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return isProgress(position) ? PROGRESS_TYPE : inner.getItemViewType(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == PROGRESS_TYPE) {
                View progress = LayoutInflater.from(parent.getContext()).inflate(progressLayout, parent, false);
                return new ViewHolder(progress) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (!isProgress(position)) {
                inner.onBindViewHolder(holder, position);
            }
        }
    }
}
