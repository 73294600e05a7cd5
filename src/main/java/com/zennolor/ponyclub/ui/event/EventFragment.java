/*
 * Shows activities as a paged list: the inherited paging code calls loadDataList with the page it
 * wants, and EventApi returns that page's activities. onCreateView inflates the shared main layout
 * and sets its toolbar title, with no header row. EventAdapter binds each activity's content text
 * and cover image and opens its url in WebViewActivity on tap.
 */
package com.zennolor.ponyclub.ui.event;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zennolor.ponyclub.R;
import com.zennolor.ponyclub.model.Activity;
import com.zennolor.ponyclub.net.EventApi;
import com.zennolor.ponyclub.net.api.ApiException;
import com.zennolor.ponyclub.ui.base.BaseRecyclerMoreFragment;
import com.zennolor.ponyclub.ui.main.MainActivity;
import com.zennolor.ponyclub.ui.main.WebViewActivity;

import java.util.List;

public class EventFragment extends BaseRecyclerMoreFragment<Activity> {

    public static EventFragment newInstance() {
        return new EventFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        initToolbar(view);
        initView(inflater, view);
        return view;
    }

    private void initToolbar(View view) {
        final TextView title = (TextView) view.findViewById(android.R.id.title);
        title.setText(MainActivity.FRAGMENT_TITLES[3]);
    }

    @Override
    public List<Activity> loadDataList(int targetPage) throws ApiException {
        // targetPage is chosen by the inherited paging code; this method only forwards it, and any
        // ApiException goes back to that code.
        return EventApi.getInstance(context).getActivities(targetPage);
    }

    @Override
    public BaseQuickAdapter<Activity> getAdapter() {
        return new EventAdapter();
    }

    private class EventAdapter extends BaseQuickAdapter<Activity> {

        EventAdapter() {
            // Starts with no data; rows come from the pages loaded through loadDataList.
            super(R.layout.row_event, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, final Activity activity) {
            helper.setText(R.id.tv_event_title, activity.content);
            ImageView image = helper.getView(R.id.img_event);
            // Same image rule as the course rows: the default poster shows while loading and on
            // failure.
            Glide.with((Context) context)
                    .load(activity.coverImage)
                    .error(R.drawable.default_poster)
                    .placeholder(R.drawable.default_poster)
                    .crossFade()
                    .into(image);
            // Set again on each bind so a recycled view opens the url of the activity it now
            // shows.
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewActivity.launch(context, activity.url, "活动详情");
                }
            });
        }
    }
}
