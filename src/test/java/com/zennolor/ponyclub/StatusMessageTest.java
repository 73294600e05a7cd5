/*
 * Checks that liking and commenting on a status raise the unread circle count, that the tab dot
 * and the white point show it, and that opening the message list clears all three. Then each
 * message row's content is checked: the comment row shows its text and the quoted status, the like
 * row shows only the like icon.
 */
package com.zennolor.ponyclub;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zennolor.ponyclub.model.MessageCount;
import com.zennolor.ponyclub.net.CircleApi;
import com.zennolor.ponyclub.ui.circle.StatusMessageActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StatusMessageTest extends CircleBase {

    @Test
    public void messagesClearUnreadCount() throws Exception {
        // The like and comment are sent as this user before open(), giving a count of 2.
        login("13900000002");
        CircleApi.getInstance(app).like(2);
        CircleApi.getInstance(app).comment(2, "好看");
        open();
        assertEquals(2, MessageCount.read(app).circleCount);
        // The unread dot is the second child of the second tab.
        View oval = ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(1)).getChildAt(1);
        assertEquals(View.VISIBLE, oval.getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.text_white_point).getVisibility());
        click(main, android.R.id.text1);
        StatusMessageActivity messages = follow(main, StatusMessageActivity.class);
        settle();
        // Opening the message screen sets the count to 0 and hides both dots.
        assertEquals(0, MessageCount.read(app).circleCount);
        assertEquals(View.GONE, oval.getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.text_white_point).getVisibility());

        RecyclerView list = (RecyclerView) messages.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 is the comment, made after the like, with its text and no like icon.
        View r = row(list, 0);
        assertEquals("踏雪", text(r, R.id.tv_nickname));
        assertEquals("好看", text(r, R.id.tv_content));
        assertEquals(View.GONE, r.findViewById(R.id.img_like).getVisibility());
        assertEquals("小白马：周末的马场阳光正好，小马们都很精神。", text(r, R.id.tv_content_old));
        // Row 1 is the like: icon shown, content text hidden.
        r = row(list, 1);
        assertEquals(View.VISIBLE, r.findViewById(R.id.img_like).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.tv_content).getVisibility());
    }
}
