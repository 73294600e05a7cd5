/*
 * Lists the circle notifications returned by CircleApi.listMineTimeMessage as a paged list, where
 * each row is a like or a comment on a status. Opening the screen first zeroes the stored circle
 * message count and posts a zero count on EventBus, and only then sets up the action bar and the
 * list. The inner adapter binds each notification. Taps on the sender's avatar or nickname open
 * that user's profile, and taps on the quoted post open its detail screen.
 */
package com.zennolor.ponyclub.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zennolor.ponyclub.R;
import com.zennolor.ponyclub.model.MessageCount;
import com.zennolor.ponyclub.model.StatusMessage;
import com.zennolor.ponyclub.model.UserProfile;
import com.zennolor.ponyclub.model.event.MessageCountEvent;
import com.zennolor.ponyclub.net.CircleApi;
import com.zennolor.ponyclub.net.api.ApiException;
import com.zennolor.ponyclub.ui.base.BaseRecyclerMoreActivity;
import com.zennolor.ponyclub.utils.TimeHelper;
import com.zennolor.ponyclub.widget.GlideRoundTransform;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class StatusMessageActivity extends BaseRecyclerMoreActivity<StatusMessage> {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, StatusMessageActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recycle);
        // 清除缓存的个数
        MessageCount counter = new MessageCount();
        counter.circleCount = 0;
        // Both steps are needed. keep stores the zero for later reads of the count, while the
        // posted MessageCountEvent reaches subscribers that already hold a count.
        MessageCount.keep(context, counter);
        EventBus.getDefault().post(new MessageCountEvent(new MessageCount(0)));
        setupActionBar();
        initView();

    }


    @Override
    public List<StatusMessage> loadDataList(int targetPage) throws ApiException {
        // Fetches the requested page synchronously. An ApiException is not handled here and goes
        // up to the caller.
        return CircleApi.getInstance(context).listMineTimeMessage(targetPage);
    }

    @Override
    protected void onLoadFinish() {
        // The empty view is attached before super.onLoadFinish runs, so it is in place when the
        // base class finishes the load. It is inflated against recyclerView for layout params but
        // not attached to it, since the adapter takes ownership.
        adapter.setEmptyView(LayoutInflater.from(context).inflate(R.layout.layout_message_empty, recyclerView, false));
        super.onLoadFinish();
    }

    @Override
    public BaseQuickAdapter<StatusMessage> getAdapter() {
        // A new adapter instance is created on each call.
        return new StatusMessageAdapter();
    }

    private class StatusMessageAdapter extends BaseQuickAdapter<StatusMessage> {

        StatusMessageAdapter() {
            // Starts with null data; rows come later from the loaded pages.
            super(R.layout.row_status_msg, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, final StatusMessage message) {
            // Each row shows the sender and a relative time. The quoted original is built from
            // message.status as "author nickname：text".
            helper.setText(R.id.tv_nickname, message.user.nickname)
                    .setText(R.id.tv_time, TimeHelper.buildTimeAgo(message.createTime))
                    .setText(R.id.tv_content_old, message.status.user.nickname + "：" + message.status.text);

            final ImageView imgAvatar = helper.getView(R.id.img_avatar);
            Glide.with(mContext).load(message.user.avatar).crossFade()
                    .error(R.drawable.default_avatar)
                    .placeholder(R.drawable.default_avatar)
                    .transform(new GlideRoundTransform(mContext, 42)).into(imgAvatar);

            ImageView imgAvatarOld = helper.getView(R.id.img_avatar_old);
            Glide.with(mContext).load(message.status.user.avatar).crossFade()
                    .error(R.drawable.default_avatar)
                    .placeholder(R.drawable.default_avatar)
                    .transform(new GlideRoundTransform(mContext, 42)).into(imgAvatarOld);

            // One listener instance serves both the avatar and the nickname, so both open the same
            // sender's profile.
            UserProfileClickListener userProfileClickListener = new UserProfileClickListener(message.user);
            imgAvatar.setOnClickListener(userProfileClickListener);
            helper.getView(R.id.tv_nickname).setOnClickListener(userProfileClickListener);

            View imgLike = helper.getView(R.id.img_like);
            // Both optional views are hidden first because rows are recycled; without this reset a
            // row could keep the like icon or comment text from an earlier item. A "Like" shows
            // only the icon, a "Comment" shows only its content, and any other category leaves
            // both hidden.
            imgLike.setVisibility(View.GONE);
            TextView tvContent = helper.getView(R.id.tv_content);

            tvContent.setVisibility(View.GONE);
            if (message.category.equals("Like")) {
                imgLike.setVisibility(View.VISIBLE);
            } else if (message.category.equals("Comment")) {
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setText(message.content);
            }
            //查看原帖子
            helper.getView(R.id.ll_content).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatusDetailActivity.launch(mContext, message.status);
                }
            });
        }

        /**
         * Holds the user of the message that was bound when the listener was made. A rebind
         * creates and sets a new listener.
         */
        private class UserProfileClickListener implements View.OnClickListener {
            private UserProfile user;

            private UserProfileClickListener(UserProfile user) {
                this.user = user;
            }

            @Override
            public void onClick(View v) {
                UserProfileActivity.launch(mContext, user);
            }
        }


    }

}
