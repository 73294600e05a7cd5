/*
 * Shows a club member's page from a Parcelable member and an int rank, both passed by launch.
 * onCreate pulls the two extras by calling onNewIntent, which finishes the activity when either
 * one is missing. Only after that check does it set up the action bar title and fill in the
 * avatar, nickname, rank and a highlighted ride count.
 */
package com.zennolor.ponyclub.ui.club;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennolor.ponyclub.R;
import com.zennolor.ponyclub.model.ClubMember;
import com.zennolor.ponyclub.ui.base.BaseActivity;
import com.zennolor.ponyclub.widget.GlideRoundTransform;

public class ClubHomePageActivity extends BaseActivity {

    private ClubMember clubMember = null;
    private int rank = 0;

    public static void launch(Context context, ClubMember clubMember, int rank) {
        Intent intent = new Intent(context, ClubHomePageActivity.class);
        intent.putExtra("clubMember", clubMember);
        // Rank should be 1 or more; onNewIntent treats 0 as missing.
        intent.putExtra("rank", rank);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_home_page);
        onNewIntent(getIntent());
        if (clubMember == null) {
            // Returning early keeps setActionBarTitle and initView from dereferencing a null
            // member after finish was requested.
            return;
        }
        setupActionBar();
        setActionBarTitle(clubMember.nickname);
        initView();
    }

    private void initView() {
        ImageView imgAvatar = (ImageView) findViewById(R.id.img_avatar);
        TextView tvNickName = (TextView) findViewById(R.id.tv_nickname);
        TextView tvRank = (TextView) findViewById(R.id.tv_rank);
        TextView tvCount = (TextView) findViewById(R.id.tv_club_count);

        Glide.with(context).load(clubMember.avatar)
                .error(R.drawable.default_avatar)
                .placeholder(R.drawable.default_avatar).crossFade()
                .transform(new GlideRoundTransform(context, 66)).into(imgAvatar);
        tvNickName.setText("昵称：" + clubMember.nickname);
        // For rank 3 this shows "排名：第3名".
        tvRank.setText(String.format("排名：第%1$s名", rank));


        // The span starts after the five-character prefix "骑马次数：" and spans the digits of
        // playCount. For playCount 7 it covers index 5 to 6, so only "7" is drawn red and at the
        // huge size.
        int start = 5;
        int length = String.valueOf(clubMember.playCount).length();
        SpannableStringBuilder spannable = new SpannableStringBuilder(String.format("骑马次数："+"%1$s 次", clubMember.playCount));
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_huge));
        spannable.setSpan(span, start, start + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(sizeSpan, start, start + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvCount.setText(spannable);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            clubMember = intent.getParcelableExtra("clubMember");
            rank = intent.getIntExtra("rank", 0);
        }
        // getIntExtra returns 0 when no rank was sent, so 0 doubles as the marker for a missing
        // rank.
        if (clubMember == null || rank == 0) {
            finish();
        }
    }
}
