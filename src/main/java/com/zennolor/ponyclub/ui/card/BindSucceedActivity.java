/*
 * Success screen after a card is bound: it shows the stored avatar rounded and the child's
 * nickname from UserProfile. The confirm button, the back key and the action bar home item all end
 * in MainActivity.launchBySingleTask, so leaving this screen returns to the main activity.
 */
package com.zennolor.ponyclub.ui.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennolor.ponyclub.R;
import com.zennolor.ponyclub.model.FamilyMember;
import com.zennolor.ponyclub.model.UserProfile;
import com.zennolor.ponyclub.ui.base.BaseActivity;
import com.zennolor.ponyclub.ui.main.MainActivity;
import com.zennolor.ponyclub.widget.GlideRoundTransform;

/**
 * 绑定成功页面
 */
public class BindSucceedActivity extends BaseActivity {
    private TextView tvName;
    private ImageView imageView;

    public static void launch(Context context) {
        Intent intent = new Intent(context, BindSucceedActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_succeed);
        setupActionBar();
        tvName = (TextView) findViewById(R.id.tv_name);
        imageView = (ImageView) findViewById(R.id.img_avatar);
        View btnSucceed = findViewById(R.id.btn_succeed);
        btnSucceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchMainActivity();
            }
        });
        UserProfile userProfile = UserProfile.read(context);
        Glide.with(this).load(userProfile.avatar)
                .crossFade()
                .error(R.drawable.ic_avatar_picker)
                .placeholder(R.drawable.ic_avatar_picker)
                .transform(new GlideRoundTransform(context, 66))
                .into(imageView);
        // If several members have type "Child", the last one's nickname is shown; with none,
        // tvName keeps its layout text.
        for (FamilyMember familyMember : userProfile.familyMembers) {//绑定儿童名字
            if (familyMember.memberType.equals("Child"))
                tvName.setText(familyMember.nickname);
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity first, then the main activity is launched in single-task
        // mode.
        super.onBackPressed();
        launchMainActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        if (item.getItemId() == android.R.id.home) {
            consumed = true;
            launchMainActivity();
        }
        // Only the home item is handled here; any other item goes to the superclass.
        return consumed ? consumed : super.onOptionsItemSelected(item);
    }

    private void launchMainActivity() {
        MainActivity.launchBySingleTask(context);
    }
}
