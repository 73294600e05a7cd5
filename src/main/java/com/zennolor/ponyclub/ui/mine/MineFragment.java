/*
 * Shows the user's profile header and a menu of rows, painted from the locally stored UserProfile.
 * onCreateView wires the views, paints the stored profile at once through refreshView, then calls
 * loadMyProfile, which runs UserApi.getUserProfile in the background and repaints when it ends.
 * Pull-to-refresh and a ClubMemberEvent on EventBus re-run these same two paths. refreshView calls
 * UserProfile.read on each pass and keeps no copy, and the request's return value is dropped, so
 * the header shows only what the stored profile holds afterwards. Every row click goes through the
 * one onClick switch, which checks isVip before opening the reservation and ticket screens.
 */
package com.zennolor.ponyclub.ui.mine;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.zennolor.ponyclub.R;
import com.zennolor.ponyclub.model.UserProfile;
import com.zennolor.ponyclub.model.event.ClubMemberEvent;
import com.zennolor.ponyclub.net.UserApi;
import com.zennolor.ponyclub.net.api.ApiAsyncTask;
import com.zennolor.ponyclub.net.api.ApiException;
import com.zennolor.ponyclub.ui.base.BaseFragment;
import com.zennolor.ponyclub.ui.card.BuyMemberCardActivity;
import com.zennolor.ponyclub.ui.card.CardSelectActivity;
import com.zennolor.ponyclub.ui.card.MemberCardActivity;
import com.zennolor.ponyclub.ui.main.SettingsActivity;
import com.zennolor.ponyclub.ui.main.WebViewActivity;
import com.zennolor.ponyclub.ui.reservation.ReservationActivity;
import com.zennolor.ponyclub.utils.ToastHelper;
import com.zennolor.ponyclub.widget.GlideRoundTransform;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    private ImageView imgAvatar;
    private TextView tvNickname;
    private TextView tvRide;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Body of the non-VIP dialog. It is inflated once in initView, and both VIP-gated rows in
     * onClick reuse it.
     */
    private View viewBind;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the bus stops holding this fragment once it
        // is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * MAIN delivery puts the callback on the UI thread, which refreshView needs because it touches
     * views. The event's fields are not read; any ClubMemberEvent just repaints from the stored
     * profile.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClubMemberEvent(final ClubMemberEvent clubMemberEvent) {
        refreshView();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false lets the fragment machinery attach the view; the container only supplies
        // layout params.
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.blue_default);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reuses the normal load, and that load's onPostExecute turns the
                // spinner off.
                loadMyProfile();
            }
        });

        view.findViewById(R.id.rl_my_profile).setOnClickListener(this);
        imgAvatar = (ImageView) view.findViewById(R.id.img_avatar);
        tvNickname = (TextView) view.findViewById(R.id.tv_nickname);
        tvRide = (TextView) view.findViewById(R.id.tv_ride);

        // Order matters: the view fields must be set before refreshView uses them. The stored
        // profile shows at once, and loadMyProfile repaints after the network round trip.
        initView(view);
        refreshView();
        loadMyProfile();
        return view;
    }

    /**
     * Reads the profile again on every call. Glide falls back to default_avatar while loading and
     * on failure.
     */
    private void refreshView() {
        UserProfile userProfile = UserProfile.read(context);
        Glide.with(this)
                .load(userProfile.avatar)
                .error(R.drawable.default_avatar)
                .placeholder(R.drawable.default_avatar)
                .crossFade()
                .transform(new GlideRoundTransform(context, 66))
                .into(imgAvatar);
        tvNickname.setText(userProfile.nickname);
        // playCount fills the %1$s slot, so a playCount of 3 puts 3 between the label and the
        // unit.
        tvRide.setText(String.format("骑马次数：%1$s次", userProfile.playCount));

    }

    private void initView(@NonNull View view) {
        initItem(view, R.id.row_schedule, R.drawable.ic_mine_schedule, "马票预约");
        initItem(view, R.id.row_ticket, R.drawable.ic_mine_ticket, "我的马票");
        initItem(view, R.id.row_card, R.drawable.ic_buy_card, "我的年卡");
        initItem(view, R.id.row_buy_card, R.drawable.ic_mine_card, "购买年卡");
        initItem(view, R.id.row_member, R.drawable.ic_mine_member, "会员权益");
        initItem(view, R.id.row_settings, R.drawable.ic_mine_setting, "设置");

        // Inflated without a parent so the view can be handed to MaterialDialog.customView in
        // onClick.
        viewBind = LayoutInflater.from(context).inflate(R.layout.layout_not_vip, null);
        viewBind.findViewById(R.id.tv_remind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardSelectActivity.launch(context, false);
            }
        });
    }

    private void loadMyProfile() {
        setTask(new ApiAsyncTask<Void>() {
            @Override
            protected Void doInBackground() throws ApiException {
                UserApi.getInstance(MineFragment.this.context).getUserProfile();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The spinner is stopped whether or not the call failed. On failure the task's
                // message is toasted, and refreshView runs in both cases.
                super.onPostExecute(aVoid);
                swipeRefreshLayout.setRefreshing(false);
                if (isError()) {
                    ToastHelper.makeText(MineFragment.this.context, message);
                }
                refreshView();
            }
        }.execute());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_my_profile:
                MyProfileActivity.launch(context);
                break;
            case R.id.row_schedule:
                // VIP status is read from storage on each click, so a change takes effect at once.
                // Non-VIP users get the dialog that links to card selection.
                if (!UserProfile.read(context).isVip) {
                    new MaterialDialog.Builder(context).customView(viewBind, true).show();
                } else {
                    ReservationActivity.launch(context);
                }
                break;
            case R.id.row_ticket:
                if (!UserProfile.read(context).isVip) {
                    new MaterialDialog.Builder(context).customView(viewBind, true).show();
                } else {
                    MyTicketActivity.launch(context);
                }
                break;
            case R.id.row_card:
                MemberCardActivity.launch(context, 0);
                break;
            case R.id.row_buy_card:
                BuyMemberCardActivity.launch(context);
                break;
            case R.id.row_member:
                WebViewActivity.launch(context, "file:///android_asset/qunyi.html", "会员权益");
                break;
            case R.id.row_settings:
                SettingsActivity.launch(context);
                break;
        }
    }

    //基本UI显示元素
    private void initItem(@NonNull View view, int viewId, int iconResId, String title) {
        // Each row layout must hold img_icon, tv_name and tv_content. The content text is hidden
        // here, and the click goes to this fragment's onClick switch, keyed by the row id.
        final View item = view.findViewById(viewId);
        ImageView imgIcon = (ImageView) item.findViewById(R.id.img_icon);
        imgIcon.setImageResource(iconResId);
        TextView tvName = (TextView) item.findViewById(R.id.tv_name);
        tvName.setText(title);

        TextView tvContent = (TextView) item.findViewById(R.id.tv_content);
        tvContent.setVisibility(View.GONE);

        item.setOnClickListener(this);
    }
}
