package com.common;

import android.content.Context;

import cn.sylato.UbiaApplication;
import cn.sylato.util.MD5Util;

import com.api.ApiClient;
import com.api.HttpApi;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.service.pay.json.PayloadResult;
import com.service.pay.json.order.Order;
import com.service.pay.json.order.UpgradeOrder;
import com.service.pay.json.product.ServiceList;
import com.service.pay.json.sign.PaySign;
import com.service.pay.weixin.gsonbean.WeixinOrder;

/**
 * HTTP client of the service shop (products, orders, signing, history) on the app's server.
 */
public class PayRequestClient {
    private static PayRequestClient instance;

    public static synchronized PayRequestClient getInstance() {
        if (instance == null) {
            instance = new PayRequestClient();
        }
        return instance;
    }

    /**
     * Address of the PayPal page of an order, signed with the MD5 of its query.
     */
    public String getSign(String token, int orderId) {
        String query = "order_id=" + orderId + "&token=" + token;
        return HttpApi.getServerUrl(UbiaApplication.context) + "pay/paypal?" + query + "&sign=" + MD5Util.string2MD5(query);
    }

    public void requestServiceList(Context context, AsyncHttpResponseHandler handler, ServiceList bean) {
        post(context, "api/v3/pay/services", bean, handler);
    }

    public void requestUpgradeOrder(Context context, UpgradeOrder bean, AsyncHttpResponseHandler handler) {
        post(context, "api/v3/pay/upgrade_order", bean, handler);
    }

    public void requestOrder(Context context, AsyncHttpResponseHandler handler, Order bean) {
        post(context, "api/v3/pay/order", bean, handler);
    }

    // Alipay order string
    public void requestSign(Context context, AsyncHttpResponseHandler handler, PaySign bean) {
        post(context, "api/v3/pay/alipay_sign", bean, handler);
    }

    public void requestVerify(Context context, AsyncHttpResponseHandler handler, PayloadResult bean) {
        post(context, "api/v3/pay/verify", bean, handler);
    }

    // WeChat pay request fields
    public void requestWxSign(Context context, AsyncHttpResponseHandler handler, PaySign bean) {
        post(context, "api/v3/pay/wx_sign", bean, handler);
    }

    public void requestWxOrderInfo(Context context, AsyncHttpResponseHandler handler, WeixinOrder bean) {
        post(context, "api/v3/pay/wx_order", bean, handler);
    }

    public void requestPayHistory(Context context, AsyncHttpResponseHandler handler, Order bean) {
        post(context, "api/v3/pay/history", bean, handler);
    }

    // posted by ApiClient with the app's context (PayApiClient keeps the context of its first
    // caller, which may be gone)
    private void post(Context context, String path, Object bean, AsyncHttpResponseHandler handler) {
        ApiClient.getInstance().post(UbiaApplication.context, path, bean, handler);
    }
}
