/*
 * Shows an about screen with the app's version name from Utils in the version text, and a row that
 * opens the user agreement, an HTML file in the app's assets, in WebViewActivity.
 */
package com.zennolor.ponyclub.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennolor.ponyclub.R;
import com.zennolor.ponyclub.ui.base.BaseActivity;
import com.zennolor.ponyclub.utils.Utils;

import java.util.Locale;

public class AboutUsActivity extends BaseActivity {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, AboutUsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setupActionBar();
        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        // Locale.ENGLISH fixes the formatting whatever the device locale; the version name is
        // placed right after the label text.
        tvVersion.setText(String.format(Locale.ENGLISH, "版本号%1$s", Utils.getVersionName(context)));
        findViewById(R.id.ll_deal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.launch(context, "file:///android_asset/xieyi.html", "用户协议");
            }
        });
    }
}
