/*
 * Wraps payment and package-purchase calls and reports their outcomes to an Android Handler as a
 * Message. Each public request method fills a request bean and hands it, with an asynchronous
 * response handler, to PayRequestClient, or to HttpApi for the data card order. On a reply whose
 * JSON "code" is 0, most methods parse the body with Gson into a Serializable bean and place it in
 * the Message bundle. A non-zero code, a caught parse exception or a transport failure normally
 * sends what = -1 with the text under "msg". Receivers tell results apart by Message.what: 1
 * service list, 2 order, 3 sign, 4 verify, 5 WeChat sign, 6 history, 8 upgrade order.
 */
package com.service.pay;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sylato.bean.json.Card4GPackages;

import com.api.HttpApi;
import com.common.PayRequestClient;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.service.pay.json.PayloadResult;
import com.service.pay.json.order.Order;
import com.service.pay.json.order.OrderList;
import com.service.pay.json.order.UpgradeOrder;
import com.service.pay.json.product.ServiceList;
import com.service.pay.json.product.ServiceListResult;
import com.service.pay.json.sign.PaySign;
import com.service.pay.weixin.gsonbean.WeixinOrder;

import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

public class PayApiClient {
    private static PayApiClient instance;
	private Context context;
	private PayRequestClient apiClient;

    /**
     * Returns the one instance and creates it on the first call. The Context from that first call
     * is kept, and contexts passed later are ignored.
     */
    public static PayApiClient getInstance(Context context){
        if (instance == null){
            instance = new PayApiClient(context);
        }
        return instance;
    }

	public PayApiClient(Context context){
		this.context = context;
		// Shares the PayRequestClient singleton across all requests except getPayHistory, which
		// builds its own client.
		apiClient = PayRequestClient.getInstance();
	}

	/**
	 * Delegates straight to PayRequestClient and returns its result to the caller directly, with
	 * no Handler message involved.
	 */
	public String getSign(String token, int orderId){
		return apiClient.getSign(token, orderId);
	}

