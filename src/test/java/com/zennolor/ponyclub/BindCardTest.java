/*
 * Tests the card flow end to end against the stub server. A user with no cards who taps buy is
 * sent to the purchase screen. After a paid order gives two cards, the user picks the second card
 * and binds it with a cropped photo and family names. The test then checks the server's card, user
 * and stored-object state and the profile saved on the device.
 */
package com.zennolor.ponyclub;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zennolor.ponyclub.model.UserProfile;
import com.zennolor.ponyclub.stubs.server.ClubData;
import com.zennolor.ponyclub.stubs.server.ClubServer;
import com.zennolor.ponyclub.ui.card.BindCardActivity;
import com.zennolor.ponyclub.ui.card.BindSucceedActivity;
import com.zennolor.ponyclub.ui.card.BuyMemberCardActivity;
import com.zennolor.ponyclub.ui.card.CardSelectActivity;
import com.zennolor.ponyclub.ui.main.MainActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BindCardTest extends AppTest {

    /** Gives the user n cards: a card order that the test marks paid. */
    static void giveCards(ClubServer server, ClubData.User user, int n) {
        ClubData.Order order = new ClubData.Order();
        // The id depends only on n, so two calls with the same n put one order under one key.
        order.orderId = "TEST" + n;
        order.count = n;
        order.userId = user.userId;
        order.payState = "WaitPay";
        order.paid = true;
        // The map is changed under the server's monitor because the server answers requests on
        // other threads.
        synchronized (server) {
            server.orders.put(order.orderId, order);
        }
    }

    /**
     * Starts the card list and polls until it shows either the buy button or the card rows.
     */
    private CardSelectActivity select() throws Exception {
        final CardSelectActivity select = start(CardSelectActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return select.findViewById(R.id.btn_buy_card) != null || select.findViewById(R.id.ll_card) != null;
            }
        });
        return select;
    }

    @Test
    public void chooseAndBindCard() throws Exception {
        ClubData.User user = login("13800138003");
        CardSelectActivity select = select();
        click(select, R.id.btn_buy_card);
        // Clicking buy starts two activities in order: the purchase screen, then MainActivity.
        assertEquals(BuyMemberCardActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());

        giveCards(server, user, 2);
        select = select();
        LinearLayout list = (LinearLayout) select.findViewById(R.id.ll_card);
        // Only one row shows at first, although the order holds two cards; load more adds the
        // second row.
        assertEquals(1, list.getChildCount());
        click(select, R.id.tv_load_more);
        assertEquals(2, list.getChildCount());
        // The screen shows the number split into 4 and 8 digits, while the intent carries it
        // without the space.
        assertEquals("8866 00000002", text(list.getChildAt(1), R.id.tv_number));
        // Selects the second row, so that card is the one passed on to bind.
        list.getChildAt(1).performClick();
        click(select, R.id.tv_bind);
        Intent intent = shadowOf(select).getNextStartedActivity();
        assertEquals("886600000002", intent.getStringExtra("cardNumber"));

        final BindCardActivity bind = start(BindCardActivity.class, intent);
        assertEquals("您的卡号为：8866 00000002", text(bind, R.id.tv_card_number));
        click(bind, R.id.ll_img);
        ProfileTest.pickAndCrop(bind, ProfileTest.image(600, 800));
        ((EditText) bind.findViewById(R.id.edt_father)).setText("王大");
        ((EditText) bind.findViewById(R.id.edt_mather)).setText("李二");
        click(bind, R.id.btn_bind);
        // An empty child name blocks binding with a field error, and the server's card stays
        // unused.
        assertEquals("请输入姓名", ((EditText) bind.findViewById(R.id.edt_child)).getError().toString());
        idle();
        assertFalse(server.cards.get("886600000002").used);

        ((EditText) bind.findViewById(R.id.edt_child)).setText(" 王小 ");
        click(bind, R.id.btn_bind);
        // Binding answers on a background thread, so the test polls with peek, which leaves the
        // intent in place for the assertion below.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(bind).peekNextStartedActivity() != null;
            }
        });
        assertEquals(BindSucceedActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        assertTrue(server.cards.get("886600000002").used);
        // Only the chosen card is marked used; the order's first card is untouched.
        assertFalse(server.cards.get("886600000001").used);
        assertTrue(user.certified && user.isVip);
        assertTrue(server.objects.containsKey(user.certifiedPhoto.substring("http://".length())));
        UserProfile profile = UserProfile.read(app);
        assertTrue(profile.isVip);
        assertEquals("886600000002", profile.cardNumber);
        // Three family members: the two parents and the child, who comes third.
        assertEquals(3, profile.familyMembers.size());
        assertEquals("王小", profile.familyMembers.get(2).nickname);
        assertEquals("王小", text(start(BindSucceedActivity.class), R.id.tv_name));
    }
}
