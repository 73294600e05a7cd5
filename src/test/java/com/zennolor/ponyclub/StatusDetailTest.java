/*
 * Drives the status detail screen opened from the circle list, checking each action against both
 * the stub server data and the list behind it. The first test likes, comments, deletes that
 * comment, then deletes the user's own status from its detail. The second test clears the likers
 * and comments lists to null, then likes and comments both from a list row and from a detail whose
 * server load fails. Both rely on open() from CircleBase to show the list in rv.
 */
package com.zennolor.ponyclub;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zennolor.ponyclub.stubs.server.ClubData;
import com.zennolor.ponyclub.ui.circle.StatusDetailActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StatusDetailTest extends CircleBase {

    @Test
    public void detailLikeCommentDelete() throws Exception {
        open();
        // Server index 2 is the status shown in list row 0, and index 1 the signed-in user's own
        // status in row 1.
        ClubData.Status snows = server.statuses.get(2), mine = server.statuses.get(1);
        ClubData.Comment c = new ClubData.Comment();
        c.statusCommentId = 99;
        c.statusId = 3;
        c.user = server.userByMobile("13900000003");
        c.userId = c.user.userId;
        c.content = "一起报名吧";
        c.createTime = snows.createTime;
        // The comment is placed only in the server data before the detail opens, so seeing it in
        // the detail shows the comments are loaded from the server.
        snows.comments.add(c);
        row(rv, 0).findViewById(R.id.ll_content).performClick();
        StatusDetailActivity detail = follow(main, StatusDetailActivity.class);
        settle();
        RecyclerView comments = (RecyclerView) detail.findViewById(R.id.recycler_comment);
        RecyclerView likers = (RecyclerView) detail.findViewById(R.id.recycler_liker);
        assertEquals("踏雪", text(detail.getWindow().getDecorView(), R.id.tv_nickname));
        assertEquals("一起报名吧", text(row(comments, 0), R.id.tv_comment));
        // With no likers yet the liker section stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_liker).getVisibility());

        click(detail, R.id.tv_like);
        settle();
        assertEquals(1, snows.likers.size());
        assertEquals(1, likers.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_liker).getVisibility());
        // The like made in the detail also reaches the list's data for row 0.
        assertEquals(1, data(rv).get(0).likeCount);

        click(detail, R.id.img_comment);
        dialog().getInputEditText().setText("我也报");
        confirm();
        assertEquals("我也报", snows.comments.get(0).content);
        assertEquals(2, comments.getAdapter().getItemCount());
        // A new comment is put first, both on the server and in the adapter, so the count goes
        // from 1 to 2.
        assertEquals("我也报", text(row(comments, 0), R.id.tv_comment));
        // Clicking one's own comment asks to delete it; confirming brings both counts back to 1.
        row(comments, 0).findViewById(R.id.ll_content).performClick();
        confirm();
        assertEquals(1, snows.comments.size());
        assertEquals(1, comments.getAdapter().getItemCount());

        row(rv, 1).findViewById(R.id.ll_content).performClick();
        detail = follow(main, StatusDetailActivity.class);
        click(detail, R.id.tv_delete);
        confirm();
        // Confirming the delete closes the detail at once, before any settle.
        assertTrue(detail.isFinishing());
        assertFalse(server.statuses.contains(mine));
        assertEquals(2, data(rv).size());
        // Of the two rows left, the second has statusId 1.
        assertEquals(1, data(rv).get(1).statusId);
    }

    /** A status sent without likers or comments takes the first like and comment: in a row, and in the detail while its server copy fails to load. */
    @Test
    public void firstLikeAndCommentWithoutLists() throws Exception {
        open();
        data(rv).get(1).likers = null;
        data(rv).get(1).comments = null;
        // The row is bound again so its views reflect the null lists before the like is clicked.
        rv.getAdapter().notifyItemChanged(1);
        row(rv, 1).findViewById(R.id.tv_like).performClick();
        settle();
        row(rv, 1).findViewById(R.id.img_comment).performClick();
        dialog().getInputEditText().setText("第二条");
        confirm();
        assertEquals("小白马", text(row(rv, 1), R.id.tv_like_person));
        // After the first comment the comment container holds exactly one child view.
        assertEquals(1, ((ViewGroup) row(rv, 1).findViewById(R.id.tv_comment)).getChildCount());

        data(rv).get(0).likers = null;
        data(rv).get(0).comments = null;
        // The user is removed only while the detail opens and settles, and put back before the
        // like, so the load fails but the like and comment requests succeed.
        ClubData.User me = server.users.remove(server.userByMobile("13900000001").userId);
        row(rv, 0).findViewById(R.id.ll_content).performClick();
        StatusDetailActivity detail = follow(main, StatusDetailActivity.class);
        settle();
        server.users.put(me.userId, me);
        click(detail, R.id.tv_like);
        settle();
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.recycler_liker)).getAdapter().getItemCount());
        click(detail, R.id.img_comment);
        dialog().getInputEditText().setText("第一条");
        confirm();
        assertEquals("第一条", text(row((RecyclerView) detail.findViewById(R.id.recycler_comment), 0), R.id.tv_comment));
    }
}
