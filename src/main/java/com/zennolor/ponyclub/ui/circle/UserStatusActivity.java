/*
 * Lists one user's statuses page by page from CircleApi, keyed by a userId extra. The activity
 * registers on EventBus in onCreate and unregisters in onDestroy. While registered, it replaces
 * any listed status that a StatusDetailEvent carries, so changes made on a detail screen show up
 * in this list.
 */
package com.zennolor.ponyclub.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zennolor.ponyclub.R;
import com.zennolor.ponyclub.model.event.StatusDetailEvent;
import com.zennolor.ponyclub.net.CircleApi;
import com.zennolor.ponyclub.net.api.ApiException;
import com.zennolor.ponyclub.ui.base.BaseRecyclerMoreActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserStatusActivity extends BaseRecyclerMoreActivity<com.zennolor.ponyclub.model.Status> {

    private long userId;

    /**
     * Launching without a userId makes onNewIntent read the default -1 and call finish.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, UserStatusActivity.class));
    }

    public static void launch(Context context, long userId) {
        context.startActivity(new Intent(context, UserStatusActivity.class).putExtra("userId", userId));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.layout_recycle);
        setTitle("详情");
        setupActionBar();
        // Runs after the layout and action bar are set, because onNewIntent ends by calling
        // initView.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            userId = intent.getLongExtra("userId", -1);
        }
        if (userId == -1) {
            finish();
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatusDetailEvent(StatusDetailEvent event) {
        List<com.zennolor.ponyclub.model.Status> statusList = adapter.getData();
        if (statusList.contains(event.status)) {
            int index = statusList.indexOf(event.status);
            statusList.set(index, event.status);
            adapter.notifyItemChanged(index);
        }
    }


    @Override
    public List<com.zennolor.ponyclub.model.Status> loadDataList(int targetPage) throws ApiException {
        return CircleApi.getInstance(context).listUserTimeLine(userId, targetPage);
    }

    @Override
    public BaseQuickAdapter<com.zennolor.ponyclub.model.Status> getAdapter() {
        // The shared StatusAdapter is reused here with the STATUS_USER source flag.
        return new StatusAdapter(this, StatusAdapter.StatusFrom.STATUS_USER);
    }


}
