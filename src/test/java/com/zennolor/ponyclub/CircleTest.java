/*
 * Checks the circle timeline against the stub server's three seeded statuses plus any that a test
 * adds. It covers how rows show authors, text, pictures, likes, comments and the delete control,
 * how a refresh and later pages change the list, and how likes, comments and deletions reach the
 * server. Rows are ordered by id from high to low and a page holds 15 statuses, so tests add 12 or
 * 13 statuses to shape the second page.
 */
package com.zennolor.ponyclub;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zennolor.ponyclub.stubs.server.ClubData;
import com.zennolor.ponyclub.ui.card.CardSelectActivity;
import com.zennolor.ponyclub.ui.circle.PushStatusActivity;
import com.zennolor.ponyclub.ui.circle.StatusMessageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CircleTest extends CircleBase {
    /**
     * Consumes the next intent started by main and returns its target class name; it throws if
     * main started nothing.
     */
    private String started() {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void timeline() throws Exception {
        // Together with the three seeded statuses this makes 16, one more than the first page
        // holds.
        for (int i = 1; i <= 13; i++) {
            addStatus(-i, "13900000002", "旧话题" + i);
        }
        open();
        assertEquals(15, data(rv).size());
        // Row 0 is the newest seeded status and was written by another user, so it has no delete
        // control.
        View r = row(rv, 0);
        assertEquals("踏雪", text(r, R.id.tv_nickname));
        assertEquals("新学期的骑术课报名了吗？", text(r, R.id.tv_content));
        assertEquals(View.GONE, r.findViewById(R.id.tv_delete).getVisibility());
        // Row 1 is the logged-in user's own status, with two pictures, comments and a visible
        // delete control.
        r = row(rv, 1);
        assertEquals(2, ((RecyclerView) r.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("踏雪：好羡慕，下次一起去！", text(((ViewGroup) r.findViewById(R.id.tv_comment)).getChildAt(0), R.id.tv_comment));
        assertEquals(View.VISIBLE, r.findViewById(R.id.tv_delete).getVisibility());
        // Row 2 has a poster image and one like, which comes from the logged-in user.
        r = row(rv, 2);
        assertEquals(View.VISIBLE, r.findViewById(R.id.img_poster).getVisibility());
        assertEquals("1", text(r, R.id.tv_like));
        assertEquals("小白马", text(r, R.id.tv_like_person));

        // The new status has the highest id, so after the refresh it heads the list; page 1
        // replaces the data, so the list stays at 15 rather than growing to 16.
        addStatus(50, "13900000003", "刚发的");
        pull(root);
        assertEquals(15, data(rv).size());
        assertEquals("刚发的", data(rv).get(0).text);
        // Reaching position 15, just past the loaded statuses, loads page 2, which holds the last
        // 2 of 17 statuses (3 seeded + 13 + 1 new).
        row(rv, 15);
        settle();
        assertEquals(17, data(rv).size());
        // The oldest added status, id -13, ends the list because ids run from high to low.
        assertEquals(-13, data(rv).get(16).statusId);

        click(main, android.R.id.text1);
        assertEquals(StatusMessageActivity.class.getName(), started());
        click(main, android.R.id.button2);
        assertEquals(PushStatusActivity.class.getName(), started());
        // Once the stored profile is not VIP, the same button starts nothing and shows a dialog
        // with a remind view instead.
        setVip(false);
        click(main, android.R.id.button2);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(dialog().getCustomView().findViewById(R.id.tv_remind));
        // When a non-VIP user taps a status's content, the same kind of dialog appears, and its
        // remind view leads to card selection.
        row(rv, 0).findViewById(R.id.ll_content).performClick();
        dialog().getCustomView().findViewById(R.id.tv_remind).performClick();
        assertEquals(CardSelectActivity.class.getName(), started());
    }

    /** BaseRecyclerMoreFragment: a failed or empty later page keeps the list and page number; page 1 replaces. */
    @Test
    public void pagingRules() throws Exception {
        // With the three seeded statuses this fills exactly one page of 15, so page 2 has nothing
        // at first.
        for (int i = 1; i <= 12; i++) {
            addStatus(-i, "13900000002", "旧话题" + i);
        }
        open();
        // Removing the logged-in user from the server makes the next request fail with the
        // re-login toast, and the list keeps its 15 rows.
        ClubData.User me = server.users.remove(server.userByMobile("13900000001").userId);
        row(rv, 15);
        settle();
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(15, data(rv).size());
        server.users.put(me.userId, me);
        // notifyDataSetChanged rebinds the rows, so scrolling to position 15 again asks for the
        // next page again.
        rv.getAdapter().notifyDataSetChanged();
        row(rv, 15);
        settle();
        // An empty page 2 leaves the list unchanged.
        assertEquals(15, data(rv).size());
        addStatus(-100, "13900000002", "最早的");
        rv.getAdapter().notifyDataSetChanged();
        row(rv, 15);
        settle();
        // Page 2 is requested again, not page 3, so the newly added oldest status arrives as the
        // 16th row.
        assertEquals(16, data(rv).size());
        assertEquals("最早的", data(rv).get(15).text);
        server.users.remove(me.userId);
        // The list is scrolled back to the top before the pull; with the user removed, the refresh
        // fails and all 16 rows remain.
        row(rv, 0);
        pull(root);
        assertEquals(16, data(rv).size());
        server.users.put(me.userId, me);
        pull(root);
        // A successful refresh replaces everything with page 1, which is 15 rows starting at
        // seeded id 3.
        assertEquals(15, data(rv).size());
        assertEquals(3, data(rv).get(0).statusId);
    }

    @Test
    public void likeCommentDelete() throws Exception {
        open();
        // Index 2 backs the top row and index 1 backs the user's own status in row 1.
        ClubData.Status snows = server.statuses.get(2), mine = server.statuses.get(1);
        // Tapping like once adds the user to the likers on the server, and tapping it again
        // removes them.
        row(rv, 0).findViewById(R.id.tv_like).performClick();
        settle();
        assertEquals(1, snows.likers.size());
        View r = row(rv, 0);
        assertEquals("1", text(r, R.id.tv_like));
        assertEquals("小白马", text(r, R.id.tv_like_person));
        r.findViewById(R.id.tv_like).performClick();
        settle();
        assertEquals(0, snows.likers.size());
        assertEquals("0", text(row(rv, 0), R.id.tv_like));
        // With no likes and no comments left, the whole likes-and-comments area is hidden.
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.ll_comment).getVisibility());

        row(rv, 1).findViewById(R.id.img_comment).performClick();
        // The comment is typed into the dialog's input field and sent with its positive button.
        dialog().getInputEditText().setText("下次一起");
        confirm();
        // The new comment goes to the front, both on the server and as the first of the two
        // comment views.
        assertEquals("下次一起", mine.comments.get(0).content);
        ViewGroup comments = (ViewGroup) row(rv, 1).findViewById(R.id.tv_comment);
        assertEquals(2, comments.getChildCount());
        assertEquals("小白马：下次一起", text(comments.getChildAt(0), R.id.tv_comment));
        // Tapping one's own comment asks whether to delete it; confirming removes it and leaves
        // the one older comment.
        comments.getChildAt(0).performClick();
        confirm();
        assertEquals(1, mine.comments.size());
        assertEquals(1, ((ViewGroup) row(rv, 1).findViewById(R.id.tv_comment)).getChildCount());

        // Deleting the status removes it from the server and from the list, leaving ids 3 and 1.
        row(rv, 1).findViewById(R.id.tv_delete).performClick();
        confirm();
        assertFalse(server.statuses.contains(mine));
        assertEquals(2, data(rv).size());
        assertEquals(1, data(rv).get(1).statusId);
    }
}
