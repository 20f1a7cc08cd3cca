/*
 * Singleton that turns statistics events into debug log lines; nothing is sent anywhere.
 */
package com.sdk.leoapplication.proxy.statistics;

import com.sdk.leoapplication.model.userbean.PayParam;
import com.sdk.leoapplication.util.LogUtil;

import org.json.JSONObject;

/**
 * 统计事件：项目中没有统计插件，每个事件写入日志
 */
public class StatisticsImpl {
    private static final StatisticsImpl instance = new StatisticsImpl();

    public static StatisticsImpl getInstance() {
        return instance;
    }

    public void setRegisterAccountID(String accountId) {
        LogUtil.d("统计：注册账号 " + accountId);
    }

    /**
     * Only orderID and productId are read from payParam. roleParam is printed through string
     * concatenation, so a null value shows as "null".
     */
    public void setGamePayment(JSONObject roleParam, PayParam payParam, String currency, int amount, int channel, boolean success) {
        LogUtil.d("统计：支付 订单=" + payParam.getOrderID() + " 商品=" + payParam.getProductId() + " 金额=" + amount + currency
                + " 渠道=" + channel + " 成功=" + success + " 角色=" + roleParam);
    }
}
