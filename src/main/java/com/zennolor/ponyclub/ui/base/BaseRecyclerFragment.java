package com.zennolor.ponyclub.ui.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zennolor.ponyclub.R;
import com.zennolor.ponyclub.net.api.ApiAsyncTask;
import com.zennolor.ponyclub.net.api.ApiException;
import com.zennolor.ponyclub.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for a list that loads in one call, with pull-to-refresh and no paging. Subclasses supply
 * the adapter and the loader.
 */
public abstract class BaseRecyclerFragment<Data> extends BaseFragment {
    protected BaseQuickAdapter<Data> adapter;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;

    protected void onLoadFinish() {
    }

    protected void initView(LayoutInflater inflater, View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.red_default);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doLoadData();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = getAdapter();
        recyclerView.setAdapter(adapter);
        doLoadData();
    }

    protected void doLoadData() {
        setTask(new ApiAsyncTask<List<Data>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            protected List<Data> doInBackground() throws ApiException {
                return loadDataList();
            }

            @Override
            protected void onPostExecute(List<Data> dataList) {
                super.onPostExecute(dataList);
                swipeRefreshLayout.setRefreshing(false);
                if (isError()) {
                    // On failure the list keeps what it showed before.
                    ToastHelper.makeText(BaseRecyclerFragment.this.context, message);
                } else if (dataList == null || dataList.isEmpty()) {
                    adapter.setNewData(new ArrayList<Data>());
                } else {
                    // The whole list is replaced, on the first load and on pull-to-refresh.
                    adapter.setNewData(dataList);
                }
                onLoadFinish();
            }
        }.execute());
    }

    /**
     * Called off the main thread; returning null or an empty list shows an empty list.
     */
    public abstract List<Data> loadDataList() throws ApiException;

    public abstract BaseQuickAdapter<Data> getAdapter();
}
