/*
 * Drives MainActivity and its five tabs against the stub server. It checks the tab labels, the
 * unread dot and the update prompt at start, fragment reuse across tab switches and after
 * recreation, and what each tab's list or page shows and opens. The static helpers at the end
 * support every test: tab switches tabs and returns the single visible tab fragment, and row
 * forces layout at a fixed size so a row can be reached. texts flattens view text for compact
 * comparisons, and web checks a started WebViewActivity.
 */
package com.zennolor.ponyclub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zennolor.ponyclub.model.MessageCount;
import com.zennolor.ponyclub.model.UserProfile;
import com.zennolor.ponyclub.model.event.MessageCountEvent;
import com.zennolor.ponyclub.stubs.server.ClubData;
import com.zennolor.ponyclub.ui.card.BuyMemberCardActivity;
import com.zennolor.ponyclub.ui.card.CardSelectActivity;
import com.zennolor.ponyclub.ui.card.MemberCardActivity;
import com.zennolor.ponyclub.ui.circle.CircleFragment;
import com.zennolor.ponyclub.ui.club.ClubFragment;
import com.zennolor.ponyclub.ui.club.ClubHomePageActivity;
import com.zennolor.ponyclub.ui.course.CourseFragment;
import com.zennolor.ponyclub.ui.event.EventFragment;
import com.zennolor.ponyclub.ui.main.MainActivity;
import com.zennolor.ponyclub.ui.main.SettingsActivity;
import com.zennolor.ponyclub.ui.main.WebViewActivity;
import com.zennolor.ponyclub.ui.mine.MineFragment;
import com.zennolor.ponyclub.ui.mine.MyTicketActivity;
import com.zennolor.ponyclub.ui.reservation.ReservationActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends AppTest {

    @Test
    public void startShowsTabsRedDotAndUpdate() throws Exception {
        login("13900000001");
        // A stored nonzero message count turns on the dot on tab 1 at start.
        MessageCount.keep(app, new MessageCount(3));
        // Version code 2 is treated as newer than the app, so an update dialog appears.
        server.version.versionCode = 2;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity main = controller.get();
        ViewGroup bar = main.findViewById(R.id.tab_layout);
        // texts joins each tab label followed by a bar, in tab order.
        assertEquals("课程|小骑士|俱乐部|发现|我|", texts(bar));
        // Child 1 of tab 1's view is the dot.
        View dot = ((ViewGroup) bar.getChildAt(1)).getChildAt(1);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // The dot is checked right after the post, so the tab bar must handle the event during the
        // post call itself.
        EventBus.getDefault().post(new MessageCountEvent(new MessageCount(0)));
        assertEquals(View.GONE, dot.getVisibility());
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        MaterialDialog update = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(update.getContentView().getText().toString().contains("1.0 build 2"));
        update.getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button starts an intent whose data is the version's URL.
        assertEquals(server.version.url, shadowOf(main).getNextStartedActivity().getDataString());

        Class<?>[] types = {CourseFragment.class, CircleFragment.class, ClubFragment.class,
                EventFragment.class, MineFragment.class};
        Fragment[] seen = {shown(main), null, null, null, null};
        assertTrue(seen[0] instanceof CourseFragment);
        // Tabs 1 to 4 are visited, then all five again; each first visit records the fragment and
        // each later visit must return that same instance, so switching tabs hides and shows
        // fragments rather than replacing them.
        for (int i : new int[]{1, 2, 3, 4, 0, 1, 2, 3, 4}) {
            Fragment f = tab(main, i);
            assertTrue(types[i].isInstance(f));
            assertSame(seen[i] == null ? f : seen[i], f);
            seen[i] = f;
        }
        // Exactly one fragment per tab sits in the content container.
        assertEquals(5, tabs(main).size());
        // Recreated, as on rotation: only a new course tab is there and shown.
        controller.recreate();
        idle();
        assertEquals(1, tabs(controller.get()).size());
        assertTrue(shown(controller.get()) instanceof CourseFragment);
    }

    @Test
    public void coursesWithTipsOpenTheirPage() throws Exception {
        login("13900000001");
        MainActivity main = start(MainActivity.class);
        RecyclerView list = list(shown(main));
        // The list has four rows: a header and three courses.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("我的课程|", texts(row(list, 0)));
        // Expected tips per course: the first shows the tip image, and the next two show their tip
        // text while the other tip view stays hidden.
        String[] tips = {"img", "学习中", "待学习"};
        for (int i = 0; i < 3; i++) {
            View row = row(list, i + 1);
            TextView tip = row.findViewById(R.id.tv_tip);
            assertEquals(server.courses.get(i).label, text(row, R.id.tv_name));
            assertEquals(tips[i], (row.findViewById(R.id.img_tip).getVisibility() == View.VISIBLE ? "img" : "")
                    + (tip.getVisibility() == View.VISIBLE ? tip.getText() : ""));
        }
        // Row 2 is the second course, and its detail line gives its lesson count.
        assertEquals("12课时", text(row(list, 2), R.id.tv_detail));
        // Tapping the row opens the web page with that course's URL and the course-introduction
        // title.
        row(list, 2).performClick();
        web(main, server.courses.get(1).url, "课程介绍");
        // The Waiting row bound again to the Started course shows what a fresh row does.
        String started = looks(row(list, 2));
        // The bind must set both tip views every time, because a holder reused from another state
        // would otherwise keep views from its previous binding.
        RecyclerView.ViewHolder waiting = list.findViewHolderForAdapterPosition(3);
        ((BaseQuickAdapter<?>) list.getAdapter()).onBindViewHolder((BaseViewHolder) waiting, 2);
        assertEquals(started, looks(waiting.itemView));
    }

    @Test
    public void clubMembersPagedForVipBuyCardOtherwise() throws Exception {
        // Adds 17 members with ride counts 0 to 16 on top of the seeded users.
        for (int i = 0; i < 17; i++) {
            ClubData.User u = new ClubData.User();
            u.userId = 20000 + i;
            u.nickname = "会员" + i;
            u.playCount = i;
            server.users.put(u.userId, u);
        }
        login("13900000001");
        MainActivity main = start(MainActivity.class);
        RecyclerView list = list(tab(main, 2));
        // The first page fills at least 16 rows, and scrolling to row 15 loads the rest, bringing
        // the list to 20.
        waitFor(() -> list.getAdapter().getItemCount() >= 16);
        row(list, 15);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        // The last row is the member with 0 rides.
        assertEquals("已骑0次", text(row(list, 19), R.id.tv_club_number));
        // Row 1 is the member with 16 rides, ranked second.
        row(list, 1).performClick();
        ClubHomePageActivity page = start(ClubHomePageActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("昵称：会员16", text(page.getWindow().getDecorView(), R.id.tv_nickname));
        assertEquals("排名：第2名", text(page.getWindow().getDecorView(), R.id.tv_rank));
        assertEquals("骑马次数：16 次", text(page.getWindow().getDecorView(), R.id.tv_club_count));

        // After the profile is marked non-VIP, a new MainActivity shows a buy-card button on the
        // club tab.
        UserProfile p = UserProfile.read(app);
        p.isVip = false;
        UserProfile.keep(app, p);
        MainActivity other = start(MainActivity.class);
        tab(other, 2).getView().findViewById(R.id.btn_buy_card).performClick();
        Intent buy = shadowOf(other).getNextStartedActivity();
        assertEquals(CardSelectActivity.class.getName(), buy.getComponent().getClassName());
        // Because the default passed is true, the extra must be present and set to false.
        assertFalse(buy.getBooleanExtra("isFirst", true));
    }

    @Test
    public void eventsPagedOpenTheirPage() throws Exception {
        // Thirteen added events join the seeded ones; after page 2 loads, the last one added sits
        // at row 16, making 17 rows in all.
        for (int i = 0; i < 13; i++) {
            ClubData.Activity a = new ClubData.Activity();
            a.content = "活动" + i;
            a.url = "http://www.service.example/e" + i;
            server.activities.add(a);
        }
        login("13900000001");
        MainActivity main = start(MainActivity.class);
        RecyclerView list = list(tab(main, 3));
        waitFor(() -> list.getAdapter().getItemCount() >= 16);
        row(list, 15);
        waitFor(() -> list.getAdapter().getItemCount() == 17);
        assertEquals("活动12", text(row(list, 16), R.id.tv_event_title));
        row(list, 16).performClick();
        web(main, "http://www.service.example/e12", "活动详情");
    }

    @Test
    public void mineShowsStoredThenServerProfileAndOpensRows() throws Exception {
        // Changes the nickname and ride count that the server will report, while the stored
        // profile still has the old nickname.
        login("13900000001").nickname = "新名字";
        server.userByMobile("13900000001").playCount = 30;
        MainActivity main = start(MainActivity.class);
        View mine;
        // The tab is opened and checked while holding the server's monitor, so any server work
        // synchronized on it waits until the stored nickname has been seen.
        synchronized (server) {
            mine = tab(main, 4).getView();
            assertEquals("小白马", text(mine, R.id.tv_nickname));
        }
        // The tab then replaces the nickname and the ride count with the server's values.
        waitFor(() -> "新名字".equals(text(mine, R.id.tv_nickname)));
        assertEquals("骑马次数：30次", text(mine, R.id.tv_ride));
        int[] rows = {R.id.row_schedule, R.id.row_ticket, R.id.row_card, R.id.row_buy_card, R.id.row_settings};
        Class<?>[] next = {ReservationActivity.class, MyTicketActivity.class, MemberCardActivity.class,
                BuyMemberCardActivity.class, SettingsActivity.class};
        // Each row starts its own activity, and each intent is consumed in turn.
        for (int i = 0; i < rows.length; i++) {
            mine.findViewById(rows[i]).performClick();
            assertEquals(next[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // The member row opens a bundled asset page, and web also checks that the asset file
        // exists.
        mine.findViewById(R.id.row_member).performClick();
        web(main, "file:///android_asset/qunyi.html", "会员权益");

        UserProfile p = UserProfile.read(app);
        p.isVip = false;
        UserProfile.keep(app, p);
        // Once the user is not VIP, the ticket row starts nothing and shows a prompt whose remind
        // view leads to card selection.
        mine.findViewById(R.id.row_ticket).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.tv_remind).performClick();
        assertEquals(CardSelectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Walks the view tree depth first and appends each TextView's text followed by a bar; a
     * TextView's own children are not visited and other leaves add nothing, so a bar with labels a
     * and b gives "a|b|".
     */
    static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        String s = "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    static Fragment shown(MainActivity main) {
        // Fails if more than one tab fragment is visible, and returns null if none is.
        Fragment shown = null;
        for (Fragment f : tabs(main)) {
            if (!f.isHidden()) {
                assertNull(shown);
                shown = f;
            }
        }
        return shown;
    }

    static List<Fragment> tabs(MainActivity main) {
        List<Fragment> tabs = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only fragments in the content container count as tabs, so any other fragments held
            // by the manager are left out.
            if (f.getId() == R.id.content_main) {
                tabs.add(f);
            }
        }
        return tabs;
    }

    static Fragment tab(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(index).performClick();
        idle();
        return shown(main);
    }

    static RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.recycler_view);
    }

    static View row(RecyclerView list, int position) {
        // scrollToPosition only records the target, so the explicit measure and layout at 1080 by
        // 1920 apply the scroll and bind the rows right away; if the row is still not laid out,
        // the holder is null and this throws.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void web(Activity from, String url, String title) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // This reads the next started intent, so the caller must have just opened the page.
        assertEquals(title, intent.getStringExtra("title"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        if (url.startsWith("file:///android_asset/")) {
            from.getAssets().open(url.substring(22)).close();
        }
    }
}
