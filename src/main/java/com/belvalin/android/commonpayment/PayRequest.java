/*
 * Holds one payment order that RxWdPayHelper parses from JSON with Gson. Each field is bound to
 * the key in its SerializedName, not to its Java name. Some accessors don't follow the field
 * names: setChannel and getChannel use the field read from key "c", and getCallbackUrl and
 * setCallbackUrl use the one read from key "h".
 */
package com.belvalin.android.commonpayment;

import com.google.gson.annotations.SerializedName;

public class PayRequest {

    @SerializedName("appid")
    private String appId;
    @SerializedName("b")
    private String orderNo;
    @SerializedName("c")
    private String callbackUrl;
    @SerializedName("submerno")
    private String subMerchantNo;
    @SerializedName("e")
    private String notifyUrl;
    @SerializedName("order_desc")
    private String orderDesc;
    @SerializedName("goods_desc")
    private String goodsDesc;
    @SerializedName("h")
    private String callbackUrl2;
    @SerializedName("g")
    private long amount = 0;

    public String getAppId() {
        return appId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getCallbackUrl() {
        return this.callbackUrl2;
    }

    public String getNotifyUrl() {
        return this.notifyUrl;
    }

    /**
     * The channel text that RxWdPayHelper compares against "alipay", "wepay" and "uppay" is stored
     * in the field bound to key "c".
     */
    public void setChannel(String channel) {
        this.callbackUrl = channel;
    }

    public String getChannel() {
        return this.callbackUrl;
    }

    public String getGoodsDesc() {
        return this.goodsDesc;
    }

    public void setSubMerchantNo(String mchno) {
        this.subMerchantNo = mchno;
    }

    public String getSubMerchantNo() {
        return this.subMerchantNo;
    }

    public void setAppId(String id) {
        this.appId = id;
    }

    public void setOrderNo(String orderno) {
        this.orderNo = orderno;
    }

    public void setCallbackUrl(String url) {
        this.callbackUrl2 = url;
    }

    public void setNotifyUrl(String url) {
        this.notifyUrl = url;
    }

    public long getAmount() {
        return this.amount;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public void setOrderDesc(String desc) {
        this.orderDesc = desc;
    }

    public String getOrderDesc() {
        return this.orderDesc;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

}
