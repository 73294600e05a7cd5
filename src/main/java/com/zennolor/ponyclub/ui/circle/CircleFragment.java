/*
 * Shows the home timeline of statuses, loaded page by page from CircleApi, under a toolbar with a
 * message button, a post button and an unread dot. While the fragment exists it listens on
 * EventBus. Detail and list events replace the matching status in place, delete events remove it,
 * new-status events insert at the top, and message-count events toggle the dot. Both toolbar
 * buttons open only for VIP profiles; other users get a dialog whose content view links to card
 * selection.
 */
package com.zennolor.ponyclub.ui.circle;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zennolor.ponyclub.R;
import com.zennolor.ponyclub.model.MessageCount;
import com.zennolor.ponyclub.model.Status;
import com.zennolor.ponyclub.model.UserProfile;
import com.zennolor.ponyclub.model.event.MessageCountEvent;
import com.zennolor.ponyclub.model.event.StatusDelEvent;
import com.zennolor.ponyclub.model.event.StatusDetailEvent;
import com.zennolor.ponyclub.model.event.StatusListEvent;
import com.zennolor.ponyclub.model.event.StatusNewEvent;
import com.zennolor.ponyclub.net.CircleApi;
import com.zennolor.ponyclub.net.api.ApiException;
import com.zennolor.ponyclub.ui.base.BaseRecyclerMoreFragment;
import com.zennolor.ponyclub.ui.card.CardSelectActivity;
import com.zennolor.ponyclub.ui.main.MainActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CircleFragment extends BaseRecyclerMoreFragment<Status> implements View.OnClickListener {

    /**
     * Inflated once in initToolbar and reused as the content of every non-VIP dialog.
     */
    private View viewBind;
    private ImageView imgMessageCount;
    /**
     * Kept so onStatusNewEvent can scroll to the top; it is assigned before initView runs.
     */
    private RecyclerView recyclerView;

    public static CircleFragment newInstance() {
        return new CircleFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatusDetailEvent(StatusDetailEvent event) {
        // Statuses are matched with equals through contains and indexOf, and the event's copy
        // replaces the stored one so notifyItemChanged rebinds that row with the new data.
        List<Status> statuses = adapter.getData();
        if (statuses.contains(event.status)) {
            int index = statuses.indexOf(event.status);
            statuses.set(index, event.status);
            adapter.notifyItemChanged(index);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatusListEvent(StatusListEvent event) {
        // Handled exactly like StatusDetailEvent: the matching status is swapped for the event's
        // copy and only that row is refreshed.
        List<Status> statuses = adapter.getData();
        if (statuses.contains(event.status)) {
            int index = statuses.indexOf(event.status);
            statuses.set(index, event.status);
            adapter.notifyItemChanged(index);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatusDelEvent(StatusDelEvent event) {
        List<Status> statuses = adapter.getData();
        if (statuses.contains(event.status)) {
            int index = statuses.indexOf(event.status);
            // The element is overwritten just before adapter.remove deletes that position, so only
            // the removal has a lasting effect.
            statuses.set(index, event.status);
            adapter.remove(index);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatusNewEvent(StatusNewEvent event) {
        adapter.add(0, event.status);
        // Scrolling to position 0 keeps the newly inserted status in view even when the list was
        // scrolled down.
        recyclerView.scrollToPosition(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageCountEvent(MessageCountEvent event) {
        // The dot shows only for a positive circle count; zero or a negative count hides it.
        imgMessageCount.setVisibility(event.messageCount.circleCount > 0 ? View.VISIBLE : View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_circle, container, false);
        initToolbar(view);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        initView(inflater, view);
        return view;
    }

    private void initToolbar(View view) {
        TextView title = (TextView) view.findViewById(android.R.id.title);
        TextView tvMessage = (TextView) view.findViewById(android.R.id.text1);
        ImageView imgAbout = (ImageView) view.findViewById(android.R.id.button2);
        imgMessageCount = (ImageView) view.findViewById(R.id.text_white_point);
        title.setText(MainActivity.FRAGMENT_TITLES[1]);
        imgAbout.setVisibility(View.VISIBLE);
        imgAbout.setOnClickListener(this);
        tvMessage.setVisibility(View.VISIBLE);
        tvMessage.setOnClickListener(this);
        // The initial dot state comes from the stored MessageCount, and later MessageCountEvents
        // keep it current.
        imgMessageCount.setVisibility(MessageCount.read(context).circleCount > 0 ? View.VISIBLE : View.GONE);
        // Inflated without a parent because the MaterialDialog builder attaches it as its custom
        // view.
        viewBind = LayoutInflater.from(context).inflate(R.layout.layout_not_vip, null);
        viewBind.findViewById(R.id.tv_remind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardSelectActivity.launch(context, false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.text1:
                // isVip is read from the stored profile on every click, so a change in membership
                // takes effect without recreating the fragment.
                if (UserProfile.read(context).isVip) {
                    StatusMessageActivity.launch(context);
                } else {
                    new MaterialDialog.Builder(context)
                            .customView(viewBind, true)
                            .show();
                }
                break;
            case android.R.id.button2:
                if (UserProfile.read(context).isVip) {
                    PushStatusActivity.launch(context);
                } else {
                    new MaterialDialog.Builder(context)
                            .customView(viewBind, true)
                            .show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public List<Status> loadDataList(int targetPage) throws ApiException {
        // targetPage comes from the paging base class and is passed unchanged to listHomeTimeLine.
        return CircleApi.getInstance(context).listHomeTimeLine(targetPage);
    }

    @Override
    public BaseQuickAdapter<Status> getAdapter() {
        return new StatusAdapter(getActivity(), StatusAdapter.StatusFrom.STATUS_LIST);
    }
}
