/*
 * Screen shown after a successful payment with two buttons. Both open MemberCardActivity, passing
 * 0 for the check-card button and 1 for the bind-card button. Each then finishes this screen, so
 * back navigation does not return to it.
 */
package com.zennolor.ponyclub.ui.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennolor.ponyclub.R;
import com.zennolor.ponyclub.ui.base.BaseActivity;

public class PaySucceedActivity extends BaseActivity {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, PaySucceedActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_succeed);
        setupActionBar();
        findViewById(R.id.btn_check_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberCardActivity.launch(context, 0);
                finish();
            }
        });
        findViewById(R.id.btn_bind_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberCardActivity.launch(context, 1);
                finish();
            }
        });
    }
}
