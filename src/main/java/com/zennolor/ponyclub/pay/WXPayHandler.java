package com.zennolor.ponyclub.pay;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zennolor.ponyclub.R;
import com.zennolor.ponyclub.net.ReservationApi;
import com.zennolor.ponyclub.net.api.ApiAsyncTask;
import com.zennolor.ponyclub.net.api.ApiException;

/**
 * Hands the server's wxPayment to WeChat as soon as it is made. WeChat answers through
 * WXPayEntryActivity, which passes the answer on to the handler waiting for it. A success is
 * checked with the server before successJump; a cancel is back; anything else, or WeChat not
 * being there, is failureReturn.
 */
public class WXPayHandler {
    // The handler whose payment is with WeChat; set while waiting for its answer.
    private static WXPayHandler waitingHandler;

    private Context context;
    private String orderId;
    private PayResultJumper payResultJumper;

    public WXPayHandler(Context context, String orderId, String payParam, PayResultJumper payResultJumper) {
        this.context = context;
        this.orderId = orderId;
        this.payResultJumper = payResultJumper;
        pay(payParam);
    }

    private void pay(String payParam) {
        String appId = context.getString(R.string.wechat_app_id);
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        if (!api.isWXAppInstalled()) {
            payResultJumper.failureReturn();
            return;
        }
        api.registerApp(appId);

        JsonObject json = JsonParser.parseString(payParam).getAsJsonObject();
        PayReq req = new PayReq();
        req.appId = json.get("appid").getAsString();
        req.partnerId = json.get("partnerid").getAsString();
        req.prepayId = json.get("prepayid").getAsString();
        req.packageValue = json.get("package").getAsString();
        req.nonceStr = json.get("noncestr").getAsString();
        req.timeStamp = json.get("timestamp").getAsString();
        req.sign = json.get("sign").getAsString();

        waitingHandler = this;
        if (!api.sendReq(req)) {
            waitingHandler = null;
            payResultJumper.failureReturn();
        }
    }

    /**
     * Called by WXPayEntryActivity with WeChat's answer to the payment.
     */
    public static void onPayResp(BaseResp resp) {
        WXPayHandler handler = waitingHandler;
        waitingHandler = null;
        if (handler != null) {
            handler.handleResp(resp);
        }
    }

    private void handleResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            checkPaid();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            payResultJumper.back();
        } else {
            payResultJumper.failureReturn();
        }
    }

    /**
     * WeChat's success is only the client's word: the order counts as paid once the server says so.
     */
    private void checkPaid() {
        new ApiAsyncTask<Boolean>(context, "正在确认支付结果…") {
            @Override
            protected Boolean doInBackground() throws ApiException {
                return ReservationApi.getInstance(context).isPaid(orderId);
            }

            @Override
            protected void onPostExecute(Boolean paid) {
                super.onPostExecute(paid);
                if (!isError() && paid) {
                    payResultJumper.successJump();
                } else {
                    payResultJumper.failureReturn();
                }
            }
        }.execute();
    }
}
