/*
 * Covers booking rides. A paid card is bound through the app's CardApi so the account has three
 * family members. The reservation screen is used to choose riders, harnesses, day and tickets, and
 * the pay screen is tried with and without WeChat installed, then cancelled. The pay and
 * ticket-list tests create reservations directly through ReservationApi. Amounts on screen are
 * yuan strings while the server keeps fees in fen, as 23000 against ￥230.00 shows.
 */
package com.zennolor.ponyclub;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zennolor.ponyclub.model.FamilyMember;
import com.zennolor.ponyclub.model.Reservation;
import com.zennolor.ponyclub.model.UserProfile;
import com.zennolor.ponyclub.net.CardApi;
import com.zennolor.ponyclub.net.ReservationApi;
import com.zennolor.ponyclub.pay.WXPayHandler;
import com.zennolor.ponyclub.stubs.server.ClubData;
import com.zennolor.ponyclub.ui.mine.MyTicketActivity;
import com.zennolor.ponyclub.ui.reservation.PayActivity;
import com.zennolor.ponyclub.ui.reservation.ReservationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReservationTest extends AppTest {

    /** A certified VIP with 爸爸, 妈妈 and 宝宝, bound through the app's CardApi with a paid card. */
    private List<FamilyMember> bind() throws Exception {
        CardApi cards = CardApi.getInstance(app);
        server.orders.get(cards.cardsCreate(1).orderId).paid = true;
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1});
        cards.bindCard(photo.getPath(), cards.listCard().get(0).cardNumber, "爸爸", "妈妈", "宝宝");
        return UserProfile.read(app).familyMembers;
    }

    private Reservation reserve(List<FamilyMember> m, String date, String time, int tickets) throws Exception {
        // Chained assignment: members 0 and 2 ride and member 2 takes a harness, giving two riders
        // and one harness. The flags are set on the caller's list objects, so they stay set across
        // repeated calls.
        m.get(0).isChecked = m.get(2).isChecked = m.get(2).isHarnessChecked = true;
        return ReservationApi.getInstance(app).create(m, date, time, tickets);
    }

    /**
     * Looks up a checkbox by id inside the given row of the screen's member container.
     */
    private static CheckBox box(Activity a, int row, int id) {
        return (CheckBox) ((ViewGroup) a.findViewById(R.id.ll_container)).getChildAt(row).findViewById(id);
    }

    /** Picks the day and its first half-day in the screen's dialogs. */
    private static void pickDay(Activity a, LocalDate day) {
        click(a, R.id.row_time);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The half-day list is measured and laid out by hand so its first row exists to be
        // clicked; the stored Am below shows that row is the morning.
        RecyclerView halves = dialog().getRecyclerView();
        halves.measure(0, 0);
        halves.layout(0, 0, 1080, 1920);
        halves.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    @Test
    public void reserveWeekendRideWithTickets() throws Exception {
        login("13900000004");
        ReservationActivity refused = start(ReservationActivity.class);
        // Before a card is bound, the screen opens with a dialog, and confirming it closes the
        // screen.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(refused.isFinishing());
        bind();
        ReservationActivity a = start(ReservationActivity.class);
        // All three members start checked; unchecking row 1 takes ￥70.00 off.
        assertEquals("￥210.00", text(a, R.id.tv_total_fee));
        box(a, 1, R.id.checkbox_user).performClick();
        assertEquals("￥140.00", text(a, R.id.tv_total_fee));
        // The next Saturday, strictly after today.
        LocalDate day = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.SATURDAY));
        pickDay(a, day);
        waitFor(() -> dialog().isShowing() && dialog().getActionButton(DialogAction.POSITIVE).isShown());
        assertEquals("周末为俱乐部活动日，入场每人需购买门票", dialog().getContentView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_active).getVisibility());
        assertEquals("2", text(a, R.id.tv_person_number));
        // The ticket section starts at two, one per rider, and each ticket adds ￥30.00: 140 + 2 ×
        // 30 = 200, and 230 at three.
        assertEquals("￥200.00", text(a, R.id.tv_total_fee));
        // Reduce is disabled at the rider count, and two clicks of increase end at 3.
        assertFalse(a.findViewById(R.id.img_reduce).isClickable());
        click(a, R.id.img_increase);
        click(a, R.id.img_increase);
        assertEquals("3", text(a, R.id.tv_person_number));
        assertEquals("￥230.00", text(a, R.id.tv_total_fee));
        click(a, R.id.img_reduce);
        assertEquals("2", text(a, R.id.tv_person_number));
        assertFalse(a.findViewById(R.id.img_reduce).isClickable());
        click(a, R.id.img_increase);
        click(a, R.id.btn_create);
        waitFor(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
        Reservation r = next.getParcelableExtra("reservation");
        ClubData.Reservation s = server.reservations.get(r.reservationId);
        // Stored as day, half-day, riders, harnesses, tickets and fee in fen: two riders, two
        // harnesses, three tickets and 23000 for the ￥230.00 shown.
        assertEquals(day.toString() + " Am 2 2 3 23000", s.reservationDate + " " + s.reservationTime + " "
                + s.userNumber + " " + s.harnessCount + " " + s.ticketCount + " " + s.totalFee);
        // Row 1 was unchecked, so the second stored member is 宝宝.
        assertEquals("宝宝", s.members.get(1).nickname);
    }

    @Test
    public void payFailsWithoutWeChatThenPaysOrCancels() throws Exception {
        login("13900000004");
        List<FamilyMember> m = bind();
        // A weekday morning with no tickets: two riders and one harness come to ￥120.00.
        Reservation r = reserve(m, "2030-01-07", "Am", 0);
        Intent intent = new Intent(app, PayActivity.class).putExtra("reservation", r);
        PayActivity pay = start(PayActivity.class, intent);
        assertEquals("￥120.00", text(pay, R.id.tv_total_fee));
        // With WeChat absent, pressing pay closes the screen with the cancel toast, and the order
        // stays WaitPay on the server.
        click(pay, R.id.btn_pay);
        waitFor(pay::isFinishing);
        assertEquals("已取消预约订单！", ShadowToast.getTextOfLatestToast());
        assertEquals("WaitPay", server.orders.get(r.reservationId).payState);

        // WeChat installed now: a package with WeChat's signature and its pay entry.
        installWeChat();
        // The order is still WaitPay, so the same intent opens a second pay screen.
        PayActivity paid = start(PayActivity.class, intent);
        click(paid, R.id.btn_pay);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // The server record is marked paid before the WeChat reply is delivered.
        server.orders.get(r.reservationId).paid = true;
        WXPayHandler.onPayResp(new PayResp()); // errCode 0: WeChat says paid
        waitFor(paid::isFinishing);
        assertEquals("已成功支付预约订单！", ShadowToast.getTextOfLatestToast());
        assertEquals(MyTicketActivity.class.getName(),
                shadowOf(paid).getNextStartedActivity().getComponent().getClassName());

        Reservation other = reserve(m, "2030-01-07", "Pm", 0);
        PayActivity cancel = start(PayActivity.class, new Intent(app, PayActivity.class).putExtra("reservation", other));
        // Cancelling asks for confirmation first; the server then records the order as Cancel.
        click(cancel, R.id.btn_cancel);
        assertEquals("您确定要取消订单吗？", dialog().getContentView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(cancel::isFinishing);
        assertEquals("Cancel", server.orders.get(other.reservationId).payState);
    }

    @Test
    public void ticketsArePagedWithFeesMembersHalfDayAndUse() throws Exception {
        login("13900000004");
        List<FamilyMember> m = bind();
        // Fifteen weekday reservations, then one weekend reservation with three tickets, make
        // sixteen.
        for (int i = 0; i < 15; i++) {
            reserve(m, "2030-01-07", "Am", 0);
        }
        // One reservation is marked used directly in the server's records.
        server.reservations.values().iterator().next().reservationState = "Used";
        Reservation weekend = reserve(m, "2030-01-05", "Pm", 3);
        MyTicketActivity a = start(MyTicketActivity.class);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler_view);
        BaseQuickAdapter<?> adapter = (BaseQuickAdapter<?>) list.getAdapter();
        // The first page loads 15 items, and the weekend reservation, created last, is row 0.
        waitFor(() -> adapter.getData().size() == 15);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        String weekendLooks = looks(row);
        assertEquals("编号：" + weekend.reservationId, ((TextView) row.findViewById(R.id.tv_order_id)).getText().toString());
        // Two riders and one harness plus three tickets at ￥30.00 make ￥210.00, against ￥120.00
        // without tickets.
        assertEquals("￥210.00", ((TextView) row.findViewById(R.id.tv_total_fee)).getText().toString());
        // Member names are joined, each followed by a space.
        assertEquals("爸爸 宝宝 ", ((TextView) row.findViewById(R.id.tv_user)).getText().toString());
        assertEquals("1套", ((TextView) row.findViewById(R.id.tv_protect)).getText().toString());
        assertEquals("2030-01-05 下午", ((TextView) row.findViewById(R.id.tv_schedule_time)).getText().toString());
        assertEquals("3(￥30.00/人)", ((TextView) row.findViewById(R.id.tv_person_number)).getText().toString());
        // Scrolling to the end loads the next page with the sixteenth, used reservation; layout is
        // redone so its holder exists.
        list.scrollToPosition(15);
        list.layout(0, 0, 1080, 1920);
        waitFor(() -> adapter.getData().size() == 16);
        list.layout(0, 0, 1080, 1920);
        TextView used = (TextView) list.findViewHolderForAdapterPosition(15).itemView.findViewById(R.id.tv_total_fee);
        // The used reservation's fee is drawn in grey_200.
        assertEquals(a.getResources().getColor(R.color.grey_200), used.getCurrentTextColor());
        assertEquals("2030-01-07 上午", ((TextView) list.findViewHolderForAdapterPosition(14).itemView
                .findViewById(R.id.tv_schedule_time)).getText().toString());
        // The used row bound again to the weekend's ticket, then to a weekday's, shows what a fresh row does.
        String weekdayLooks = looks(list.findViewHolderForAdapterPosition(14).itemView);
        // Position 15 holds the used row, so any grey or weekend-only view left over from earlier
        // binds would differ from the looks recorded for fresh rows.
        BaseViewHolder reused = (BaseViewHolder) list.findViewHolderForAdapterPosition(15);
        adapter.onBindViewHolder(reused, 0);
        assertEquals(weekendLooks, looks(reused.itemView));
        adapter.onBindViewHolder(reused, 14);
        assertEquals(weekdayLooks, looks(reused.itemView));
    }

    @Test
    public void checkboxesKeepRidersHarnessesAndFees() throws Exception {
        login("13900000004");
        bind();
        ReservationActivity a = start(ReservationActivity.class);
        // Unchecking a rider leaves its harness unchecked and takes ￥70.00 off.
        box(a, 0, R.id.checkbox_user).performClick();
        assertFalse(box(a, 0, R.id.checkbox_harness).isChecked());
        assertEquals("￥140.00", text(a, R.id.tv_total_fee));
        // Checking a harness checks its rider too.
        box(a, 0, R.id.checkbox_harness).performClick();
        assertTrue(box(a, 0, R.id.checkbox_user).isChecked());
        assertEquals("￥210.00", text(a, R.id.tv_total_fee));
        // Check-all with everything checked unchecks all, giving ￥0.00; pressed again below, it
        // checks all riders back, giving ￥210.00.
        click(a, R.id.tv_check_all);
        assertEquals("￥0.00", text(a, R.id.tv_total_fee));
        assertFalse(box(a, 2, R.id.checkbox_harness).isChecked());
        // A harness alone on row 2 brings its rider along: ￥70.00.
        box(a, 2, R.id.checkbox_harness).performClick();
        assertEquals("￥70.00", text(a, R.id.tv_total_fee));
        click(a, R.id.tv_check_all);
        assertEquals("￥210.00", text(a, R.id.tv_total_fee));
        // A weekend's tickets, then a weekday, then a rider change: the total shown is what the
        // server charges, and no tickets go with the order.
        pickDay(a, LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.SATURDAY)));
        waitFor(() -> dialog().isShowing() && dialog().getActionButton(DialogAction.POSITIVE).isShown());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // With three riders, the weekend ticket count starts at three.
        assertEquals("3", text(a, R.id.tv_person_number));
        pickDay(a, LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.WEDNESDAY)));
        // A weekday hides the ticket section.
        waitFor(() -> a.findViewById(R.id.ll_active).getVisibility() == View.GONE);
        box(a, 1, R.id.checkbox_user).performClick();
        click(a, R.id.btn_create);
        waitFor(a::isFinishing);
        Reservation r = shadowOf(a).getNextStartedActivity().getParcelableExtra("reservation");
        // After the rider change, the displayed total equals the server's formatted totalFee, and
        // the order carries no tickets from the earlier weekend pick.
        assertEquals(Reservation.formatPrice(server.reservations.get(r.reservationId).totalFee), text(a, R.id.tv_total_fee));
        assertEquals(0, server.reservations.get(r.reservationId).ticketCount);
        // formatPrice turns fen into yuan with two decimals and puts the sign after the currency
        // mark.
        assertEquals("￥19.99 ￥-19.99", Reservation.formatPrice(1999) + " " + Reservation.formatPrice(-1999));
    }
}
