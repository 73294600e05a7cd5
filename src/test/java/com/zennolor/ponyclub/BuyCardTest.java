/*
 * Drives the member-card purchase flow in Robolectric against the stub server. buyTwo goes through
 * the buy screen and its count dialog, then returns the intent that opens the pay screen, and both
 * tests start CardPayActivity from that intent. One test pays without first calling installWeChat
 * and then cancels the same order. The other fakes a successful WeChat payment and follows it
 * through to the card screen.
 */
package com.zennolor.ponyclub;

import android.app.Dialog;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zennolor.ponyclub.pay.WXPayHandler;
import com.zennolor.ponyclub.stubs.server.ClubData;
import com.zennolor.ponyclub.ui.card.BuyMemberCardActivity;
import com.zennolor.ponyclub.ui.card.CardPayActivity;
import com.zennolor.ponyclub.ui.card.MemberCardActivity;
import com.zennolor.ponyclub.ui.card.PaySucceedActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class BuyCardTest extends AppTest {

    /**
     * Only the latest toast is compared, so a matching toast that was followed by another one will
     * not end the wait.
     */
    static void toast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Buys two cards up to the pay screen, checking the shown info and the count's bounds. */
    private Intent buyTwo() throws Exception {
        final BuyMemberCardActivity buy = start(BuyMemberCardActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "骑士会员年卡".equals(text(buy, R.id.tv_kind));
            }
        });
        // 1980.00 is the price of one card, and every total below is a multiple of it.
        assertEquals("￥1980.00", text(buy, R.id.tv_fee));
        assertEquals(server.cardInfo.service, text(buy, R.id.tv_goods_sevice));
        assertEquals(server.cardInfo.notice, text(buy, R.id.tv_note));
        click(buy, R.id.tv_buy_now);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Pressing reduce at a count of 1 leaves it at 1, which shows the lower bound.
        dialog.findViewById(R.id.img_reduce).performClick();
        assertEquals("1", text(dialog, R.id.tv_card_number));
        // Twelve presses from 1 would reach 13, but the count stops at 10, giving 10 × 1980.00 =
        // 19800.00.
        for (int i = 0; i < 12; i++) {
            dialog.findViewById(R.id.img_increase).performClick();
        }
        assertEquals("10", text(dialog, R.id.tv_card_number));
        assertEquals("￥19800.00", text(dialog, R.id.tv_total_fee));
        // Eight presses from 10 leave 2 cards, so the total becomes 2 × 1980.00 = 3960.00.
        for (int i = 0; i < 8; i++) {
            dialog.findViewById(R.id.img_reduce).performClick();
        }
        assertEquals("￥3960.00", text(dialog, R.id.tv_total_fee));
        dialog.findViewById(R.id.btn_create).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return buy.isFinishing();
            }
        });
        // This reads whichever order the map yields first, so the assertions hold only if that is
        // the order just created.
        ClubData.Order order = server.orders.values().iterator().next();
        assertEquals(2, order.count);
        // The server keeps the fee in hundredths, so 3960.00 is stored as 396000.
        assertEquals(396000, order.totalFee);
        // The buy screen has finished and started the pay screen, and that intent is handed back
        // so a test can open the pay screen more than once.
        Intent pay = shadowOf(buy).getNextStartedActivity();
        assertEquals(CardPayActivity.class.getName(), pay.getComponent().getClassName());
        return pay;
    }

    @Test
    public void buyThenPayFailsAndCancel() throws Exception {
        login("13800138002");
        Intent intent = buyTwo();
        CardPayActivity pay = start(CardPayActivity.class, intent);
        assertEquals("共2张卡", text(pay, R.id.tv_number_card));
        assertEquals("x2", text(pay, R.id.tv_number));
        assertEquals("微信支付（￥3960.00）", text(pay, R.id.btn_pay_card));
        // With no installWeChat call, the pay button ends in the cancelled-order toast and closes
        // the screen, while the server order stays WaitPay.
        click(pay, R.id.btn_pay_card);
        toast("已取消订单！");
        assertEquals(true, pay.isFinishing());
        // This same object is checked again after cancelling, so the server must change the
        // order's state in place rather than replace the entry.
        ClubData.Order order = server.orders.values().iterator().next();
        assertEquals("WaitPay", order.payState);

        // Reusing the intent from buyTwo makes the second pay screen work on the same order.
        pay = start(CardPayActivity.class, intent);
        click(pay, R.id.btn_cancel_card);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The cancel is sent only when the positive button of the confirmation dialog is pressed.
        toast("取消成功！");
        assertEquals("Cancel", order.payState);
        assertEquals(true, pay.isFinishing());
    }

    @Test
    public void paidOrderReachesSucceedScreen() throws Exception {
        login("13800138002");
        // Once WeChat is reported installed, paying hands off to an activity in the com.tencent.mm
        // package.
        installWeChat();

        final CardPayActivity pay = start(CardPayActivity.class, buyTwo());
        click(pay, R.id.btn_pay_card);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent sent = shadowOf(pay).peekNextStartedActivity();
                return sent != null && "com.tencent.mm".equals(sent.getComponent().getPackageName());
            }
        });
        // Consuming the WeChat intent here means the next getNextStartedActivity returns whatever
        // the payment result starts.
        shadowOf(pay).getNextStartedActivity();
        // The pay screen stays open while it waits for the payment result.
        assertFalse(pay.isFinishing());
        ClubData.Order order = server.orders.values().iterator().next();
        // The order is marked paid while holding the server object's monitor, so server code
        // synchronized on it cannot interleave with the write.
        synchronized (server) {
            order.paid = true;
        }
        // A response with errCode 0 is fed straight to the payment handler, which counts as
        // success.
        PayResp resp = new PayResp();
        resp.errCode = 0;
        WXPayHandler.onPayResp(resp);
        toast("已成功支付预约订单！");
        assertEquals(true, pay.isFinishing());
        assertEquals("Complete", order.payState);
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(PaySucceedActivity.class.getName(), next.getComponent().getClassName());

        PaySucceedActivity done = start(PaySucceedActivity.class, next);
        click(done, R.id.btn_bind_card);
        next = shadowOf(done).getNextStartedActivity();
        assertEquals(MemberCardActivity.class.getName(), next.getComponent().getClassName());
        // The card screen must open on tab 1, and the default of 0 would fail this check if the
        // extra were missing.
        assertEquals(1, next.getIntExtra("tab", 0));
        assertEquals(true, done.isFinishing());
    }
}
