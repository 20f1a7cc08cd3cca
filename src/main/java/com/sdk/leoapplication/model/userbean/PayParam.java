/*
 * Plain holder for one payment handed to SDK.pay. The game fills in the product, role, server and
 * its own bill number, and the order id and pay type are set later through their setters.
 * sendPaySuccess returns orderID, cpBill, productId and price to the game in the code 10 result,
 * and StatisticsImpl logs the order id and product id.
 */
package com.sdk.leoapplication.model.userbean;

/**
 * 一笔支付：游戏填写商品、角色与区服（price 单位为元），SDK 填写订单号与支付方式
 */
public class PayParam {
    /**
     * Named after the pay.order form fields partner_out and is_pay, which Apis declares as
     * strings, so these ints must be converted before sending.
     */
    private int partner_out;
    private int is_pay;
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * Stored as an int, so the amount in yuan has no fractional part. sendPaySuccess puts it into
     * the result as a number.
     */
    private int price;
    private String roleId;
    private String roleName;
    /**
     * The game's own bill number, returned to the game as cp_bill in the code 10 result.
     */
    private String cpBill;
    private String extension;
    private String serverId;
    private String serverName;
    /**
     * Sent back as order_id by sendPaySuccess; it is null until setOrderID is called.
     */
    private String orderID;
    private String payType;

    public int getPartner_out() {
        return partner_out;
    }

    public void setPartner_out(int partner_out) {
        this.partner_out = partner_out;
    }

    public int getIs_pay() {
        return is_pay;
    }

    public void setIs_pay(int is_pay) {
        this.is_pay = is_pay;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getCpBill() {
        return cpBill;
    }

    public void setCpBill(String cpBill) {
        this.cpBill = cpBill;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }
}
