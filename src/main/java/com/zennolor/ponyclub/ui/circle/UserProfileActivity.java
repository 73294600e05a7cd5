/*
 * Displays a user profile passed in as a Parcelable extra: nickname, ride count, avatar, and a
 * button that opens that user's status list. onCreate reads the extra by calling onNewIntent,
 * which finishes the activity when no profile arrives. initView then fills the views from the
 * stored profile field.
 */
package com.zennolor.ponyclub.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennolor.ponyclub.R;
import com.zennolor.ponyclub.model.UserProfile;
import com.zennolor.ponyclub.ui.base.BaseActivity;
import com.zennolor.ponyclub.widget.GlideRoundTransform;

public class UserProfileActivity extends BaseActivity {

    private UserProfile profile = null;

    public static void launch(Context context, UserProfile user){
        Intent intent = new Intent(context, UserProfileActivity.class);
        // The key "profile" must match the one read back in onNewIntent.
        intent.putExtra("profile",user);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        setupActionBar();
        // Reuses onNewIntent to load the launching intent's extra. When that has called finish,
        // the return below keeps setTitle and initView from dereferencing a null profile.
        onNewIntent(getIntent());
        if (profile == null) {
            return;
        }
        setTitle(profile.nickname);
        initView();
    }

    private void initView() {
        ImageView imgAvatar = (ImageView)findViewById(R.id.img_avatar);
        TextView tvNickName = (TextView)findViewById(R.id.tv_nickname);
        TextView tvSignature = (TextView)findViewById(R.id.tv_signature);
        TextView tvCount = (TextView)findViewById(R.id.tv_club_count);
        tvNickName.setText(profile.nickname);
        tvSignature.setText("骑马次数:" + profile.playCount + "次");

        // The highlighted span starts after the five-character prefix "骑马次数：" and covers only the
        // digits of playCount. For playCount 12 the text is "骑马次数：12 次", so indices 5 to 7 cover
        // "12", which is drawn red and at the huge font size.
        int start = 5;
        int length = String.valueOf(profile.playCount).length();
        SpannableStringBuilder spannable = new SpannableStringBuilder(String.format("骑马次数："+"%1$s 次", profile.playCount));
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_huge));
        spannable.setSpan(span, start, start + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(sizeSpan, start, start + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvCount.setText(spannable);
        Glide.with(this).load(profile.avatar).crossFade().error(R.drawable.default_avatar)
                .placeholder(R.drawable.default_avatar)
                .transform(new GlideRoundTransform(context, 66)).into(imgAvatar);

        findViewById(R.id.btn_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the userId is passed on; UserStatusActivity loads that user's timeline from
                // it.
                UserStatusActivity.launch(context, profile.userId);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // A missing extra leaves profile null, which triggers finish below.
            profile = intent.getParcelableExtra("profile");
        }
        if (profile == null) {
            finish();
        }
    }
}
