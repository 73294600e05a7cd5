/*
 * Drives the member-card screens against the test server. A logged-in user gets two cards and
 * binds the first through CardApi. The card screen is then checked for the bound family names and
 * validity dates, and the second, unbound card is given away from its row. The give screen first
 * rejects a ten-digit mobile without moving the card. It then transfers the card to another user,
 * whom the server afterwards records as owner.
 */
package com.zennolor.ponyclub;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zennolor.ponyclub.net.CardApi;
import com.zennolor.ponyclub.stubs.server.ClubData;
import com.zennolor.ponyclub.ui.card.GiveCardActivity;
import com.zennolor.ponyclub.ui.card.MemberCardActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MemberCardTest extends AppTest {

    @Test
    public void boundCardAndGiveUnboundCard() throws Exception {
        ClubData.User user = login("13800138004");
        // Two cards, so one stays unbound after the bind below; the list and server checks expect
        // that one to be 886600000002.
        BindCardTest.giveCards(server, user, 2);
        CardApi.getInstance(app).bindCard(ProfileTest.image(20, 20), "886600000001", "王大", "李二", "王小");

        MemberCardActivity screen = start(MemberCardActivity.class);
        assertEquals("王大", text(screen, R.id.tv_father));
        assertEquals("李二", text(screen, R.id.tv_mother));
        assertEquals("王小", text(screen, R.id.tv_child));
        // Only the first ten characters of the member start and end strings are shown, joined by
        // the double dash.
        assertEquals("有效期：" + user.memberStart.substring(0, 10) + "——" + user.memberEnd.substring(0, 10),
                text(screen, R.id.tv_time));

        click(screen, R.id.tv_tab_not_bind);
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        // Each poll measures and lays the list out at 1080x1920 by hand, so a holder for row 0
        // exists once the unbound cards have loaded.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                return list.findViewHolderForAdapterPosition(0) != null;
            }
        });
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The number is shown as its first four digits, a space, then the rest.
        assertEquals("8866 00000002", text(row, R.id.tv_number));
        assertEquals(View.GONE, row.findViewById(R.id.tv_bind).getVisibility());
        row.findViewById(R.id.tv_give).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();

        final GiveCardActivity give = start(GiveCardActivity.class, intent);
        assertEquals("8866 00000002", text(give, R.id.tv_number));
        EditText mobile = (EditText) give.findViewById(R.id.edt_mobile_number);
        // Ten digits: the give screen sets an error on the field, and after queued work runs the
        // card still belongs to the giver.
        mobile.setText("1380013800");
        click(give, R.id.btn_give);
        assertEquals("请输入有效的手机号", mobile.getError().toString());
        idle();
        assertEquals(user.userId, server.cards.get("886600000002").ownerId);

        mobile.setText("13800138005");
        click(give, R.id.btn_give);
        // The transfer is done once the success dialog appears; confirming it closes the give
        // screen.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof MaterialDialog
                        && "年卡赠送成功".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
            }
        });
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(true, give.isFinishing());
        assertEquals(server.userByMobile("13800138005").userId, server.cards.get("886600000002").ownerId);
        // Back on the card screen, the given card is gone and the unbound list has no rows.
        assertEquals(0, ((BaseQuickAdapter<?>) list.getAdapter()).getData().size());
    }
}
