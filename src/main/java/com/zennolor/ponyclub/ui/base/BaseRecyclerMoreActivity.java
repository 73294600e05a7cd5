package com.zennolor.ponyclub.ui.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zennolor.ponyclub.R;
import com.zennolor.ponyclub.net.api.ApiAsyncTask;
import com.zennolor.ponyclub.net.api.ApiException;
import com.zennolor.ponyclub.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity twin of BaseRecyclerMoreFragment: a paged list with pull-to-refresh and load-more on a
 * layout holding swipe_refresh and recycler_view. Pages are numbered from 1. Subclasses set the
 * content view, then call initView().
 */
public abstract class BaseRecyclerMoreActivity<Data> extends BaseActivity {
    protected BaseQuickAdapter<Data> adapter;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    /**
     * The last page that returned data. It moves only when a non-empty page arrives, so an empty
     * or failed load-more asks for the same next page again.
     */
    protected int currentPage = 1;

    protected void onLoadFinish() {
    }

    public int getPageSize() {
        return 15;
    }

    protected void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.red_default);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doLoadData(1);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = getAdapter();
        adapter.openLoadMore(getPageSize());
        adapter.setLoadingView(getLayoutInflater().inflate(R.layout.layout_load_more, recyclerView, false));
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                doLoadData(currentPage + 1);
            }
        });
        recyclerView.setAdapter(adapter);
        doLoadData(1);
    }

    protected void doLoadData(final int targetPage) {
        setTask(new ApiAsyncTask<List<Data>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Only a full reload shows the refresh spinner; load-more relies on the adapter's
                // loading view.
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
                // Ends the adapter's loading state on success and failure alike.
                adapter.loadComplete();
                if (isError()) {
                    ToastHelper.makeText(BaseRecyclerMoreActivity.this.context, message);
                    onLoadFinish();
                } else {
                    if (dataList == null || dataList.isEmpty()) {
                        // An empty first page clears the list; an empty later page leaves the
                        // list and currentPage as they were.
                        if (targetPage == 1) {
                            adapter.setNewData(new ArrayList<Data>());
                        }
                    } else {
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
     * Called off the main thread with a 1-based page number; returning null or an empty list
     * counts as no data.
     */
    public abstract List<Data> loadDataList(int currentPage) throws ApiException;

    public abstract BaseQuickAdapter<Data> getAdapter();
}
