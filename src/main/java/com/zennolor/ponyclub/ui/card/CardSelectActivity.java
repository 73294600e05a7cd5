/*
 * Lists the cards returned by CardApi.listCard so the user can pick one to bind. onCreate sets no
 * layout; loadData chooses either the empty-state layout or the selection layout once the list
 * arrives. A load-more toggle switches between showing only the first card and showing all of
 * them. In the full view, tapping a row selects it and redraws the list. The bind button passes
 * the selected card's number to BindCardActivity. The isFirst extra makes back and the skip action
 * open MainActivity.
 */
package com.zennolor.ponyclub.ui.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.ponyclub.R;
import com.zennolor.ponyclub.model.Card;
import com.zennolor.ponyclub.net.CardApi;
import com.zennolor.ponyclub.net.api.ApiAsyncTask;
import com.zennolor.ponyclub.net.api.ApiException;
import com.zennolor.ponyclub.ui.base.BaseActivity;
import com.zennolor.ponyclub.ui.main.MainActivity;
import com.zennolor.ponyclub.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员卡选择界面
 */
public class CardSelectActivity extends BaseActivity implements View.OnClickListener{
    /**
     * The selected card. fillOneCard sets it to the first entry and row taps replace it; fillCard
     * compares it by reference.
     */
    private Card card = null;
    private LinearLayout llCard;
    /**
     * Read from the intent in onNewIntent, with a default of false.
     */
    private boolean isFirst;
    private TextView tvLoadMore;
    /**
     * Replaced by fillOneCard with the latest loaded list; the load-more toggle redraws from it.
     */
    private List<Card> cards = new ArrayList<>();
    /**
     * True while the full list is shown and false while only the first card is shown.
     */
    private boolean isLoadMore = false;
    public static void launch(Context context,boolean isFirst){
        Intent intent = new Intent(context,CardSelectActivity.class);
        intent.putExtra("isFirst", isFirst);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout is set here; loadData sets one when the request finishes, so the view fields
        // stay null until the selection layout is in place.
        onNewIntent(getIntent());
        loadData();
    }

    /**
     * 初始化控件
     */
    private void initView(){
        TextView tvBind = (TextView) findViewById(R.id.tv_bind);
        tvBind.setOnClickListener(this);
        llCard = (LinearLayout) findViewById(R.id.ll_card);
        TextView tvBuy = (TextView) findViewById(R.id.tv_buy);
        tvBuy.setOnClickListener(this);
        tvLoadMore = (TextView) findViewById(R.id.tv_load_more);
        tvLoadMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_buy:
                BuyMemberCardActivity.launch(context);
                break;
            case R.id.tv_load_more:
                // Collapsing calls fillOneCard, which also resets the selection to the first card,
                // so a card picked in the full list is dropped.
                if(isLoadMore){
                    fillOneCard(cards);
                    tvLoadMore.setText("展开查看所有年卡");
                    tvLoadMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_load_more);
                }else{
                    fillCard(cards);
                    tvLoadMore.setText("收起");
                    tvLoadMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_load_less);
                }
                // The flag flips after redrawing, so the next tap does the opposite.
                isLoadMore = !isLoadMore;
                break;
            case R.id.tv_bind:
                // This guards against a tap while nothing is selected.
                if(card == null){
                    ToastHelper.makeText(context,"请选择年卡");
                }else{
                    BindCardActivity.launch(context,card.cardNumber);
                }
                break;
        }
    }
    /**
     * 请求数据
     */
    private void loadData(){
        setTask(new ApiAsyncTask<List<Card>>(context,"加载中...") {
            @Override
            protected List<Card> doInBackground() throws ApiException {
                return CardApi.getInstance(CardSelectActivity.this.context).listCard();
            }

            @Override
            protected void onPostExecute(List<Card> cards) {
                super.onPostExecute(cards);
                if(isError()){
                    // On error the empty-state layout replaces the loading state, and the server
                    // message is also shown.
                    jumpNoCardActivity();
                    ToastHelper.makeText(CardSelectActivity.this.context,message);
                }else{
                    if(cards == null || cards.isEmpty()){
                        jumpNoCardActivity();
                    }else{
                        // initView must follow setContentView here, since the views exist only in
                        // this layout.
                        setContentView(R.layout.activity_card_select);
                        initView();
                        fillOneCard(cards);
                    }
                }
            }
        }.execute());
    }

    /**
     * 跳转没卡的时候的界面
     */
    private void jumpNoCardActivity(){
        // The empty state replaces the whole content view.
        setContentView(R.layout.fragment_not_card);
        findViewById(R.id.btn_buy_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The main screen and the buy screen are launched in that order, and this screen
                // finishes.
                MainActivity.launch(context);
                BuyMemberCardActivity.launch(context);
                finish();
            }
        });
    }
    /**
     * 填充一张年卡信息
     * @param cards
     */
    private void fillOneCard(final List<Card> cards){
        // The container is cleared first so that repeated toggles never stack rows.
        llCard.removeAllViews();
        // Selecting the first card here means the bind button always has a target after the list
        // loads.
        card = cards.get(0);
        this.cards = cards;
        View view = fillViewData(cards.get(0));
        RelativeLayout rlCard = (RelativeLayout) view.findViewById(R.id.rl_card);
        rlCard.setBackground(ContextCompat.getDrawable(context,R.drawable.bg_card_select));
        llCard.addView(view);
    }
    /**
     * 填充年卡信息
     * @param cards
     */
    private void fillCard(final List<Card> cards){
        llCard.removeAllViews();
        for(final Card card : cards){
            View view = fillViewData(card);
            RelativeLayout rlCard = (RelativeLayout) view.findViewById(R.id.rl_card);
            // Reference equality: after a tap on the second row, only that object's row gets the
            // selected background.
            if(this.card == card){
                rlCard.setBackground(ContextCompat.getDrawable(context,R.drawable.bg_card_select));
            }
            // A row tap stores its card and rebuilds the whole list so the highlight moves to it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CardSelectActivity.this.card = card;
                    fillCard(cards);
                }
            });
            llCard.addView(view);
        }
    }

    @NonNull
    private View fillViewData(Card card) {
        // llCard supplies layout params only; the row is attached later by addView.
        View view = LayoutInflater.from(context).inflate(R.layout.row_select_card, llCard, false);
        StringBuffer sb = new StringBuffer(String.valueOf(card.cardNumber));
        // The validity line is built from the raw start and end values, inserted as strings.
        String time = String.format("有效期 %1$s 至 %2$s",card.memberStart,card.memberEnd);

        TextView tvNumber = (TextView) view.findViewById(R.id.tv_number);
        TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
        // A space is inserted after the fourth character; for example, 12345678 is shown as "1234
        // 5678".
        tvNumber.setText(sb.insert(4, " "));
        tvTime.setText(time);
        return view;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent != null){
            isFirst = intent.getBooleanExtra("isFirst",false);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_jump, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Up only finishes, whatever isFirst is.
        if(id == android.R.id.home){
            finish();
        }else if(id == R.id.action_jump){
            // The skip action opens the main screen in single-task mode when isFirst is set and
            // otherwise just closes this one.
            if(isFirst){
                MainActivity.launchBySingleTask(context);
            }else{
                finish();
            }
        }else{
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // super closes this screen, and the main screen is opened afterwards only on a first
        // visit.
        super.onBackPressed();
        if(isFirst){
            MainActivity.launchBySingleTask(context);
        }
    }
}
