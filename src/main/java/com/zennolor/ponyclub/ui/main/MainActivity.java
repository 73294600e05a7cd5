/*
 * Hosts the app's five bottom tabs, each shown as a fragment in one shared container, and checks
 * for a newer build on start. onCreate first reads the stored session. Without a valid one it
 * opens login and finishes; otherwise it creates the first fragment, builds the bottom bar and
 * starts the update check, in that order. Selecting a tab hides the visible fragment and shows the
 * target, creating the target on its first visit, while currentFragment tracks which one is
 * visible. A dot on the circle tab follows the stored circle count at start, then each
 * MessageCountEvent received through the event bus.
 */
package com.zennolor.ponyclub.ui.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zennolor.ponyclub.R;
import com.zennolor.ponyclub.model.AppVersion;
import com.zennolor.ponyclub.model.MessageCount;
import com.zennolor.ponyclub.model.TokenKeeper;
import com.zennolor.ponyclub.model.event.MessageCountEvent;
import com.zennolor.ponyclub.net.AppApi;
import com.zennolor.ponyclub.net.api.ApiAsyncTask;
import com.zennolor.ponyclub.net.api.ApiException;
import com.zennolor.ponyclub.ui.base.BaseActivity;
import com.zennolor.ponyclub.ui.circle.CircleFragment;
import com.zennolor.ponyclub.ui.club.ClubFragment;
import com.zennolor.ponyclub.ui.course.CourseFragment;
import com.zennolor.ponyclub.ui.event.EventFragment;
import com.zennolor.ponyclub.ui.mine.MineFragment;
import com.zennolor.ponyclub.utils.Utils;

import java.util.Locale;

