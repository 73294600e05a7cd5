/*
 * Pays for a card order created on the previous screen. onNewIntent reads the order and card info
 * from the intent extras. onCreate calls it before initView, because initView reads both objects
 * to fill the summary and the pay button. The pay button asks ReservationApi for payment
 * parameters for the order id and passes them to WXPayHandler, whose callbacks open the success
 * screen or close this one. Back, the up button and the cancel button all lead to a confirmation
 * dialog whose positive action cancels the order.
 */
package com.zennolor.ponyclub.ui.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.zennolor.ponyclub.R;
import com.zennolor.ponyclub.model.CardInfo;
import com.zennolor.ponyclub.model.CardsOrder;
import com.zennolor.ponyclub.model.Reservation;
import com.zennolor.ponyclub.net.ReservationApi;
import com.zennolor.ponyclub.net.api.ApiAsyncTask;
import com.zennolor.ponyclub.net.api.ApiException;
import com.zennolor.ponyclub.pay.PayResultJumper;
import com.zennolor.ponyclub.pay.WXPayHandler;
import com.zennolor.ponyclub.ui.base.BaseActivity;
import com.zennolor.ponyclub.utils.ToastHelper;

/**
 * 会员卡支付界面
 */
public class CardPayActivity extends BaseActivity{
    /**
     * Both are filled from the extras in onNewIntent, and the screen finishes if either one is
     * missing.
     */
    private CardsOrder cardsOrder = null;
    private CardInfo cardInfo = null;

    public static void launch(Context context,CardsOrder cardsOrder,CardInfo cardInfo){
        Intent intent = new Intent(context,CardPayActivity.class);
        // These keys must match the ones read in onNewIntent; both values are read back with
        // getParcelableExtra.
        intent.putExtra("cardsOrder",cardsOrder);
        intent.putExtra("cardInfo",cardInfo);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_pay);
        // onNewIntent is called directly here so the extras are loaded before initView uses
        // cardsOrder and cardInfo.
        onNewIntent(getIntent());
        setupActionBar();
        initView();
    }

    private void initView(){
        Button btnPay = (Button) findViewById(R.id.btn_pay_card);
        // The label shows the order's formatted total, which comes from the server order rather
        // than fee times count.
        btnPay.setText(String.format("微信支付（%1$s）",Reservation.formatPrice(cardsOrder.totalFee)));
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPay();
            }
        });
        findViewById(R.id.btn_cancel_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button goes through the same confirmation as back, instead of closing
                // the screen at once.
                onBackPressed();
            }
        });
        ImageView imgGoods = (ImageView) findViewById(R.id.img_goods);
        TextView tvKind = (TextView) findViewById(R.id.tv_kind);
        TextView tvNumber = (TextView) findViewById(R.id.tv_number);
        TextView tvPerFee = (TextView) findViewById(R.id.tv_per_fee);
        TextView tvNumberCard = (TextView) findViewById(R.id.tv_number_card);
        TextView tvTotalFee = (TextView) findViewById(R.id.tv_total_fee);

        Glide.with(context).load(cardInfo.icon).error(R.drawable.default_poster).placeholder(R.drawable.default_poster).crossFade().into(imgGoods);
        tvKind.setText(cardInfo.name);
        tvNumber.setText(String.format("x%1$s",cardsOrder.count));
        // The "x" count is hidden for a single card; for example, a count of 3 shows "x3", while a
        // count of 1 shows nothing.
        tvNumber.setVisibility(cardsOrder.count == 1 ? View.GONE :View.VISIBLE);
        tvPerFee.setText(Reservation.formatPrice(cardInfo.cardFee));
        // The summary line repeats the count, for example "共3张卡" for three cards.
        tvNumberCard.setText(String.format("共%1$s张卡",cardsOrder.count));
        tvTotalFee.setText(Reservation.formatPrice(cardsOrder.totalFee));


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent != null){
            cardsOrder = intent.getParcelableExtra("cardsOrder");
            cardInfo = intent.getParcelableExtra("cardInfo");
        }
        // Missing data closes the screen; a null intent leaves both fields null and also leads
        // here.
        if(cardsOrder == null || cardInfo == null){
            finish();
        }
    }
    @Override
    public void onBackPressed() {
        // super is not called, so back never simply leaves the screen. It closes only through a
        // successful cancel or the payment callbacks. cancelable(false) means only the two buttons
        // can dismiss the dialog.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is routed to the same confirmation as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * 执行支付
     */
    private void doPay(){
        // Only a successful request starts payment, with the returned string passed unchanged to
        // WXPayHandler together with the order id.
        setTask(new ApiAsyncTask<String>(context) {
            @Override
            protected String doInBackground() throws ApiException {
                return ReservationApi.getInstance(CardPayActivity.this.context).createPayment(cardsOrder.orderId);
            }

            @Override
            protected void onPostExecute(String payParam) {
                super.onPostExecute(payParam);
                if(!isError()){
                    new WXPayHandler(CardPayActivity.this.context,cardsOrder.orderId,payParam,new PayResultJumper() {
                        @Override
                        public void successJump() {
                            // On success the success screen opens and this one finishes; failure
                            // and back also finish this screen, without opening another.
                            PaySucceedActivity.launch(CardPayActivity.this.context);
                            ToastHelper.makeText(CardPayActivity.this.context, "已成功支付预约订单！");
                            finish();
                        }

                        @Override
                        public void failureReturn() {
                            ToastHelper.makeText(CardPayActivity.this.context, "已取消订单！");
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
    /**
     * 请求取消预约
     */
    private void cancelReservation(){
        // Cancels the order on the server. On error the message is shown and the screen stays
        // open. On success a toast is shown and the screen finishes.
        setTask(new ApiAsyncTask<Void>() {
            @Override
            protected Void doInBackground() throws ApiException {
                ReservationApi.getInstance(CardPayActivity.this.context).cancel(cardsOrder.orderId);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if(isError()){
                    ToastHelper.makeText(CardPayActivity.this.context, message);
                }else{
                    ToastHelper.makeText(CardPayActivity.this.context, "取消成功！");
                    finish();
                }
            }
        }.execute());
    }
}
