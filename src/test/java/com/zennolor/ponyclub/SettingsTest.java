/*
 * Checks the settings screen and the feedback screen against the stub server for a signed-in user.
 * The first test fills Glide's disk cache, reads the mobile number and cache size rows, follows
 * the feedback and about rows, and logs out through a dialog and AccountService. The second test
 * checks that blank feedback is refused and that trimmed text is stored under the user's id.
 * Started activities are read back one at a time from Robolectric's record, so the order of next
 * calls must match the order of clicks.
 */
package com.zennolor.ponyclub;

import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.zennolor.ponyclub.model.TokenKeeper;
import com.zennolor.ponyclub.model.UserProfile;
import com.zennolor.ponyclub.service.AccountService;
import com.zennolor.ponyclub.ui.main.AboutUsActivity;
import com.zennolor.ponyclub.ui.main.FeedbackActivity;
import com.zennolor.ponyclub.ui.main.LoginActivity;
import com.zennolor.ponyclub.ui.main.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    @Test
    public void settingsAboutCacheNumberAndLogout() throws Exception {
        login("13800138000");
        File cache = new File(app.getCacheDir(), InternalCacheDiskCacheFactory.DEFAULT_DISK_CACHE_DIR);
        cache.mkdirs();
        // 3 << 19 is 3 × 524288 = 1572864 bytes, exactly 1.5 × 1048576, which is why the
        // clear-cache row is expected to read 1.50M.
        try (FileOutputStream out = new FileOutputStream(new File(cache, "img"))) {
            out.write(new byte[3 << 19]);
        }
        SettingsActivity settings = start(SettingsActivity.class);
        assertEquals("13800138000", text(settings.findViewById(R.id.row_mobile_number), R.id.tv_content));
        // The size row is polled rather than asserted at once, so the test does not depend on when
        // the screen fills it in.
        waitFor(() -> "1.50M".equals(text(settings.findViewById(R.id.row_clear), R.id.tv_content)));

        click(settings, R.id.row_feedback);
        // The feedback screen is only checked by the intent it was started with; it is never built
        // here.
        assertEquals(FeedbackActivity.class.getName(), next(settings).getComponent().getClassName());
        click(settings, R.id.row_about);
        // The about screen is built from the intent settings recorded, so it gets the same extras
        // as in the app.
        AboutUsActivity about = start(AboutUsActivity.class, next(settings));
        assertEquals("版本号1.0", text(about.getWindow().getDecorView(), R.id.tv_version));
        click(about, R.id.ll_deal);
        MainTest.web(about, "file:///android_asset/xieyi.html", "用户协议");

        click(settings, R.id.btn_logout);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Robolectric only records started services, so the recorded intent is used to build
        // AccountService and run handleIntent by hand; the token and profile checks below depend
        // on this step.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(AccountService.class, service).create().handleIntent();
        assertFalse(TokenKeeper.read(app).isSessionValid());
        assertEquals(-1, UserProfile.read(app).userId);
        Intent login = next(settings);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // assertEquals on the whole flag value means any extra flag on the login intent fails the
        // test, not just a missing one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
    }

    @Test
    public void feedbackRefusesEmptySendsTextAndCloses() throws Exception {
        long me = login("13800138000").userId;
        FeedbackActivity feedback = start(FeedbackActivity.class);
        EditText content = feedback.findViewById(R.id.edt_feedback);
        // Whitespace only must count as empty, so the toast is expected and nothing is sent.
        content.setText("  ");
        click(feedback, R.id.btn_feedback);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        content.setText(" 希望多开周末课 ");
        click(feedback, R.id.btn_feedback);
        // Sending is waited on through isFinishing before the server's list is read; reading it
        // earlier could see no feedback.
        waitFor(feedback::isFinishing);
        assertEquals(1, server.feedbacks.size());
        // The stored text has its outer spaces removed.
        assertEquals("希望多开周末课", server.feedbacks.get(0).content);
        assertEquals(me, server.feedbacks.get(0).userId);
    }

    /**
     * Each call takes the next recorded activity intent off the queue, so two calls in a row
     * return different intents.
     */
    private static Intent next(android.app.Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }
}