	/**
	 * 请求套餐列表
	 */
	public void getServiceList(String token, String deviceId, final Handler handler){
		ServiceList serviceListRequtst = new ServiceList();
		serviceListRequtst.setToken(token);
		serviceListRequtst.setUid(deviceId);

        // Maps the device locale to the language the list is requested in. Language zh with
        // country CN becomes "zhs", zh with any other country such as TW becomes "zht", and any
        // other language passes through unchanged, for example "en".
        String language = Locale.getDefault().getLanguage();
        if (language.equals("zh")){
            String country = Locale.getDefault().getCountry();
            if (country.equals("CN")){
                language = "zhs";
            }else {
                language = "zht";
            }
        }

		serviceListRequtst.setLang(language);

        Log.d("dbg..", Locale.getDefault().getCountry());

		// The request bean goes in as the last argument, after the response handler.
		apiClient.requestServiceList(context, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = new String(responseBody);

                try{
                    // Parsing, the code check and sendServiceList all run inside the try.
                    // Malformed JSON or a Gson failure therefore reaches the handler as a what =
                    // -1 message instead of escaping as an exception.
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("dbg..","getServiceList response:"+response);
                    int code = jsonObject.optInt("code");
                    if (code == 0){
                        sendServiceList(response, handler);
                    }else {
                        sendError(jsonObject.optString("msg"), handler);
                    }
                }catch (Exception e){
                    sendError(e.getMessage(), handler);
                }
				super.onSuccess(statusCode, headers, responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Throwable.getMessage() can be null, in which case the error bundle carries a
                // null "msg".
                sendError(error.getMessage(), handler);
				Log.d("dbg..", "fail="+error.getMessage());
				super.onFailure(statusCode, headers, responseBody, error);
			}
		}, serviceListRequtst);
	}

    /**
     * Orders a data card package through HttpApi. A code 0 reply is sent as what = 2, the same
     * value addOrder uses, under the same "order" key but holding a Card4GPackages.Order.Resp.
     */
    public void createCardOrder(String deviceUid,String token,String packageId,final Handler handler){
        HttpApi httpApi = HttpApi.getInstance();
        Card4GPackages card4GPackages = new Card4GPackages();

        // Order is an inner class of Card4GPackages, so it needs an enclosing instance to be
        // created.
        Card4GPackages.Order order = card4GPackages.new Order();
        order.setDevice_uid(deviceUid);
        order.setToken(token);
        order.setPackage_id(packageId);

        httpApi.requestCardOrder(context, order, new JsonHttpResponseHandler(){

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						Log.d("dbg..","getSimCardService response:"+response.toString());
                        String jsonStr = response.toString();
                        int code = response.optInt("code");
                        if (code == 0){
                            sendCardOrder(jsonStr,handler);
                        }else {
                            sendError(response.optString("msg"),handler);
                        }
					}

					@Override
					public void onFailure(int statusCode, Throwable e, String errorResponse) {
						// Routes this failure form into the Throwable/JSONObject overload so that
						// both failure callbacks end in the same error message.
						onFailure(e, (JSONObject) null);
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
                        sendError(e.getMessage(), handler);
					}
                }
        );
    }

	/**
	 * Requests the upgrade order for the service ident "Ucloud30" with the language fixed to
	 * "zht", whatever the device locale is. Success is sent as what = 8.
	 */
	public void addUpgradeOrder(String token,String uid,final Handler handler){
		UpgradeOrder upgradeOrderRequest = new UpgradeOrder();
		upgradeOrderRequest.setToken(token);
		upgradeOrderRequest.setUid(uid);
		upgradeOrderRequest.setService_ident("Ucloud30");
		upgradeOrderRequest.setLang("zht");

		apiClient.requestUpgradeOrder(context, upgradeOrderRequest, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = new String(responseBody);
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    Log.d("dbg..","addOrder response:"+response+"..code="+code);
                    if (code == 0){
                        sendUpgradeOrder(response, handler);
                    }else {
                        sendError(jsonObject.optString("msg"), handler);
                    }
                }catch (Exception e){
                    sendError(e.getMessage(), handler);
                }
				// Runs after the message has been sent, whether the code was 0 or not.
				super.onSuccess(statusCode, headers, responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                sendError(error.getMessage(), handler);
				super.onFailure(statusCode, headers, responseBody, error);
			}
		});
	}

	/**
	 * 生成套餐订单
	 * @throws Exception
	 */
	public void addOrder(String token, List<String> productIds, String uid, final Handler handler) throws Exception {
		// Only the first product id is used. An empty list throws IndexOutOfBoundsException and a
		// non-numeric id throws NumberFormatException, and both reach the caller before any
		// request is made.
		Order order = new Order();
		order.setSp_id(Integer.valueOf(productIds.get(0)));
		order.setUid(uid);
		order.setToken(token);
		order.setIap(false);
		order.setLang("zht");
		// This handler receives JSON that is already parsed, so sendOrder runs outside any try and
		// a Gson failure is not caught here.
		apiClient.requestOrder(context, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
                String jsonStr = response.toString();
                int code = response.optInt("code");
                Log.d("dbg..", "addOrder response:"+jsonStr+"..code="+code);
				if (code==0) {
					sendOrder(jsonStr, handler);
				} else {
                    sendError(response.optString("msg"), handler);
				}

				super.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, String errorResponse) {
				// Same delegation as in createCardOrder: both failure forms finish in the overload
				// below.
				onFailure(e, (JSONObject) null);
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
                sendError(e.getMessage(), handler);
			}

		}, order);
	}


    /**
     * 请求订单签名
     */
	public void signOrder(String token, int orderId, final Handler handler){

		// Asks the server to sign orderId. A code 0 reply is parsed into PaySign and sent as what
		// = 3 under "sign".
		PaySign paySign = new PaySign();
		paySign.setOrder_id(orderId);
		paySign.setToken(token);
		apiClient.requestSign(context,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = new String(responseBody);
				Log.d("dbg..", "signOrder response:"+response);

                try{
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    if (code == 0){
                        sendSign(response, handler);
                    }else {
                        sendError(jsonObject.optString("msg"), handler);
                    }
                }catch (Exception e){
                    sendError(e.getMessage(), handler);
                }
				super.onSuccess(statusCode, headers, responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
                sendError(error.getMessage(), handler);
				Log.d("dbg..", "signOrder fail="+error.getMessage());
			}
		},paySign);
	}

	/**
	 * 验证支付结果
	 */
	public void verifyOrder(PayloadResult result, final Handler handler) {
		// Sends the payment result for verification. On code 0 the raw JSON text, not a parsed
		// bean, goes out as what = 4 under "verify".
		apiClient.requestVerify(context,new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				String jsonStr = response.toString();
				int code = response.optInt("code");
				if (code == 0){
					Log.d("dbg..verifyOrder", "result="+jsonStr);
					sendVerifyResult(jsonStr, handler);
				}else {
					sendError(response.optString("msg"), handler);
				}
				super.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, String errorResponse) {
				onFailure(e, (JSONObject) null);
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				// Transport failures are reported on the verify channel as the string "fail" with
				// what = 4, not as what = -1. The receiver must therefore check the "verify" text
				// as well as what.
				sendVerifyResult("fail", handler);
				Log.d("dbg.. verifyOrder", "fail="+errorResponse);
			}

		},result);
	}

    /**
     * 微信支付订单签名
     */
    public void signWxOrder(String token,int orderid,final Handler handler){
        // Asks for a WeChat payment signature. The reply is parsed into WeixinOrder and sent as
        // what = 5, under the same "sign" key that signOrder uses with what = 3.
        PaySign sign = new PaySign();
        sign.setOrder_id(orderid);
        sign.setToken(token);
        apiClient.requestWxSign(context,new JsonHttpResponseHandler(){


            @Override
            public void onSuccess(JSONObject response) {
				String jsonStr = response.toString();
				int code = response.optInt("code");
				Log.d("dbg..", "signWxOrder response ="+jsonStr);
				if (code == 0){
					sendWxSign(jsonStr, handler);
				}else {
					sendError(response.optString("msg"), handler);
				}
				super.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, Throwable e, String errorResponse) {
                onFailure(e, (JSONObject) null);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                sendError(e.getMessage(), handler);
                Log.d("dbg..signWxOrder", "fail="+e.toString());
            }
        },sign);
    }

    public void getWxOrderInfo(String token,int orderid,final Handler handler){
        WeixinOrder order = new WeixinOrder();
        order.setToken(token);
        order.setOrder_id(orderid);

        // Only the failure path posts a message here (what = -1). The success callback logs the
        // response and passes it on to the superclass.
        apiClient.requestWxOrderInfo(context,new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(JSONObject response) {
				Log.d("dbg..", "wxOrderInfo response ="+response.toString());
                super.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, Throwable e, String errorResponse) {
                onFailure(e, (JSONObject) null);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                sendError(e.getMessage(), handler);
                Log.d("dbg..signWxOrder", "fail="+e.getMessage());
            }
        },order);
    }

    /**
     * 获取支付历史
     */
    public void getPayHistory(String token,final String uid,final Handler handler){
        Order order = new Order();
        order.setToken(token);
        order.setUid(uid);

        // Uses a freshly built PayRequestClient instead of the shared apiClient. The order bean
        // carries only the token and uid.
        new PayRequestClient().requestPayHistory(context,new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(JSONObject response) {
				String jsonStr = response.toString();
				int code = response.optInt("code");
				Log.d("dbg..", "getPayHistory response ="+jsonStr);
				if (code == 0){
					sendPayHistory(jsonStr, handler);
				}else {
					sendError(response.optString("msg"), handler);
				}

                super.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, Throwable e, String errorResponse) {
                onFailure(e, (JSONObject) null);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                sendError(e.getMessage(), handler);
                Log.d("dbg..signWxOrder", "fail="+e.toString());
            }
        },order);
    }

    /**
     * Parses the full response body into ServiceListResult and posts it as what = 1 under
     * "serviceList". The Handler delivers it on the thread of its own Looper.
     */
    private void sendServiceList(String somethingToResolve, Handler handler){
            Gson gson = new Gson();
        ServiceListResult serviceListResult = gson.fromJson(somethingToResolve, ServiceListResult.class);
            Log.d("dbg..", "parseServiceListJson result ="+serviceListResult);
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putSerializable("serviceList", serviceListResult);
        message.setData(bundle);
        message.what = 1;
        handler.sendMessage(message);
    }

    /**
     * Parses into Card4GPackages.Order.Resp and posts it as what = 2 under "order", the same slot
     * sendOrder fills with a different type.
     */
    private void sendCardOrder(String jsonStr, Handler handler){
      Gson gson = new Gson();
        Card4GPackages.Order.Resp orderResp = gson.fromJson(jsonStr,Card4GPackages.Order.Resp.class);

        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", orderResp);
        message.setData(bundle);
        message.what = 2;
        handler.sendMessage(message);
    }

	/**
	 * Same pattern as sendCardOrder but with what = 8, so upgrade orders can be told apart from
	 * ordinary orders under the shared "order" key.
	 */
	private void sendUpgradeOrder(String jsonStr, Handler handler){
        Gson gson = new Gson();
        UpgradeOrder.Resp orderResp = gson.fromJson(jsonStr, UpgradeOrder.Resp.class);

        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", orderResp);
        message.setData(bundle);
        message.what = 8;
        handler.sendMessage(message);
    }

	/***
	 * 解析订单json
	 */
	private void sendOrder(String jsonStr, Handler handler){
		// Parses the whole response into Order and sends it as what = 2 under "order".
		Gson gson = new Gson();
		Order order = gson.fromJson(jsonStr, Order.class);

		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putSerializable("order", order);
		message.setData(bundle);
		message.what = 2;
		handler.sendMessage(message);

	}

	/**
	 * Sends what = 3, with the parsed PaySign under "sign".
	 */
	private void sendSign(String jsonStr, Handler handler){
		Gson gson = new Gson();
		PaySign sign = gson.fromJson(jsonStr, PaySign.class);

		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putSerializable("sign", sign);
		message.setData(bundle);
		message.what = 3;
		handler.sendMessage(message);
	}


	/**
	 * Carries a plain string, either the success JSON text or the word "fail", so no Gson parsing
	 * happens here.
	 */
	private void sendVerifyResult(String result, Handler handler){
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("verify", result);
		message.setData(bundle);
		message.what = 4;
		handler.sendMessage(message);
	}


    /**
     * Sends what = 5 with a WeixinOrder under "sign". The receiver must use what to know which
     * bean type the key holds.
     */
    private void sendWxSign(String jsonStr, Handler handler){
		Gson gson = new Gson();
		WeixinOrder sign = gson.fromJson(jsonStr, WeixinOrder.class);

		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putSerializable("sign", sign);
		message.setData(bundle);
		message.what = 5;
		handler.sendMessage(message);
	}

    /**
     * Sends what = 6 with the reply parsed into OrderList under "history".
     */
    private void sendPayHistory(String jsonStr,final Handler handler){
		Gson gson = new Gson();
		OrderList orderList = gson.fromJson(jsonStr,OrderList.class);

		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putSerializable("history", orderList);
		message.setData(bundle);
		message.what = 6;
		handler.sendMessage(message);
	}

	/**
	 * Shared error path: what = -1 with the text under "msg". The text may be a server message, an
	 * exception message or null.
	 */
	private void sendError(String msg, Handler handler){
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("msg", msg);
		message.setData(bundle);
		message.what = -1;
		handler.sendMessage(message);
	}
}
