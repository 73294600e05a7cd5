/*
 * Builds the club tab. VIP users get a paged member list from ClubApi, while others get a screen
 * whose button opens CardSelectActivity. The profile read in onCreateView decides which layout is
 * used. The same profile gates the EventBus handler, which patches a member's nickname and avatar
 * in place when a ClubMemberEvent arrives. EventBus registration spans onCreate to onDestroy.
 * Tapping a member opens its home page with a rank derived from the row position.
 */
package com.zennolor.ponyclub.ui.club;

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
import com.zennolor.ponyclub.model.ClubMember;
import com.zennolor.ponyclub.model.UserProfile;
import com.zennolor.ponyclub.model.event.ClubMemberEvent;
import com.zennolor.ponyclub.net.ClubApi;
import com.zennolor.ponyclub.net.api.ApiException;
import com.zennolor.ponyclub.ui.base.BaseRecyclerMoreFragment;
import com.zennolor.ponyclub.ui.card.CardSelectActivity;
import com.zennolor.ponyclub.ui.main.MainActivity;
import com.zennolor.ponyclub.widget.GlideRoundTransform;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClubFragment extends BaseRecyclerMoreFragment<ClubMember> {

    private UserProfile profile;

    public static ClubFragment newInstance() {
        return new ClubFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and released in onDestroy, so the handler only receives events during
        // the fragment's lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClubMemberEvent(ClubMemberEvent clubMemberEvent) {
        // Non-VIP users never go through initView and have no member list, so the event is ignored
        // for them.
        if (profile.isVip) {
            List<ClubMember> clubMembers = adapter.getData();
            if (clubMembers.contains(clubMemberEvent.clubMember)) {
                int index = clubMembers.indexOf(clubMemberEvent.clubMember);
                // The existing item is updated field by field rather than replaced. Only nickname
                // and avatar change, and other fields such as playCount keep their loaded values.
                ClubMember clubMember = clubMembers.get(index);
                clubMember.nickname = clubMemberEvent.clubMember.nickname;
                clubMember.avatar = clubMemberEvent.clubMember.avatar;
                adapter.notifyItemChanged(index);
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The profile is read each time the view is created, so a change in VIP status takes
        // effect when the view is rebuilt.
        profile = UserProfile.read(context);
        View view;
        if (profile.isVip) {
            view = inflater.inflate(R.layout.fragment_main, container, false);
            initToolbar(view);
            initView(inflater, view);
        } else {
            view = inflater.inflate(R.layout.fragment_club_not_vip, container, false);
            initToolbar(view);
            view.findViewById(R.id.btn_buy_card).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CardSelectActivity.launch(context, false);
                }
            });

        }
        return view;
    }

    private void initToolbar(View view) {
        TextView title = (TextView) view.findViewById(android.R.id.title);
        // Index 2 of MainActivity.FRAGMENT_TITLES is used as this tab's title.
        title.setText(MainActivity.FRAGMENT_TITLES[2]);
    }

    @Override
    public List<ClubMember> loadDataList(int targetPage) throws ApiException {
        return ClubApi.getInstance(context).getClubMember(targetPage);
    }

    @Override
    public BaseQuickAdapter<ClubMember> getAdapter() {
        return new ClubAdapter();
    }

    private class ClubAdapter extends BaseQuickAdapter<ClubMember> {

        ClubAdapter() {
            super(R.layout.row_club, null);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final ClubMember clubMember) {
            helper.setText(R.id.tv_club_name, clubMember.nickname)
                    .setText(R.id.tv_club_number, "已骑" + clubMember.playCount + "次");
            final ImageView img = helper.getView(R.id.img_club);
            Glide.with(context).load(clubMember.avatar)
                    .error(R.drawable.default_avatar)
                    .placeholder(R.drawable.default_avatar).crossFade()
                    .transform(new GlideRoundTransform(context, 51)).into(img);
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rank is the row's 1-based layout position, read at click time rather than at
                    // bind time. The first row opens with rank 1 and the tenth with rank 10. The
                    // result is never 0, which ClubHomePageActivity would treat as missing.
                    ClubHomePageActivity.launch(context, clubMember, helper.getLayoutPosition() + 1);
                }
            });
        }
    }
}
