/*
 * Lists the user's reservations as ticket cards, one page at a time. loadDataList fetches a page
 * from ReservationApi by page number, and getAdapter supplies TicketAdapter, whose convert fills
 * one card from a Reservation. onLoadFinish sets the empty-tickets layout before passing on to the
 * base class. Cards are coloured by reservationState, with used tickets in grey.
 */
package com.zennolor.ponyclub.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zennolor.ponyclub.R;
import com.zennolor.ponyclub.model.Reservation;
import com.zennolor.ponyclub.net.ReservationApi;
import com.zennolor.ponyclub.net.api.ApiException;
import com.zennolor.ponyclub.ui.base.BaseRecyclerMoreActivity;
import com.zennolor.ponyclub.utils.TimeHelper;

import java.util.List;

public class MyTicketActivity extends BaseRecyclerMoreActivity<Reservation> {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, MyTicketActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recycle);
        setupActionBar();
        initView();
    }

    @Override
    public List<Reservation> loadDataList(int currentPage) throws ApiException {
        return ReservationApi.getInstance(context).listReservations(currentPage);
    }

    @Override
    protected void onLoadFinish() {
        // Inflated with recyclerView as the parent for layout params but not attached, because the
        // adapter shows it in place of rows. It is set before super.onLoadFinish() is called.
        adapter.setEmptyView(LayoutInflater.from(context).inflate(R.layout.layout_ticket_empty, recyclerView, false));
        super.onLoadFinish();
    }

    @Override
    public BaseQuickAdapter<Reservation> getAdapter() {
        return new TicketAdapter();
    }

    private class TicketAdapter extends BaseQuickAdapter<Reservation> {

        TicketAdapter() {
            super(R.layout.row_ticket, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, Reservation item) {
            String user = "";
            // Joins member nicknames with a trailing space each, so members A and B give "A B ".
            for (int i = 0; i < item.members.size(); i++) {
                user += item.members.get(i).nickname + " ";
            }
            String appointTime = null;
            // "Am" and "Pm" add a morning or afternoon label after the date. Any other value
            // leaves appointTime null.
            switch (item.reservationTime) {
                case "Am":
                    appointTime = item.reservationDate + " 上午";
                    break;
                case "Pm":
                    appointTime = item.reservationDate + " 下午";
                    break;
            }
            LinearLayout llActive = helper.getView(R.id.ll_active);
            // The fee block shows only for rows with ticketFee above 0. For example,
            // ticketCount 2 shows as "2(<formatted fee>/人)".
            if (item.ticketFee > 0) {
                llActive.setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_person_number, item.ticketCount + "(" + Reservation.formatPrice(item.ticketFee) + "/人)");
            } else {
                llActive.setVisibility(View.GONE);
            }
            helper.setText(R.id.tv_order_id, "编号：" + item.reservationId)
                    .setText(R.id.tv_total_fee, Reservation.formatPrice(item.totalFee))
                    .setText(R.id.tv_user, user)
                    .setText(R.id.tv_protect, item.harnessCount + "套")
                    .setText(R.id.tv_schedule_time, appointTime)
                    .setText(R.id.tv_time, TimeHelper.parseISODateTime(item.createTime) + "下单");


            //可使用:NotUse,已使用:Used
            switch (item.reservationState) {
                case "NotUse":
                    fillColor(helper, getResources().getColor(R.color.text_secondary), false, item.ticketFee > 0);
                    break;
                case "Used":
                    fillColor(helper, getResources().getColor(R.color.grey_200), true, item.ticketFee > 0);
                    break;
            }
        }

        /**
         * Label views always take the color. Value views take it only for used tickets, and
         * otherwise get back the colours of row_ticket.xml. The person-number pair is coloured
         * only when the reservation has a fee.
         */
        private void fillColor(BaseViewHolder helper, int color, Boolean isUsed, Boolean isActiveDay) {
            helper.setTextColor(R.id.tv_order_id, color)
                    .setTextColor(R.id.tv_order_person, color)
                    .setTextColor(R.id.tv_order_harness, color)
                    .setTextColor(R.id.tv_appoint_time, color)
                    .setTextColor(R.id.tv_time, color);
            // One value colour for user, harness, schedule and person number: grey for used
            // tickets, text_primary otherwise. The total fee instead falls back to red_default.
            int value = isUsed ? color : getResources().getColor(R.color.text_primary);
            helper.setTextColor(R.id.tv_total_fee, isUsed ? color : getResources().getColor(R.color.red_default))
                    .setTextColor(R.id.tv_user, value)
                    .setTextColor(R.id.tv_protect, value)
                    .setTextColor(R.id.tv_schedule_time, value);
            if (isActiveDay) {
                helper.setTextColor(R.id.tv_person_number, value)
                        .setTextColor(R.id.tv_person_number_title, color);
            }
        }
    }

}
