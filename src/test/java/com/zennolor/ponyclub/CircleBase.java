/*
 * Shares setup and helpers among the circle tests. open logs in as a VIP, shows the circle tab and
 * fills main, root and rv, which the other helpers and the subclasses then read. The remaining
 * helpers seed statuses and VIP state, read rows and adapter data, press dialog buttons and
 * trigger a refresh. They end in settle, so assertions see the results of finished requests.
 */
package com.zennolor.ponyclub;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zennolor.ponyclub.model.Status;
import com.zennolor.ponyclub.model.UserProfile;
import com.zennolor.ponyclub.stubs.server.ClubData;
import com.zennolor.ponyclub.ui.circle.CircleFragment;
import com.zennolor.ponyclub.ui.main.MainActivity;


import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the circle tests. */
public abstract class CircleBase extends AppTest {
    /**
     * These three are set by open() and stay null until it runs.
     */
    protected MainActivity main;
    protected View root;
    protected RecyclerView rv;

    /** Logs in as the seeded VIP 小白马 and opens the circle tab of MainActivity. */
    protected void open() throws Exception {
        login("13900000001");
        main = start(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(1).performClick();
        idle();
        // Every attached fragment is scanned, and if several are CircleFragment, the view of the
        // last one is kept.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CircleFragment) {
                root = f.getView();
            }
        }
        // If no CircleFragment was found, root is null and this line throws.
        rv = (RecyclerView) root.findViewById(R.id.recycler_view);
        settle();
    }

    /**
     * Takes the intent most recently queued by from, checks its target class and starts that
     * activity with it; it throws if from started nothing.
     */
    protected <A extends Activity> A follow(Activity from, Class<A> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /**
     * Appends a status written by the user with that mobile number and gives it the creation time
     * of the first stored status, so at least one status must already exist.
     */
    protected ClubData.Status addStatus(long id, String mobile, String text) {
        ClubData.Status s = new ClubData.Status();
        s.statusId = id;
        s.user = server.userByMobile(mobile);
        s.userId = s.user.userId;
        s.text = text;
        s.createTime = server.statuses.get(0).createTime;
        server.statuses.add(s);
        return s;
    }

    /**
     * Only the stored profile is rewritten; the server's user record is left unchanged.
     */
    protected void setVip(boolean vip) {
        UserProfile p = UserProfile.read(app);
        p.isVip = vip;
        UserProfile.keep(app, p);
    }

    @SuppressWarnings("unchecked")
    protected static List<Status> data(RecyclerView rv) {
        // The unchecked cast means this works only for lists backed by a BaseQuickAdapter.
        return ((BaseQuickAdapter<Status>) rv.getAdapter()).getData();
    }

    /** Scrolls row i into view and returns it. */
    protected static View row(RecyclerView rv, int i) {
        // If the row is still not laid out after the scroll, findViewHolderForAdapterPosition
        // returns null and itemView throws.
        rv.scrollToPosition(i);
        idle();
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Acts on the latest dialog, then settles so that any request started by the button has
     * finished.
     */
    protected static void confirm() throws Exception {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        settle();
    }

    protected static void pull(View root) throws Exception {
        // Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh directly,
        // so no swipe gesture is needed; this depends on that field name in the support library.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(root.findViewById(R.id.swipe_refresh))).onRefresh();
        settle();
    }

    /** Waits until the app's tasks started so far have ended: AsyncTask runs them one by one. */
    protected static void settle() throws Exception {
        idle();
        // A one-element array lets the callback set a flag that the waiting lambda can read,
        // because captured locals must be effectively final.
        final boolean[] done = {false};
        // This empty task is queued behind the app's earlier tasks, so its onPostExecute runs only
        // after all of them have finished.
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... v) {
                return null;
            }

            protected void onPostExecute(Void v) {
                done[0] = true;
            }
        }.execute();
        waitFor(() -> done[0]);
    }
}
