package com.zennolor.ponyclub.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennolor.ponyclub.R;
import com.zennolor.ponyclub.ui.base.BaseActivity;

/**
 * Shows a web page, or a bundled page such as file:///android_asset/xieyi.html, under the given
 * action bar title.
 */
public class WebViewActivity extends BaseActivity {
    private WebView webView;

    public static void launch(Context context, String url, String title) {
        context.startActivity(new Intent(context, WebViewActivity.class)
                .putExtra("url", url)
                .putExtra("title", title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setupActionBar();
        setActionBarTitle(getIntent().getStringExtra("title"));

        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
