/*
 * Event bus message carrying a single flag for the payment outcome; the flag is fixed at
 * construction and read through isStatus.
 */
package com.sdk.leoapplication.bean.event;

/**
 * EventBus 消息：支付结束，status 为 true 表示已支付
 */
public class PaymentFinishMessage {
    private final boolean status;

    public PaymentFinishMessage(boolean status) {
        this.status = status;
    }

    public boolean isStatus() {
        return status;
    }
}
