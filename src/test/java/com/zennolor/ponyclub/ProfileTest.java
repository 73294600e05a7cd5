/*
 * Exercises the profile screen. It shows the logged-in user's one family member, replaces the
 * avatar through the photo picker and crop screen, then edits the nickname in a dialog. Each edit
 * is checked in the kept UserProfile, in the server's user record and, for the nickname, in the
 * row on screen. The image helper is also used by the card test.
 */
package com.zennolor.ponyclub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.zennolor.ponyclub.model.UserProfile;
import com.zennolor.ponyclub.ui.mine.MyProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import me.iwf.photopicker.PhotoPicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    /** Writes a w x h PNG and returns its path. */
    static String image(int w, int h) throws Exception {
        File file = File.createTempFile("pick", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Answers the picker with one photo, runs the crop screen it leads to, and feeds its result back. */
    static void pickAndCrop(Activity screen, String path) {
        // Fails unless the screen launched the picker and then the crop screen, in that order. The
        // crop activity is really created and set up from its request intent so its own result
        // intent is fed back. The started-activity queue is cleared afterwards, so later checks
        // see only new launches.
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(PhotoPicker.REQUEST_CODE, pick.requestCode);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, new ArrayList<>(Collections.singletonList(path))));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        ShadowActivity cropped = shadowOf(Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get());
        assertEquals(Activity.RESULT_OK, cropped.getResultCode());
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, cropped.getResultIntent());
        shadow.clearNextStartedActivities();
    }

    @Test
    public void editAvatarAndNickname() throws Exception {
        final long id = login("13900000001").userId;
        MyProfileActivity screen = start(MyProfileActivity.class);
        LinearLayout family = (LinearLayout) screen.findViewById(R.id.ll_family_container);
        // The account starts with a single child family member, shown as one row.
        assertEquals(1, family.getChildCount());
        assertEquals("孩子", ((TextView) family.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("小明", ((TextView) family.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());

        click(screen, R.id.row_avatar);
        pickAndCrop(screen, image(300, 200));
        // The kept avatar becomes an http URL only after the upload finishes.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return UserProfile.read(app).avatar.startsWith("http");
            }
        });
        String key = server.objects.keySet().iterator().next();
        assertEquals(1, server.objects.size());
        assertEquals("http://" + key, UserProfile.read(app).avatar);
        assertEquals("http://" + key, server.users.get(id).avatar);
        Bitmap uploaded = BitmapFactory.decodeByteArray(server.objects.get(key), 0, server.objects.get(key).length);
        // The upload is 100 by 100 pixels from a 300 by 200 source, so the crop path both squares
        // and scales the image.
        assertEquals(100, uploaded.getWidth());
        assertEquals(100, uploaded.getHeight());

        click(screen, R.id.row_nickname);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("小");
        // A one-character nickname leaves the confirm button disabled; three characters enable it.
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        dialog.getInputEditText().setText("小马哥");
        assertTrue(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "小马哥".equals(UserProfile.read(app).nickname);
            }
        });
        assertEquals("小马哥", server.users.get(id).nickname);
        TextView nickname = (TextView) screen.findViewById(R.id.row_nickname).findViewById(R.id.tv_content);
        // The screen's nickname row must show the new name too.
        waitFor(() -> "小马哥".equals(nickname.getText().toString()));
    }
}