import me.majiajie.pagerbottomtabstrip.Controller;
import me.majiajie.pagerbottomtabstrip.PagerBottomTabLayout;
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    /**
     * Tab labels in display order. Its length sizes the fragments array, so it must stay in step
     * with the five TAB_ indexes and the five tab items added in initBottomBar.
     */
    public static final String[] TITLES = new String[]{
            "课程",
            "小骑士",
            "俱乐部",
            "发现",
            "我",
    };
    public static final String[] FRAGMENT_TITLES = new String[]{
            "课程",
            "小骑士",
            "俱乐部",
            "发现",
            "我",
    };

    /**
     * Tab indexes match the order tabs are added in initBottomBar; newFragmentInstance maps each
     * index to its fragment class.
     */
    public static final int TAB_COURSE = 0;
    public static final int TAB_CIRCLE = 1;
    public static final int TAB_CLUB = 2;
    public static final int TAB_EVENT = 3;
    public static final int TAB_MINE = 4;
    /**
     * One slot per tab, filled on first visit; a null slot means that tab has never been shown.
     */
    private Fragment[] fragments;
    private Controller controller;
    /**
     * Index of the visible fragment, which is the one hidden on the next tab switch.
     */
    private int currentFragment = 0;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    public static void launchBySingleTask(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // Clearing the task leaves this activity alone in a new task, so back navigation has
        // nothing behind it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs are built anew below, so no saved fragment is restored beside them.
        super.onCreate(null);
        // Registration happens on both branches below, matching the unconditional unregister in
        // onDestroy.
        EventBus.getDefault().register(context);
        if (!TokenKeeper.read(context).isSessionValid()) {
            LoginActivity.launch(context);
            // Finishing here keeps an empty main screen from sitting behind the login screen.
            finish();
        } else {
            setContentView(R.layout.activity_main);
            initFragment();
            initBottomBar();
            checkAppUpdate();
        }
    }

    private void initFragment() {
        // Only the course tab is created up front; the other slots stay null until
        // showTargetFragment first reaches them.
        fragments = new Fragment[TITLES.length];
        fragments[0] = CourseFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.content_main, fragments[0])
                .show(fragments[0])
                .commit();
        currentFragment = 0;
    }

    private void initBottomBar() {
        PagerBottomTabLayout bottomTabLayout = (PagerBottomTabLayout) findViewById(R.id.tab_layout);
        controller = bottomTabLayout.builder()
                .addTabItem(R.drawable.ic_main_course, R.drawable.ic_main_course_drak, TITLES[0])
                .addTabItem(R.drawable.ic_main_circle, R.drawable.ic_main_circle_dark, TITLES[1])
                .addTabItem(R.drawable.ic_main_club, R.drawable.ic_main_club_dark, TITLES[2])
                .addTabItem(R.drawable.ic_main_find, R.drawable.ic_main_find_dark, TITLES[3])
                .addTabItem(R.drawable.ic_main_mine, R.drawable.ic_main_mine_dark, TITLES[4])
                .setDefaultColor(Color.GRAY)
                .build();

        controller.addTabItemClickListener(new OnTabItemSelectListener() {
            @Override
            public void onSelected(int index, Object tag) {
                // Passes the previously visible index. For example, with current 0 and index 2,
                // course is hidden, club is created, added and shown, and currentFragment becomes
                // 2.
                showTargetFragment(currentFragment, index);
            }

            @Override
            public void onRepeatClick(int index, Object tag) {

            }
        });

        // Sets the initial dot from the stored count; later changes arrive through
        // onMessageCountEvent.
        controller.setDisplayOval(TAB_CIRCLE, MessageCount.read(context).circleCount > 0);
    }

    private void showTargetFragment(int current, int target) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // A fragment is created and added only on its first visit; later visits reuse the same
        // instance, which keeps its state while hidden.
        if (fragments[target] == null) {
            fragments[target] = newFragmentInstance(target);
            fragmentTransaction.add(R.id.content_main, fragments[target]);
        }
        // The hide and the show are committed in one transaction, so both take effect together.
        fragmentTransaction.hide(fragments[current]).show(fragments[target]).commit();
        currentFragment = target;
    }

    private Fragment newFragmentInstance(int target) {
        Fragment fragment;
        switch (target) {
            case TAB_CIRCLE:
                fragment = CircleFragment.newInstance();
                break;
            case TAB_CLUB:
                fragment = ClubFragment.newInstance();
                break;
            case TAB_COURSE:
                fragment = CourseFragment.newInstance();
                break;
            case TAB_EVENT:
                fragment = EventFragment.newInstance();
                break;
            case TAB_MINE:
                fragment = MineFragment.newInstance();
                break;
            // An index outside 0 to 4 yields a blank Fragment rather than failing.
            default:
                fragment = new Fragment();
                break;
        }
        return fragment;
    }

    /**
     * Delivered on the main thread because it updates the tab bar view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageCountEvent(MessageCountEvent event) {
        controller.setDisplayOval(TAB_CIRCLE, event.messageCount.circleCount > 0);
    }

    private void checkAppUpdate() {
        ApiAsyncTask<AppVersion> task = new ApiAsyncTask<AppVersion>(context) {
            @Override
            protected AppVersion doInBackground() throws ApiException {
                AppVersion appVersion = AppApi.getInstance(context)
                        .getLatestVersion();
                int currentVersionCode = Utils.getVersionCode(context);
                // Keeps the result only when the server's version code is strictly greater. With
                // version 12 installed, a server version of 12 gives null and no dialog, while 13
                // is returned.
                if (appVersion == null
                        || appVersion.versionCode <= currentVersionCode) {
                    appVersion = null;
                }
                return appVersion;
            }

            @Override
            protected void onPostExecute(final AppVersion appVersion) {
                super.onPostExecute(appVersion);
                if (appVersion != null) {
                    new MaterialDialog.Builder(context)
                            .title("提示")
                            .content(String.format(Locale.ENGLISH,
                                    "有新版本更新了：%1$s build %2$d\n更新内容：%3$s",
                                    appVersion.versionLabel, appVersion.versionCode, appVersion.changeLog))
                            .positiveText("更新")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW)
                                            .setData(Uri.parse(appVersion.url)));
                                    // For a forced update the dialog stays open after the link is
                                    // opened; with autoDismiss off and cancelable false, neither
                                    // back nor an outside touch closes it.
                                    if (!appVersion.isForce) {
                                        dialog.dismiss();
                                    }
                                }
                            })
                            .autoDismiss(false)
                            .cancelable(!appVersion.isForce)
                            .show();
                }
            }
        };
        setTask(task.execute());
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration at the top of onCreate.
        EventBus.getDefault().unregister(context);
        super.onDestroy();
    }
}
