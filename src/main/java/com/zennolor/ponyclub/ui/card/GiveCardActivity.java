/*
 * Lets the user give a membership card to another person identified by a mobile number. The card
 * arrives as a Parcelable extra through launch and is read in onNewIntent before the views are
 * built. initView then shows the card's number and validity period and wires the give button. A
 * valid number starts cardGive, which calls CardApi in a background task. On success a
 * confirmation dialog posts a CardEvent for the card and closes the screen; on failure the task's
 * message is shown as a toast.
 */
package com.zennolor.ponyclub.ui.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zennolor.ponyclub.R;
import com.zennolor.ponyclub.model.Card;
import com.zennolor.ponyclub.model.event.CardEvent;
import com.zennolor.ponyclub.net.CardApi;
import com.zennolor.ponyclub.net.api.ApiAsyncTask;
import com.zennolor.ponyclub.net.api.ApiException;
import com.zennolor.ponyclub.ui.base.BaseActivity;
import com.zennolor.ponyclub.utils.RegularHelper;
import com.zennolor.ponyclub.utils.ToastHelper;

import org.greenrobot.eventbus.EventBus;

public class GiveCardActivity extends BaseActivity {

    /**
     * Set from the launching intent in onNewIntent; both initView and the success callback read
     * it.
     */
    private Card card = null;

    public static void launch(Context context, Card card) {
        Intent intent = new Intent(context, GiveCardActivity.class);
        intent.putExtra("card", card);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_give_card);
        // Must run before initView, which dereferences card; when the intent carries no card,
        // finish is called here.
        onNewIntent(getIntent());
        setupActionBar();
        initView();
    }

    private void initView() {
        TextView tvNumber = (TextView) findViewById(R.id.tv_number);
        TextView tvTime = (TextView) findViewById(R.id.tv_time);

        // Inserting a space at offset 4 splits the number for display, e.g. "12345678" becomes
        // "1234 5678"; StringBuffer.insert requires the number to have at least four characters.
        StringBuffer sb = new StringBuffer(String.valueOf(card.cardNumber));
        String time = String.format("有效期 %1$s 至 %2$s", card.memberStart, card.memberEnd);
        tvNumber.setText(sb.insert(4, " "));
        tvTime.setText(time);

        final EditText edtMobileNumber = (EditText) findViewById(R.id.edt_mobile_number);
        findViewById(R.id.btn_give).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that input made only of spaces counts as empty and gets the first
                // error instead of reaching the format check.
                String mobileNumber = edtMobileNumber.getText().toString().trim();

                if (TextUtils.isEmpty(mobileNumber)) {
                    edtMobileNumber.setError("请输入手机号");
                } else if (!RegularHelper.verifyMobileNumber(mobileNumber)) {
                    edtMobileNumber.setError("请输入有效的手机号");
                } else {
                    cardGive(mobileNumber, card.cardNumber);
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            card = intent.getParcelableExtra("card");
        }

        if (card == null) {
            finish();
        }
    }

    private void cardGive(final String mobileNumber, final String cardNumber) {
        // The string is the progress text shown while the request runs; an ApiException thrown in
        // doInBackground is reported through isError and message in onPostExecute.
        ApiAsyncTask<Void> task = new ApiAsyncTask<Void>(context, "赠送中...") {
            @Override
            protected Void doInBackground() throws ApiException {
                CardApi.getInstance(GiveCardActivity.this.context).cardGive(mobileNumber, cardNumber);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (isError()) {
                    ToastHelper.makeText(GiveCardActivity.this.context, message);
                } else {
                    new MaterialDialog.Builder(GiveCardActivity.this.context)
                            .title("温馨提示")
                            .content("年卡赠送成功")
                            .positiveText("确定")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Posted before finish so subscribers such as NotBindFragment
                                    // can drop this card from their lists once the user confirms
                                    // the success dialog.
                                    EventBus.getDefault().post(new CardEvent(card));
                                    GiveCardActivity.this.finish();
                                }
                            })
                            .show();
                }
            }
        };
        task.execute();
        setTask(task);
    }

}
