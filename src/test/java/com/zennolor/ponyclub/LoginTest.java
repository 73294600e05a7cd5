/*
 * Checks the login flow. Without a session, MainActivity sends the user to login and finishes.
 * With the code the stub server sent, the login screen stores a session, the mobile number and a
 * circle count of zero, then moves on to card selection.
 */
package com.zennolor.ponyclub;

import android.content.Intent;
import android.widget.EditText;

import com.zennolor.ponyclub.model.MessageCount;
import com.zennolor.ponyclub.model.TokenKeeper;
import com.zennolor.ponyclub.model.UserProfile;
import com.zennolor.ponyclub.ui.card.CardSelectActivity;
import com.zennolor.ponyclub.ui.main.LoginActivity;
import com.zennolor.ponyclub.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    @Test
    public void withoutSessionMainOpensLogin() {
        MainActivity main = start(MainActivity.class);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void sendCodeThenLogIn() throws Exception {
        final LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edt_mobile_number)).setText("13800138000");
        // The first request must end with the sent toast before the second request is made.
        click(login, R.id.count_down_60);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "发送成功！".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Sent again while the countdown runs: a single countdown goes on, one second a tick.
        click(login, R.id.count_down_60);
        // The second request also shows a toast, making two in all.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        // Real time passes here, and then the looper is idled so pending updates run before the
        // label is read.
        Thread.sleep(1500);
        idle();
        assertEquals("58s 重新发送", text(login, R.id.text_code_item));
        ((EditText) login.findViewById(R.id.edt_verify)).setText(server.codeSentTo("13800138000"));
        click(login, R.id.btn_login);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertTrue(TokenKeeper.read(app).isSessionValid());
        assertEquals("13800138000", UserProfile.read(app).mobileNumber);
        assertEquals(0, MessageCount.read(app).circleCount);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(CardSelectActivity.class.getName(), next.getComponent().getClassName());
    }
}
