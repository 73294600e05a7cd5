/*
 * Shows an unpaid reservation for review and lets the user either pay for it or cancel it. The
 * reservation arrives as a parcelable extra set by launch and read in onNewIntent. initView then
 * fills the fixed rows, one read-only row per member and, when the reservation carries a ticket
 * fee, a ticket row. Paying first asks the server to create a payment for the reservation id, then
 * passes the returned string to WXPayHandler, whose callbacks close the screen. The cancel button,
 * the home arrow and the back key all lead to one confirmation dialog that can cancel the
 * reservation on the server.
 */
package com.zennolor.ponyclub.ui.reservation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zennolor.ponyclub.R;
import com.zennolor.ponyclub.model.Reservation;
import com.zennolor.ponyclub.model.ReservationMember;
import com.zennolor.ponyclub.net.ReservationApi;
import com.zennolor.ponyclub.net.api.ApiAsyncTask;
import com.zennolor.ponyclub.net.api.ApiException;
import com.zennolor.ponyclub.pay.PayResultJumper;
import com.zennolor.ponyclub.pay.WXPayHandler;
import com.zennolor.ponyclub.ui.base.BaseActivity;
import com.zennolor.ponyclub.ui.mine.MyTicketActivity;
import com.zennolor.ponyclub.utils.TimeHelper;
import com.zennolor.ponyclub.utils.ToastHelper;

import java.util.Locale;

