/*
 * Builds the settings screen with rows for about, feedback, cache clearing, the bound mobile
 * number, and a logout button; initItem sets up each row from a shared row layout. Clickable rows
 * and the logout button route through one onClick switch on view id. The cache row's content view
 * is kept in tvCache; it shows a placeholder, then the size reported asynchronously by
 * CacheHelper, and is reset after a confirmed clear. A confirmed logout starts AccountService with
 * a logout action and then opens login through launchBySingleTask.
 */
package com.zennolor.ponyclub.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zennolor.ponyclub.R;
import com.zennolor.ponyclub.model.UserProfile;
import com.zennolor.ponyclub.service.AccountService;
import com.zennolor.ponyclub.ui.base.BaseActivity;
import com.zennolor.ponyclub.utils.CacheHelper;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Content view of the cache row, written by the initCacheSize callback and by clearCache.
     */
    private TextView tvCache;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupActionBar();
        initView();
        // This must run after initView, because its callback writes into tvCache, which initView
        // assigns.
        initCacheSize();
    }

    private void initView() {
        UserProfile userProfile = UserProfile.read(context);

        initItem(R.id.row_about, "关于我们", "", this);
        initItem(R.id.row_feedback, "意见反馈", "", this);
        // The "0.00M" placeholder shows until the initCacheSize callback reports the real size.
        tvCache = initItem(R.id.row_clear, "清除缓存", "0.00M", this);
        // A null listener makes this row display-only: it gets no click handler and its arrow is
        // hidden.
        initItem(R.id.row_mobile_number, "绑定手机", userProfile.mobileNumber, null);
        // The logout button is not an initItem row, so it takes the listener directly.
        findViewById(R.id.btn_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.row_about:
                AboutUsActivity.launch(context);
                break;
            case R.id.row_feedback:
                FeedbackActivity.launch(context);
                break;
            case R.id.row_clear:
                clearCache();
                break;
            case R.id.btn_logout:
                doLogout();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the row icon, fills name and content, and either attaches the listener to the whole
     * row or hides the arrow when there is none. It returns the content view so a caller can
     * update it later, as the cache row does.
     */
    private TextView initItem(int resId, String name, String content, View.OnClickListener listener) {
        View item = findViewById(resId);
        item.findViewById(R.id.img_icon).setVisibility(View.GONE);
        TextView tvName = ((TextView) item.findViewById(R.id.tv_name));
        tvName.setText(name);
        TextView tvContent = ((TextView) item.findViewById(R.id.tv_content));
        tvContent.setText(content);
        ImageView imgArrow = (ImageView) item.findViewById(R.id.img_arrow);
        if (listener == null) {
            imgArrow.setVisibility(View.GONE);
        } else {
            item.setOnClickListener(listener);
        }
        return tvContent;
    }

    private void clearCache() {
        new MaterialDialog.Builder(context)
                .title("提示")
                .content("缓存可以让您浏览更加流畅，您确定要清理缓存吗？")
                .positiveText("清理")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // After clearing through the application context, the label is reset to
                        // the placeholder rather than measured again.
                        CacheHelper.clear(context.getApplicationContext());
                        tvCache.setText("0.00M");
                    }
                })
                .show();
    }

    private void initCacheSize() {
        CacheHelper.getGlideCacheSize(context, new CacheHelper.CacheSizeListener() {
            @Override
            public void onCache(String sizeText) {
                tvCache.setText(sizeText);
            }
        });
    }

    public void doLogout() {
        new MaterialDialog.Builder(context)
                .title("确定退出吗？")
                .positiveText("确定")
                .negativeText("取消")
                .negativeColor(ContextCompat.getColor(context, R.color.grey_600))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        // Logout is requested as an action on AccountService; login is then
                        // launched with the task cleared, so this screen and the main screen are
                        // removed.
                        Intent service = new Intent(context, AccountService.class);
                        service.setAction("com.zennolor.ponyclub.action.logout");
                        context.startService(service);

                        LoginActivity.launchBySingleTask(context);
                    }
                })
                .show();
    }
}
