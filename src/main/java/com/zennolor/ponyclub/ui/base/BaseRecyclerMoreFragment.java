/*
 * Base for a paged list screen: pull-to-refresh loads page 1, and the adapter's load-more callback
 * asks for currentPage + 1. Both paths go through doLoadData, which runs the subclass's
 * loadDataList in an ApiAsyncTask and then either replaces or appends the adapter's data.
 * Subclasses supply the adapter and the page loader, and may add item click listeners and an
 * onLoadFinish hook. initView must run before any load, because it creates the adapter and the
 * refresh layout that doLoadData uses.
 */
package com.zennolor.ponyclub.ui.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.zennolor.ponyclub.R;
import com.zennolor.ponyclub.net.api.ApiAsyncTask;
import com.zennolor.ponyclub.net.api.ApiException;
import com.zennolor.ponyclub.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerMoreFragment<Data> extends BaseFragment {
    protected BaseQuickAdapter<Data> adapter;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Last page that actually returned data; it starts at 1 and moves only when a load brings back
     * a non-empty list.
     */
    protected int currentPage = 1;

    public OnItemClickListener getItemClickListener() {
        return null;
    }

    public OnItemLongClickListener getItemLongClickListener() {
        return null;
    }

    /**
     * Hook called after every finished load, successful or not; the default does nothing.
     */
    protected void onLoadFinish() {
    }

    /**
     * Handed to the adapter's openLoadMore as its page size; subclasses override it to change it.
     */
    public int getPageSize() {
        return 15;
    }

    protected void initView(LayoutInflater inflater, View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.red_default);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doLoadData(1);
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Each getter defaults to null, so no touch listener is attached unless a subclass returns
        // one.
        if (getItemClickListener() != null) {
            recyclerView.addOnItemTouchListener(getItemClickListener());
        }
        if (getItemLongClickListener() != null) {
            recyclerView.addOnItemTouchListener(getItemLongClickListener());
        }
        adapter = getAdapter();
        // Load-more is switched on before the listener and the adapter are attached, so the footer
        // view and callback are ready when the list first fills.
        adapter.openLoadMore(getPageSize());
        adapter.setLoadingView(inflater.inflate(R.layout.layout_load_more, recyclerView, false));
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                doLoadData(currentPage + 1);
            }
        });
        recyclerView.setAdapter(adapter);
        // First load of page 1 as soon as the views are wired.
        doLoadData(1);
    }

    /**
     * A targetPage of 1 means refresh and replaces the list; any higher page is appended.
     */
    protected void doLoadData(final int targetPage) {
        setTask(new ApiAsyncTask<List<Data>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The refresh spinner shows only for page 1, because load-more has its own footer
                // view.
                if (targetPage == 1)
                    swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            protected List<Data> doInBackground() throws ApiException {
                return loadDataList(targetPage);
            }

            @Override
            protected void onPostExecute(List<Data> dataList) {
                super.onPostExecute(dataList);
                swipeRefreshLayout.setRefreshing(false);
                // loadComplete runs on both the error and success paths, so the load-more footer
                // is always reset.
                adapter.loadComplete();
                if (isError()) {
                    ToastHelper.makeText(context, message);
                    onLoadFinish();
                } else {
                    // An empty page 1 clears the list. An empty later page adds nothing and leaves
                    // currentPage unchanged, so with currentPage 3 an empty page 4 makes the next
                    // load-more ask for page 4 again.
                    if (dataList == null || dataList.isEmpty()) {
                        if (targetPage == 1) {
                            adapter.setNewData(new ArrayList<Data>());
                        }
                    } else {
                        // A refresh that returns data sets currentPage back to 1.
                        currentPage = targetPage;
                        if (targetPage > 1) {
                            adapter.addData(dataList);
                        } else {
                            adapter.setNewData(dataList);
                        }
                    }
                    onLoadFinish();
                }
            }
        }.execute());
    }

    /**
     * Runs in doInBackground, off the UI thread; a thrown ApiException shows up as isError() in
     * onPostExecute.
     */
    public abstract List<Data> loadDataList(int currentPage) throws ApiException;

    public abstract BaseQuickAdapter<Data> getAdapter();
}
