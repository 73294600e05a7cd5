package com.zennolor.ponyclub.pay;

/**
 * Where a pay screen goes once the payment has an outcome.
 */
public interface PayResultJumper {
    /**
     * 支付成功（服务器已确认）
     */
    void successJump();

    /**
     * 支付失败，或微信不可用
     */
    void failureReturn();

    /**
     * 用户在微信中取消了支付
     */
    void back();
}
