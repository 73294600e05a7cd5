// Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter, written for this app from its callers.
package com.chad.library.adapter.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for one row layout, filled by convert(). Rows are laid out as: an optional header row,
 * then either the data rows or (when the data is empty) the empty view, then the loading row while
 * load-more is open and the last page that arrived was full.
 * <p>
 * getItem, add and remove take data positions, which leave the header row out.
 */
public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 0x111;
    private static final int TYPE_EMPTY = 0x222;
    private static final int TYPE_LOADING = 0x333;

    protected Context mContext;
    protected int mLayoutResId;
    protected List<T> mData;

    private LinearLayout headerLayout;
    private View emptyView;
    private View loadingView;
    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreOpen;
    private int pageSize;
    /**
     * Size of the last page given through setNewData or addData; the loading row shows only when
     * it was a full page.
     */
    private int lastPageSize;
    /**
     * True from the moment more data is asked for until loadComplete().
     */
    private boolean loadingMore;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
        lastPageSize = mData.size();
    }

    protected abstract void convert(BaseViewHolder helper, T item);

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    /**
     * Replaces the data with the given list itself (not a copy); null means an empty list.
     */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        lastPageSize = mData.size();
        notifyDataSetChanged();
    }

    /**
     * Appends one page of data after the current rows.
     */
    public void addData(List<T> newData) {
        mData.addAll(newData);
        lastPageSize = newData.size();
        notifyDataSetChanged();
    }

    public void add(int position, T item) {
        boolean wasEmpty = mData.isEmpty();
        mData.add(position, item);
        if (wasEmpty) {
            notifyDataSetChanged();
        } else {
            int layoutPosition = position + getHeaderLayoutCount();
            notifyItemInserted(layoutPosition);
            // Rows after the new one are bound again so they see their new positions.
            notifyItemRangeChanged(layoutPosition, mData.size() - position);
        }
    }

    public void remove(int position) {
        mData.remove(position);
        if (mData.isEmpty()) {
            notifyDataSetChanged();
        } else {
            int layoutPosition = position + getHeaderLayoutCount();
            notifyItemRemoved(layoutPosition);
            // Rows after the removed one are bound again so they see their new positions.
            notifyItemRangeChanged(layoutPosition, mData.size() - position);
        }
    }

    public void addHeaderView(View header) {
        if (headerLayout == null) {
            headerLayout = new LinearLayout(header.getContext());
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            headerLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        headerLayout.addView(header);
        notifyDataSetChanged();
    }

    /**
     * 0 or 1: all header views share one row at the top.
     */
    public int getHeaderLayoutCount() {
        return headerLayout == null ? 0 : 1;
    }

    /**
     * Shown in place of the data rows while the data is empty.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        notifyDataSetChanged();
    }

    public void openLoadMore(int pageSize) {
        loadMoreOpen = true;
        this.pageSize = pageSize;
        notifyDataSetChanged();
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
        notifyDataSetChanged();
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * Ends the pending load-more request, so the loading row may ask again when it is next shown.
     */
    public void loadComplete() {
        loadingMore = false;
    }

    private boolean isEmptyShown() {
        return mData.isEmpty() && emptyView != null;
    }

    private boolean isLoadingShown() {
        return loadMoreOpen && loadingView != null && !mData.isEmpty() && lastPageSize >= pageSize;
    }

    @Override
    public int getItemCount() {
        int count = getHeaderLayoutCount() + (isEmptyShown() ? 1 : mData.size());
        if (isLoadingShown()) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderLayoutCount()) {
            return TYPE_HEADER;
        }
        int dataPosition = position - getHeaderLayoutCount();
        if (isEmptyShown()) {
            return TYPE_EMPTY;
        }
        if (dataPosition < mData.size()) {
            return TYPE_ITEM;
        }
        return TYPE_LOADING;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mContext = recyclerView.getContext();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType == TYPE_ITEM) {
            return new BaseViewHolder(LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false));
        }
        // Header, empty and loading rows are single views, so each holder gets a frame and the
        // view is moved into whichever frame is bound.
        FrameLayout frame = new FrameLayout(mContext);
        frame.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BaseViewHolder(frame);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_HEADER:
                putInFrame(holder, headerLayout);
                break;
            case TYPE_EMPTY:
                putInFrame(holder, emptyView);
                break;
            case TYPE_LOADING:
                putInFrame(holder, loadingView);
                if (!loadingMore && loadMoreListener != null) {
                    loadingMore = true;
                    // Asked after the current layout pass, since the listener may change the data.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loadMoreListener != null) {
                                loadMoreListener.onLoadMoreRequested();
                            }
                        }
                    });
                }
                break;
            default:
                convert(holder, mData.get(position - getHeaderLayoutCount()));
                break;
        }
    }

    private void putInFrame(BaseViewHolder holder, View view) {
        ViewGroup frame = (ViewGroup) holder.itemView;
        if (view.getParent() == frame) {
            return;
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        frame.removeAllViews();
        // The frame takes the view's own size, e.g. a full-height empty view.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        ViewGroup.LayoutParams frameParams = frame.getLayoutParams();
        if (params != null && frameParams != null) {
            frameParams.width = params.width;
            frameParams.height = params.height;
        }
        frame.addView(view);
    }
}