public class PayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set from the launching intent before initView reads it; every row and both server calls use
     * its fields, above all reservationId.
     */
    private Reservation reservation;
    private LinearLayout llActive;
    private TextView tvPersonNumber;
    private TextView tvPrice;

    /**
     * The extra key "reservation" must match the key read back in onNewIntent.
     */
    public static void launch(Context context, Reservation reservation) {
        context.startActivity(new Intent(context, PayActivity.class).putExtra("reservation", reservation));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // Calling onNewIntent here reads the reservation from the starting intent, and it has to
        // come before initView, which dereferences reservation.
        onNewIntent(getIntent());
        setupActionBar();
        initView();
    }

    private void initView() {
        TextView tvTotalFee = (TextView) findViewById(R.id.tv_total_fee);
        tvTotalFee.setText(Reservation.formatPrice(reservation.totalFee));
        // reservationTime is stored as "Am" or "Pm"; any value other than exactly "Am" gets the
        // afternoon label.
        initItem(R.id.row_reservation_time, "预约时间", String.format(Locale.ENGLISH, "%1$s %2$s", reservation.reservationDate,
                reservation.reservationTime.equals("Am") ? "上午" : "下午"));
        initItem(R.id.row_create_time, "下单时间", TimeHelper.parseISODateTime(reservation.createTime));
        initItem(R.id.row_reservation_id, "编号", reservation.reservationId);
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout llContainer = (LinearLayout) findViewById(R.id.ll_container);
        // Appends one read-only row per member to ll_container, in list order.
        for (ReservationMember reservationMember : reservation.members) {
            initMemberItem(reservationMember, llContainer, inflater);
        }
        findViewById(R.id.btn_pay).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        llActive = (LinearLayout) findViewById(R.id.ll_active);
        tvPersonNumber = (TextView) findViewById(R.id.tv_person_number);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        // The ticket row is made visible only when the reservation carries a positive ticket fee;
        // with a zero fee it stays as the layout defines it.
        if (reservation.ticketFee > 0) {
            doActive();
        }
    }

    /**
     * Shows the ticket count and reservation.ticketFee formatted as received, without multiplying
     * the fee by the count.
     */
    private void doActive() {
        llActive.setVisibility(View.VISIBLE);
        tvPersonNumber.setText(String.format("入园人数X%1$s", reservation.ticketCount));
        tvPrice.setText(Reservation.formatPrice(reservation.ticketFee));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null intent leaves the current reservation as it was.
        if (intent != null) {
            reservation = intent.getParcelableExtra("reservation");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                doPay();
                break;
            case R.id.btn_cancel:
                // The cancel button does not close the screen itself; it opens the same
                // confirmation the back key does.
                onBackPressed();
                break;
        }
    }

    private void doPay() {
        // The payment is created off the main thread, and the server's string for this reservation
        // id is passed unchanged to WXPayHandler as its payment data.
        setTask(new ApiAsyncTask<String>(context) {
            @Override
            protected String doInBackground() throws ApiException {
                return ReservationApi.getInstance(PayActivity.this.context).createPayment(reservation.reservationId);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // On an error no payment handler is created, so the screen stays open and the user
                // can try again or cancel.
                if (!isError()) {
                // All three outcomes finish this activity, and only the success path opens the
                // ticket list before closing.
                new WXPayHandler(PayActivity.this.context, reservation.reservationId, result, new PayResultJumper() {
                    @Override
                    public void successJump() {
                        //支付成功
                        MyTicketActivity.launch(PayActivity.this.context);
                        ToastHelper.makeText(PayActivity.this.context, "已成功支付预约订单！");
                        finish();
                    }

                    @Override
                    public void failureReturn() {
                        //支付失败
                        ToastHelper.makeText(PayActivity.this.context, "已取消预约订单！");
                        finish();
                    }

                    @Override
                    public void back() {
                        finish();
                    }
                });
                }
            }
        }.execute());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home arrow also goes through the cancel confirmation, so it cannot leave
        // the screen without the dialog.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Overridden so the back key never leaves directly. The dialog offers to cancel the order,
     * which calls the server, or to return, which only dismisses the dialog. cancelable(false)
     * stops the dialog from closing on an outside touch or the back key, so the user must pick one
     * of the two buttons.
     */
    @Override
    public void onBackPressed() {
        new MaterialDialog.Builder(context)
                .title("提示")
                .content("您确定要取消订单吗？")
                .positiveText("取消订单")
                .positiveColorRes(R.color.red_default)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        cancelReservation();
                    }
                })
                .negativeText("返回")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * Cancels the reservation on the server. The screen closes only on success; on failure it
     * shows the task's message and stays open, so the user can still pay.
     */
    private void cancelReservation() {
        setTask(new ApiAsyncTask<Void>() {
            @Override
            protected Void doInBackground() throws ApiException {
                ReservationApi.getInstance(PayActivity.this.context).cancel(reservation.reservationId);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (isError()) {
                    ToastHelper.makeText(PayActivity.this.context, message);
                } else {
                    ToastHelper.makeText(PayActivity.this.context, "取消成功！");
                    finish();
                }
            }
        }.execute());
    }

    /**
     * Fills one of the fixed rows included in the layout under viewId. Hiding its icon and arrow
     * leaves a plain label and value.
     */
    private void initItem(int viewId, String title, String text) {
        View view = findViewById(viewId);
        view.findViewById(R.id.img_icon).setVisibility(View.GONE);
        view.findViewById(R.id.img_arrow).setVisibility(View.GONE);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_name);
        TextView tvText = (TextView) view.findViewById(R.id.tv_content);
        tvTitle.setText(title);
        tvText.setText(text);
    }

    private void initMemberItem(ReservationMember reservationMember, LinearLayout llContainer,
                                LayoutInflater inflater) {
        // attachToRoot is false so the row gets llContainer's layout params without being attached
        // yet; addView at the end attaches it once.
        View view = inflater.inflate(R.layout.row_schedule, llContainer,false);
        // These checkboxes only display state: checked, disabled, and given a transparent button
        // so no box is drawn.
        CheckBox cbUser = (CheckBox) view.findViewById(R.id.checkbox_user);
        cbUser.setText(reservationMember.nickname);
        cbUser.setChecked(true);
        cbUser.setEnabled(false);
        cbUser.setButtonDrawable(android.R.color.transparent);
        TextView tvUserFee = (TextView) view.findViewById(R.id.tv_user_fee);
        tvUserFee.setText(Reservation.formatPrice(Reservation.PRICE_USER));
        CheckBox cbHarness = (CheckBox) view.findViewById(R.id.checkbox_harness);
        // The harness box is always unchecked here. Whether the member took a harness shows in the
        // fee text instead: the harness price in red when hasHarness is true, otherwise the "none"
        // label in the secondary color.
        cbHarness.setChecked(false);
        cbHarness.setEnabled(false);
        cbHarness.setButtonDrawable(android.R.color.transparent);
        TextView tvProtectFee = (TextView) view.findViewById(R.id.tv_protect_fee);
        tvProtectFee.setText(reservationMember.hasHarness ? Reservation.formatPrice(Reservation.PRICE_HARNESS) : "无  ");
        tvProtectFee.setTextColor(ContextCompat.getColor(context ,
                reservationMember.hasHarness ? R.color.red_default : R.color.text_secondary));
        llContainer.addView(view);
    }
}
