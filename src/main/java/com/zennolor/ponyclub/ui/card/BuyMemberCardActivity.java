/*
 * Shows one membership card for sale, lets the user pick a quantity, and creates the order.
 * initView wires the views, and loadData then fetches the card info through ReservationApi. The
 * root layout stays hidden until that data is bound. Two tabs switch between the product detail
 * and the purchase notice. The buy-now button opens a dialog that hosts a quantity picker inflated
 * once. Its plus and minus buttons keep the count between 1 and 10 and refresh the total. Creating
 * the order sends the count to CardApi, passes the returned order and the loaded card info to
 * CardPayActivity, and closes this screen.
 */
package com.zennolor.ponyclub.ui.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.zennolor.ponyclub.R;
import com.zennolor.ponyclub.model.CardInfo;
import com.zennolor.ponyclub.model.CardsOrder;
import com.zennolor.ponyclub.model.Reservation;
import com.zennolor.ponyclub.net.CardApi;
import com.zennolor.ponyclub.net.ReservationApi;
import com.zennolor.ponyclub.net.api.ApiAsyncTask;
import com.zennolor.ponyclub.net.api.ApiException;
import com.zennolor.ponyclub.ui.base.BaseActivity;
import com.zennolor.ponyclub.utils.ToastHelper;
import com.zennolor.ponyclub.utils.Utils;

/**
 * 购买会员卡界面
 */
public class BuyMemberCardActivity extends BaseActivity implements View.OnClickListener{
    private ImageView imgHead;//图片

    private TextView tvKind;//类别
    private TextView tvFee;//价格
    private TextView tvSevice;//可选服务

    private LinearLayout llDetail;//商品详情
    private LinearLayout llNote;//购买须知

    private TextView tvNote;//购买须知

    private TextView tvGood;//商品详情按钮
    private TextView tvGoodsLine;//选择商品显示的颜色
    private TextView tvBuy;//购买须知按钮
    private TextView tvBuyLine;//选择购买须知显示的颜色

    private LinearLayout llGoods;//最下方的按钮
    private TextView tvGoodDetail;//商品详情
    /**
     * Stays null until loadData succeeds; setTotalFee reads its cardFee whenever the quantity
     * changes.
     */
    private CardInfo cardInfo = null;
    /**
     * Starts at 1, so the first total shown equals a single card's fee; onClick keeps it within 1
     * to 10.
     */
    private int cardNumber = 1;//卡的张数
    private TextView tvCardNumber;
    private TextView tvTotalFee;
    /**
     * The quantity picker is inflated once with no parent and reused as the custom view of every
     * buy-now dialog, so the count and total on it persist between openings.
     */
    private View viewNumber;

    private RelativeLayout rl;

