/*
 * Opens a user's profile from the avatar in the third list row, checks the nickname and ride
 * count, then opens that user's status timeline. The timeline holds two statuses, the status added
 * by addStatus shown last.
 */
package com.zennolor.ponyclub;

import android.support.v7.widget.RecyclerView;

import com.zennolor.ponyclub.ui.circle.UserProfileActivity;
import com.zennolor.ponyclub.ui.circle.UserStatusActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UserPageTest extends CircleBase {

    @Test
    public void profileThenTimeline() throws Exception {
        // The added status gives this user a second status for the timeline to show.
        addStatus(-1, "13900000003", "马场第一天");
        open();
        row(rv, 2).findViewById(R.id.img_avatar).performClick();
        UserProfileActivity profile = follow(main, UserProfileActivity.class);
        assertEquals("追风少年", text(profile.getWindow().getDecorView(), R.id.tv_nickname));
        assertEquals("骑马次数：20 次", text(profile.getWindow().getDecorView(), R.id.tv_club_count));
        click(profile, R.id.btn_circle);
        UserStatusActivity statuses = follow(profile, UserStatusActivity.class);
        settle();
        RecyclerView list = (RecyclerView) statuses.findViewById(R.id.recycler_view);
        // The user's own two statuses are listed, the added one in row 1.
        assertEquals(2, data(list).size());
        assertEquals("今天第一次独立完成了绕桶，太开心了！", text(row(list, 0), R.id.tv_content));
        assertEquals("追风少年", text(row(list, 1), R.id.tv_nickname));
        assertEquals("马场第一天", text(row(list, 1), R.id.tv_content));
    }
}
