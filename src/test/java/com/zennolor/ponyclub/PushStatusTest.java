/*
 * Posts a status from the circle screen. The publish menu refuses empty text and text over 200
 * characters without posting, and two picked photos are added to the grid. A post made while the
 * user is missing from the server fails and keeps the draft. The retried post uploads both photos
 * and puts the new status first in the circle list.
 */
package com.zennolor.ponyclub;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.zennolor.ponyclub.stubs.server.ClubData;
import com.zennolor.ponyclub.ui.circle.PushStatusActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PushStatusTest extends CircleBase {

    @Test
    public void postTextAndPhotos() throws Exception {
        open();
        click(main, android.R.id.button2);
        PushStatusActivity push = follow(main, PushStatusActivity.class);
        shadowOf(push).clickMenuItem(R.id.action_publish);
        assertEquals("请输入话题内容或者选择一张图片", ShadowToast.getTextOfLatestToast());
        EditText edit = (EditText) push.findViewById(R.id.ed_status);
        edit.setText("马".repeat(201));
        shadowOf(push).clickMenuItem(R.id.action_publish);
        assertEquals("话题内容最多能输入200个字", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt reached the server, which still holds its three statuses.
        assertEquals(3, server.statuses.size());

        RecyclerView grid = (RecyclerView) push.findViewById(R.id.recycler_view);
        // Row 0 of the grid is the tile that opens the photo picker.
        row(grid, 0).findViewById(R.id.img_pic).performClick();
        Intent picker = shadowOf(push).getNextStartedActivity();
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File file = File.createTempFile("pic", ".jpg");
            // Each file gets different bytes so each upload can be matched to its source below.
            Files.write(file.toPath(), new byte[]{1, 2, (byte) i});
            paths.add(file.getPath());
        }
        shadowOf(push).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths));
        idle();
        // Two photos plus the add tile make three grid items.
        assertEquals(3, grid.getAdapter().getItemCount());
        edit.setText("今天骑了小白马");
        // A failed post keeps the screen with both photos and the add tile.
        ClubData.User me = server.users.remove(server.userByMobile("13900000001").userId);
        shadowOf(push).clickMenuItem(R.id.action_publish);
        settle();
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(3, grid.getAdapter().getItemCount());
        // Restoring the user lets the same draft be posted.
        server.users.put(me.userId, me);
        shadowOf(push).clickMenuItem(R.id.action_publish);
        waitFor(push::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // The new status is the fourth on the server, after the three already there.
        ClubData.Status status = server.statuses.get(3);
        assertEquals("今天骑了小白马", status.text);
        for (int i = 0; i < 2; i++) {
            assertArrayEquals(Files.readAllBytes(new File(paths.get(i)).toPath()),
                    server.objects.get(status.images.get(i).substring("http://".length())));
        }
        // The circle list shows the new status at the top with the same image URLs.
        assertEquals(status.statusId, data(rv).get(0).statusId);
        assertEquals(status.images, data(rv).get(0).images);
    }
}