    /**
     * No extras are passed; the screen loads its own card data.
     */
    public static void launch(Context context){
        context.startActivity(new Intent(context,BuyMemberCardActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_member_card);
        setupActionBar();
        // initView must run before loadData, because the task's onPostExecute writes into the
        // views that initView looks up.
        initView();
        loadData();
    }

    /**
     * 请求数据
     */
    private void loadData(){
        // The result is applied only when there is no error and the card info is non-null;
        // otherwise the root layout stays hidden.
        setTask(new ApiAsyncTask<CardInfo>(context,"加载中...") {
            @Override
            protected CardInfo doInBackground() throws ApiException {
                return ReservationApi.getInstance(BuyMemberCardActivity.this.context).getCardInfo();
            }

            @Override
            protected void onPostExecute(CardInfo cardInfo) {
                super.onPostExecute(cardInfo);
                if(!isError()){
                    if(cardInfo != null){
                        // The card info is kept in the field so that setTotalFee and doCreateOrder
                        // can use it later.
                        BuyMemberCardActivity.this.cardInfo = cardInfo;
                        initData(cardInfo);
                    }
                }
            }
        }.execute());
    }

    /**
     * 初始化数据
     * @param cardInfo
     */
    private void initData(CardInfo cardInfo){
        // The total is the unit fee multiplied by the count; for example, a fee of 100 with a
        // count of 3 passes 300 to formatPrice.
        tvTotalFee.setText(Reservation.formatPrice(cardInfo.cardFee * cardNumber));
        tvGoodDetail.setText(cardInfo.desc);
        tvCardNumber.setText(String.valueOf(cardNumber));
        tvKind.setText(cardInfo.name);
        tvFee.setText(Reservation.formatPrice(cardInfo.cardFee));
        tvSevice.setText(cardInfo.service);
        tvNote.setText(cardInfo.notice);
        //加载图片
        int mDeviceWidth = Utils.getDeviceWidth(BuyMemberCardActivity.this);
        // The icon is resized to a square the width of the device, and the default poster is shown
        // while it loads and if it fails.
        Glide.with(context)
                .load(cardInfo.icon)
                .crossFade()
                .override(mDeviceWidth,mDeviceWidth)
                .error(R.drawable.default_poster)
                .placeholder(R.drawable.default_poster)
                .into(imgHead);
        // The page is revealed only after every field has been filled.
        rl.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化控件
     */
    private void initView(){
        rl = (RelativeLayout) findViewById(R.id.activity_buy_member_card);
        // Hidden here and shown again at the end of initData, so a blank page is never shown.
        rl.setVisibility(View.GONE);
        imgHead = (ImageView) findViewById(R.id.img_head);
        tvKind = (TextView) findViewById(R.id.tv_kind);
        tvFee = (TextView) findViewById(R.id.tv_fee);
        tvSevice = (TextView) findViewById(R.id.tv_goods_sevice);
        llDetail = (LinearLayout) findViewById(R.id.ll_detail);
        llNote = (LinearLayout) findViewById(R.id.ll_note);
        tvNote = (TextView) findViewById(R.id.tv_note);
        tvGood = (TextView) findViewById(R.id.tv_good);
        tvGoodsLine = (TextView) findViewById(R.id.tv_good_line);
        tvBuy = (TextView) findViewById(R.id.tv_buy);
        tvBuyLine = (TextView) findViewById(R.id.tv_buy_line);
        llGoods = (LinearLayout) findViewById(R.id.ll_goods);
        TextView tvBuyNow = (TextView) findViewById(R.id.tv_buy_now);
        tvGood.setOnClickListener(this);
        tvBuy.setOnClickListener(this);
        tvBuyNow.setOnClickListener(this);
        // Its child views are looked up from this detached view rather than the activity, because
        // they live only inside the dialog.
        viewNumber = LayoutInflater.from(context).inflate(R.layout.layout_buy_number,null);
        tvCardNumber = (TextView) viewNumber.findViewById(R.id.tv_card_number);
        tvTotalFee = (TextView) viewNumber.findViewById(R.id.tv_total_fee);
        ImageView imgReduce = (ImageView) viewNumber.findViewById(R.id.img_reduce);
        ImageView imgIncrease = (ImageView) viewNumber.findViewById(R.id.img_increase);
        Button btnCreateOrder = (Button) viewNumber.findViewById(R.id.btn_create);
        btnCreateOrder.setOnClickListener(this);
        imgReduce.setOnClickListener(this);
        imgIncrease.setOnClickListener(this);
        tvGoodDetail = (TextView) findViewById(R.id.tv_goods_detail);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_good://商品详情
                setViewGoods();
                break;
            case R.id.tv_buy://购买须知
                setViewBuyNote();
                break;
            case R.id.tv_buy_now:
                // A new dialog is built each time, but it shows the same viewNumber, so the
                // earlier quantity remains.
                new MaterialDialog.Builder(context)
                        .customView(viewNumber,true)
                        .show();
                break;
            case R.id.img_reduce://减法
                // The lower bound is 1: tapping minus at 1 is ignored, and the total is not
                // recomputed.
                if(cardNumber>1){
                    cardNumber--;
                    setTotalFee();
                }
                break;
            case R.id.img_increase://加法
                // The upper bound is 10: at 10 a tap on plus does nothing; for example, 9 becomes
                // 10 and then stays there.
                if(cardNumber<10){
                    cardNumber++;
                    setTotalFee();
                }
                break;
            case R.id.btn_create:
                doCreateOrder();
                break;
        }
    }

    /**
     * 创建订单
     */
    private void doCreateOrder(){
        // The task has no loading message. On error the server message is shown as a toast and the
        // screen stays open. On success the pay screen opens and this one finishes, so back does
        // not return here.
        setTask(new ApiAsyncTask<CardsOrder>() {
            @Override
            protected CardsOrder doInBackground() throws ApiException {
                // Only the count is sent; the returned order carries its own total.
                return CardApi.getInstance(BuyMemberCardActivity.this.context).cardsCreate(cardNumber);
            }

            @Override
            protected void onPostExecute(CardsOrder cardsOrder) {
                super.onPostExecute(cardsOrder);
                if(isError()){
                    ToastHelper.makeText(BuyMemberCardActivity.this.context,message);
                }else{
                    // The card info is passed along so the pay screen can show the icon, name and
                    // unit fee without fetching them again.
                    CardPayActivity.launch(BuyMemberCardActivity.this.context,cardsOrder,cardInfo);
                    finish();
                }
            }
        }.execute());
    }
    /**
     * 设置总价
     */
    private void setTotalFee(){
        // The count label and the total label are updated together so they always match
        // cardNumber.
        tvCardNumber.setText(String.valueOf(cardNumber));
        tvTotalFee.setText(Reservation.formatPrice(cardInfo.cardFee * cardNumber));
    }
    /**
     * 设置商品详情布局
     */
    private void setViewGoods(){
        // Detail tab: highlights its title and underline in the primary colour, greys the notice
        // tab, and shows the bottom bar that holds the buy-now button.
        llDetail.setVisibility(View.VISIBLE);
        llNote.setVisibility(View.GONE);
        tvGood.setTextColor(ContextCompat.getColor(context,R.color.colorPrimary));
        tvGoodsLine.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
        tvBuy.setTextColor(ContextCompat.getColor(context,R.color.grey_750));
        tvBuyLine.setBackgroundColor(ContextCompat.getColor(context,android.R.color.white));
        llGoods.setVisibility(View.VISIBLE);
    }
    /**
     * 设置购买须知布局
     */
    private void setViewBuyNote(){
        // Notice tab: the mirror of setViewGoods, which also hides the bottom bar, so buy-now is
        // reachable only from the detail tab.
        llDetail.setVisibility(View.GONE);
        llNote.setVisibility(View.VISIBLE);
        tvGood.setTextColor(ContextCompat.getColor(context,R.color.grey_750));
        tvGoodsLine.setBackgroundColor(ContextCompat.getColor(context,android.R.color.white));
        tvBuy.setTextColor(ContextCompat.getColor(context,R.color.colorPrimary));
        tvBuyLine.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
        llGoods.setVisibility(View.GONE);
    }
}
