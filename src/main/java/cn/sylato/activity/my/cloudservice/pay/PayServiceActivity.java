/*
 * Lists the paid cloud services for one device, lets the user pick a product, creates an order and
 * sends it to PayPal, Alipay or Weixin. onCreate reads the device from the intent, registers with
 * three callback managers and requests the service list. Every PayApiClient reply arrives on
 * payHandler, keyed by Message.what. The service reply fills the expandable list. Group and child
 * clicks keep pidList and the adapter's statusHashMap in step, and the open button turns pidList
 * into an order. The order reply opens a bottom-sheet payment dialog whose button leads through
 * gotoPay to the chosen provider. The shared fields payType, pidList, isAlexa and order carry the
 * state between these steps, so each stage relies on the previous one having set them.
 */
package cn.sylato.activity.my.cloudservice.pay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.BindView;

import cn.sylato.base.BaseActivity;
import cn.sylato.bean.json.AlexaJsonBean;
import cn.sylato.bean.json.DeviceServiceJsonBean;
import cn.sylato.soliom.R;
import cn.sylato.soliomplus.wxapi.WxModule;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.ServiceListAdapter;

import com.api.HttpApi;
import com.cysatec.DeviceInfo2;
import com.cysatec.dialog.DialogHelper;
import com.cysatec.event.DeviceCallbackListener;
import com.cysatec.event.DeviceCallbackManager;
import com.cysatec.event.DeviceEventManager;
import com.cysatec.event.ConnectionCallback;
import com.cysatec.event.PayCallbackListener;
import com.cysatec.event.PayCallbackManager;
import com.cysatec.registry.DeviceRegistry;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.service.pay.PayApiClient;
import com.service.pay.PayType;
import com.service.pay.alipay.AliPayHelper;
import com.service.pay.json.PayloadResult;
import com.service.pay.json.order.Order;
import com.service.pay.json.order.UpgradeOrder;
import com.service.pay.json.product.Products;
import com.service.pay.json.product.ServiceList;
import com.service.pay.json.product.ServiceListResult;
import com.service.pay.json.product.Upgrade;
import com.service.pay.json.sign.PaySign;
import com.service.pay.weixin.gsonbean.WeixinOrder;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * onCreate registers this instance with DeviceEventManager, PayCallbackManager and
 * DeviceCallbackManager, and onDestroy undoes it. Device state, IO control and payment callbacks
 * reach the methods near the end of the class through the interfaces listed here.
 */
public class PayServiceActivity extends BaseActivity implements View.OnClickListener, PayCallbackListener,
        ConnectionCallback,
        DeviceCallbackListener {
    /**
     * Message.what codes handled by payHandler. HANDLER_CONNECT is posted by this class itself
     * from DeviceStateCallbackToUiInterface. The other cases read the Bundle key ("serviceList",
     * "order", "sign", "verify" or "msg") that the matching reply carries.
     */
    public static final int HANDLER_ADDORDER = 2;
    public static final int HANDLER_ALIPAYSIGN = 3;
    public static final int HANDLER_CONNECT = 7;
    public static final int HANDLER_FAIL = -1;
    public static final int HANDLER_HISTORY = 6;
    public static final int HANDLER_SERVICE = 1;
    public static final int HANDLER_UPGRADEORDER = 8;
    public static final int HANDLER_VERIFYORDER = 4;
    public static final int HANDLER_WEIXINSIGN = 5;
    /**
     * ButterKnife injects these views, which is why they cannot be private.
     */
    @BindView(R.id.service_lv) public ExpandableListView serviceLv;
    @BindView(R.id.open_btn) public Button openBtn;
    @BindView(R.id.right_tv) public TextView rightTv;
    @BindView(R.id.name_tv) public TextView nameTv;
    @BindView(R.id.free_tv) public TextView freeTv;
    /**
     * Last add-order reply. showPayDialog reads its id and both amounts, so it must be set before
     * that dialog opens.
     */
    private Order order;
    private DeviceInfo2 device;
    /**
     * Product groups after device filtering. Group positions from the list view index straight
     * into this list, so it must stay the same list the adapter was given in fillProductToUI.
     */
    private List<ServiceList> serviceList;
    private ServiceListAdapter listAdapter;
    private String uid;
    /**
     * Null when the activity was started with only "uid" and "name" extras; several checks below
     * treat that as a device without a current service.
     */
    private DeviceServiceJsonBean.Data.SList sList;
    /**
     * Starts as PayPal and becomes Alipay in onCreate for CN users. The dialogs and their row
     * clicks overwrite it, and gotoPay and showPayAmount read it.
     */
    private PayType payType = PayType.PAYPAL;
    private com.rey.material.app.BottomSheetDialog bottomPaydDialog;
    private ProgressDialog progressDialog;
    HttpApi httpClient = HttpApi.getInstance();
    /**
     * Product ids sent to addOrder. Every change here is paired with a statusHashMap update so
     * that the check marks match what will be ordered.
     */
    private List<String> pidList = new ArrayList<>();
    private Upgrade upgrade;
    private UpgradeOrder.Resp upgradeOrder;
    /**
     * current_cloud from the service list reply; the filtering compares it with 1 and 2.
     */
    private int currService;
    private boolean needUpgrade;
    /**
     * True while the expanded group has the ident "Alexa". It changes what the open button does,
     * whether goPayResult finishes, and how the payment callbacks react.
     */
    private boolean isAlexa;

    /**
     * Receives the result AliPayHelper.pay posts back and opens the matching result screen.
     */
    private Handler alipayHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // payment result delivered by the Alipay helper
                case 99: {
                    // The check is a case-sensitive substring test. Any reply without "Success"
                    // leads to the failure screen, and a null obj would throw here.
                    String strRet = (String) msg.obj;
                    if (strRet.contains("Success")) {
                        goPayResult(true);
                    } else {
                        goPayResult(false);
                    }
                    break;
                }
            }
            return false;
        }
    });
    /**
     * Created during construction on the main thread, so every case runs on the UI thread. Each
     * reply ends a request, so the wait dialog is dismissed before the switch.
     */
    Handler payHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            dismissWaitDialog();
            switch (msg.what) {
                case HANDLER_FAIL:
                    // The server or client error text is shown as-is from the "msg" key.
                    getHelper().showMessage(msg.getData().getString("msg"));
                    dismissWaitDialog();
                    break;

                case HANDLER_SERVICE:
                    try {
                        // Any exception in this case, including a missing or wrongly typed reply,
                        // ends in the generic request_error message and leaves the list unchanged.
                        ServiceListResult serviceListResult = (ServiceListResult) msg.getData().getSerializable("serviceList");
                        if (serviceListResult.getFree_service() != null) {
                            freeTv.setText(serviceListResult.getFree_service());
                            freeTv.setTextColor(getResources().getColor(R.color.orange));
                            freeTv.getPaint().setFakeBoldText(true);
                        }
                        //获取当前服务套餐信息

                        // 只带 uid 和 name 打开时没有 sList，按未开通服务处理
                        if (sList == null || sList.getService().getUcloud().getService_ident() == null) {
                            // needUpgrade is true when the device's current ident is "Ucloud7" or
                            // the reply's current_cloud is 1. For example, ident "Ucloud30" with
                            // current_cloud 2 gives false, and no ident at all also gives false.
                            needUpgrade = false;
                        } else
                            needUpgrade = sList.getService().getUcloud().getService_ident().equals("Ucloud7") || serviceListResult.getCurrent_cloud() == 1;

                        upgrade = serviceListResult.getUpgrade();
                        // currService is stored here and passed to the adapter later, so it must
                        // be read before the filtering below uses it.
                        currService = serviceListResult.getCurrent_cloud();
                        serviceList = serviceListResult.getService_list();
                        // A null service list leaves the adapter empty, while the wait dialog is
                        // already gone from the top of the handler.
                        if (serviceList != null) {
                            // Filtering needs the registry's device info. When the device was not
                            // found, every returned service is shown.
                            if (device != null && device.info != null) {
                                // drop services that do not apply to this device
                                for (Iterator<ServiceList> it = serviceList.iterator(); it.hasNext(); ) {
                                    ServiceList service = it.next();
                                    // Upgrade case: Ucloud30 is removed. Otherwise Ucloud7 is
                                    // removed when the device has a service ident and currService
                                    // is 2, and Ucloud30 is removed when a free service is offered
                                    // and currService is not 2. For example, a free offer with
                                    // currService 1 hides Ucloud30.
                                    if (needUpgrade) {
                                        if (service.getIdent().equals("Ucloud30")) {
                                            it.remove();
                                        }
                                    } else {

                                        if (sList != null && sList.getService().getUcloud().getService_ident() != null
                                                && currService == 2
                                                && service.getIdent().equals("Ucloud7")) {
                                            it.remove();
                                        }

                                        if (serviceListResult.getFree_service() != null && currService != 2 && service.getIdent().equals("Ucloud30")) {
                                            it.remove();
                                        }

                                    }
                                    // These capability checks run for every service whichever
                                    // upgrade branch was taken. FaceID is hidden for noAI devices
                                    // and Alexa for devices with alexaSupport 0.
                                    if (device.info.noAI == 1) {
                                        if (service.getIdent().equals("FaceID")) {
                                            it.remove();
                                        }
                                    }
                                    if (device.info.alexaSupport == 0) {
                                        if (service.getIdent().equals("Alexa")) {
                                            it.remove();
                                        }
                                    }
                                }
                            }
                            Log.d("ann..alipay", "serviceList)=" + serviceList);
                            fillProductToUI();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        getHelper().showMessage(R.string.request_error);
                    }
                    break;
                case HANDLER_ADDORDER:
                    // The order code arrives as a string and is parsed as an integer. Only code 0
                    // opens the payment dialog; any other code shows the server message and stops.
                    order = (Order) msg.getData().getSerializable("order");
                    if (Integer.valueOf(order.getCode()) != 0) {
                        getHelper().showMessage(order.getMsg());
                        return false;
                    }
                    showPayDialog();

                    break;
                case HANDLER_UPGRADEORDER:
                    // The upgrade reply goes straight to showPayUpgradeDialog, which takes the
                    // order id and both amounts from it.
                    upgradeOrder = (UpgradeOrder.Resp) msg.getData().getSerializable("order");
                    showPayUpgradeDialog();
                    break;
                case HANDLER_ALIPAYSIGN:
                    // A null sign skips the Alipay call, and the wait dialog is already dismissed.
                    PaySign paySign = (PaySign) msg.getData().getSerializable("sign");
                    if (paySign != null) {
                        payAli(paySign.getOrderInfo());
                    }
                    break;
                case HANDLER_VERIFYORDER:
                    Bundle bundle = msg.getData();
                    // Unlike the Alipay result, this test is for lower-case "success".
                    String str = bundle.getString("verify");
                    if (str.contains("success"))
                    {
                        goPayResult(true);
                    } else
                    { goPayResult(false);
                    }
                    break;
                case HANDLER_WEIXINSIGN:
                    WeixinOrder weixinOrder = (WeixinOrder) msg.getData().getSerializable("sign");
                    if (weixinOrder == null)
                        return false;
                    payWeixin(weixinOrder);
                    break;
                case HANDLER_CONNECT:
                    // Retries order creation for the current pidList once a device state callback
                    // has scheduled it.
                    addAliPayOrder();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle arg0) {
        setContentView(R.layout.p40);
        super.onCreate(arg0);
        setTitle(getString(R.string.my_cloud));
        // getExtras() must not be null. The "slist" extra is optional, and without it the uid and
        // name come from separate extras.
        sList = (DeviceServiceJsonBean.Data.SList) getIntent().getExtras().getSerializable("slist");
        if (sList != null) {
            nameTv.setText(sList.getName());
            uid = sList.getUid();
        } else {
            uid = getIntent().getStringExtra("uid");
            String name = getIntent().getStringExtra("name");
            nameTv.setText(name);
        }
        if (UbiaUtil.isCN(this))
            payType = PayType.ALIPAY;
        // device stays null for a uid the registry does not know. The service filter checks for
        // that before reading device.info.
        device = DeviceRegistry.findDevice(uid);

        setRightTitle(getString(R.string.my_cloud_pay_record));
        // All three registrations must be undone in onDestroy, or the managers would keep calling
        // a destroyed activity.
        DeviceEventManager.getInstance().register(this);
        PayCallbackManager.getInstance().register(this);
        DeviceCallbackManager.getInstance().register(this);
        initEventListener();
        initListView();

        // The reply comes back as HANDLER_SERVICE on payHandler, which fills the list.
        getServiceList();// 获取产品列表

    }


    private void initListView() {
        // The first listener reads the group position from the view tag and starts a free trial.
        // The second starts an upgrade order.
        listAdapter = new ServiceListAdapter(this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                freeTrial(position);
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                upgradeService();

            }
        });
        serviceLv.setAdapter(listAdapter);
        // Returning false keeps the default expand and collapse behaviour, which fires the two
        // listeners below.
        serviceLv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent,
                                        View v, int groupPosition, long id) {
                return false;
            }
        });
        serviceLv.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                // Collapsing a group clears every product of that group from pidList, and the open
                // button is disabled once nothing stays selected.
                List<Products> list = serviceList.get(groupPosition).getProducts();
                for (Products p : list) {
                    listAdapter.statusHashMap.put(p.getId(), false);
                    pidList.remove(p.getId());
                }
                listAdapter.notifyDataSetChanged();
                if (pidList.size() == 0) {
                    openBtn.setEnabled(false);
                    openBtn.setBackgroundResource(R.drawable.semicircle_button_gary_backgroud);
                }
            }
        });
        serviceLv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            public void onGroupExpand(int groupPosition) {
                // Only one group stays open. collapseGroup on the previously open group fires the
                // collapse listener, so pidList only ever holds products of the group being
                // expanded.
                for (int i = 0; i < serviceList.size(); i++) {
                    if (i != groupPosition) {
                        serviceLv.collapseGroup(i);
                    }
                }

                // Choosing the Alexa group while the device's alexaStatus is 0 shows a tip; the
                // bind itself happens later from the open button.
                if (serviceList.get(groupPosition).getIdent().equals("Alexa")) {
                    isAlexa = true;
                    if (device.info.alexaStatus == 0) {
                        DialogHelper.getInstance().showDialog(PayServiceActivity.this, PayServiceActivity.this.getString(R.string.pay_alexaid_first_tip), PayServiceActivity.this.getString(R.string.ok), null);
                    }
                } else {
                    isAlexa = false;
                }
                // The first product is preselected. For example, expanding a group with products
                // [a, b] puts a in pidList and enables the button.
                String pid = serviceList.get(groupPosition).getProducts().get(0).getId();
                listAdapter.statusHashMap.put(pid, true);
                pidList.add(pid);
                listAdapter.notifyDataSetChanged();
                openBtn.setEnabled(true);
                openBtn.setTextColor(getResources().getColor(R.color.white));
                openBtn.setBackgroundResource(R.drawable.semicircle_button_theme_backgroud);
            }
        });
        serviceLv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                // Selection inside a group is single-choice with toggling. If a is selected and b
                // is clicked, a is cleared and b set, giving pidList [b]. Clicking b again empties
                // pidList and greys the button.
                String pid = serviceList.get(groupPosition).
                        getProducts().get(childPosition).getId();
                for (Products p : serviceList.get(groupPosition).getProducts()) {
                    if (pid.equals(p.getId())) {
                        if (listAdapter.statusHashMap.get(p.getId())) {
                            listAdapter.statusHashMap.put(p.getId(), false);
                            pidList.remove(p.getId());
                            Log.d("ann..", "onChildClick 取消选定产品 :" + p.getId());
                        } else {
                            listAdapter.statusHashMap.put(p.getId(), true);
                            pidList.add(p.getId());
                            Log.d("ann..", "onChildClick 已选定产品 :" + p.getId());
                        }
                    } else {
                        listAdapter.statusHashMap.put(p.getId(), false);
                        pidList.remove(p.getId());
                        Log.d("ann..", "onChildClick 取消选定产品 11:" + p.getId());
                    }
                }
                if (pidList.size() == 0) {
                    openBtn.setBackgroundResource(R.drawable.semicircle_button_gary_backgroud);
                } else {
                    openBtn.setBackgroundResource(R.drawable.semicircle_button_theme_backgroud);
                }
                listAdapter.notifyDataSetChanged();
                // Returning true marks the child click as handled.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_btn:
                // For an Alexa product with alexaStatus 0, the device is bound first. Otherwise
                // the order for pidList is created at once, and its reply opens the payment
                // dialog.
                if (isAlexa) {
                    if (device.info.alexaStatus == 0) {
                        showWaitDialog();
                        // The bind reply comes through IOCtrlResultCallback, and the wait dialog
                        // stays up until a callback or reply dismisses it.
                        device.bindAlexa();
                    } else {
                        addAliPayOrder();
                    }
                } else {
                    addAliPayOrder();
                }
                break;

            default:
                break;
        }
    }

    private void initEventListener() {
        openBtn.setOnClickListener(this);
        //jump to history list
        rightTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("uid", uid);
                intent.setClass(PayServiceActivity.this, PayHistoryActivity.class);
                startActivity(intent);
            }
        });


    }

    /**
     * paypal 支付的准备
     */
    private void showPalPay(int orderId) {
        // The PayPal page is opened with a view intent built from the token and order id, so the
        // payment itself is finished outside this activity.
        dismissWaitDialog();
        String token = getHelper().getConfig("TOKEN");
        String mUrl = "";
        PayApiClient pcr = PayApiClient.getInstance(this);
        mUrl = pcr.getSign(token, orderId);
        Uri uri = Uri.parse(mUrl);
        Log.d("ann..paypal", uri.toString());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * 免费试用
     */
    private void freeTrial(int position) {
        // The request always asks for the "Ucloud" ident; the position is used only for the log
        // line.
        DeviceServiceJsonBean dsj = new DeviceServiceJsonBean();
        DeviceServiceJsonBean.Request request = dsj.new Request();
        request.setToken(getHelper().getConfig("TOKEN"));
        request.setDevice_uid(uid);
        request.setService_ident("Ucloud");
        Log.d("ann..freeTrial", "Service_ident=" + serviceList.get(position).getIdent());
        httpClient.request(this, request, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("ann..", "freeTrial response:" + response.toString());
                dismissWaitDialog();
                // Code 0 reports success and closes the screen, 40001 goes to the shared error
                // display, and any other code is ignored apart from dismissing the dialog.
                int code = response.optInt("code");
                switch (code) {
                    case 0: {
                        getHelper().showMessage(R.string.my_cloud_free_success);
                        finish();
                        break;
                    }
                    case 40001:
                        HttpApi.showErrorCode(PayServiceActivity.this, code);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, String errorResponse) {
                // The status-code overload forwards here so that both failure paths share one
                // message and dialog dismissal.
                onFailure(throwable, (JSONObject) null);
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                Log.d("ann..", "freeTrial onFailure:" + throwable.getMessage());
                getHelper().showMessage(R.string.request_error);
                dismissWaitDialog();
            }
        });

    }

    @Override
    protected void onPause() {
        // Dismissing on pause keeps no wait dialog up while another screen, such as the PayPal
        // page, is in front.
        dismissWaitDialog();
        super.onPause();
    }

    private void getServiceList() {
        String token = getHelper().getConfig("TOKEN");
        // The request is sent before the wait dialog shows; the HANDLER_SERVICE or HANDLER_FAIL
        // reply on payHandler dismisses it.
        PayApiClient pcr = PayApiClient.getInstance(this);
        pcr.getServiceList(token, uid, payHandler);
        showWaitDialog();
    }

    private void addAliPayOrder() {
        // Creates one order for all of pidList whatever payment type is chosen later; the reply
        // arrives as HANDLER_ADDORDER. An exception from addOrder is shown as a message and no
        // dialog appears.
        try {
            String token = getHelper().getConfig("TOKEN");
            PayApiClient pcr = PayApiClient.getInstance(this);
            pcr.addOrder(token, pidList, uid, payHandler);
            PayServiceActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    showWaitDialog();
                }
            });

        } catch (Exception e) {
            getHelper().showMessage(e.getMessage());
            e.printStackTrace();
            return;
        }
    }

    /**
     * Requests an upgrade order for this device; payHandler's HANDLER_UPGRADEORDER case opens the
     * payment dialog from the reply.
     */
    private void upgradeService() {
        String token = getHelper().getConfig("TOKEN");
        PayApiClient pcr = PayApiClient.getInstance(this);
        pcr.addUpgradeOrder(token, uid, payHandler);
        PayServiceActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                showWaitDialog();
            }
        });
    }

    private void wxOrderInfo(int orderId) {
        String token = getHelper().getConfig("TOKEN");
        PayApiClient pcr = PayApiClient.getInstance(this);
        pcr.getWxOrderInfo(token, orderId, payHandler);
    }

    /**
     * Weixin path of gotoPay. payHandler's HANDLER_WEIXINSIGN case turns the WeixinOrder found
     * under "sign" into a payment request.
     */
    private void signWxOrder(int orderId) {
        String token = getHelper().getConfig("TOKEN");
        PayApiClient pcr = PayApiClient.getInstance(this);
        pcr.signWxOrder(token, orderId, payHandler);
    }

    /**
     * Alipay path of gotoPay. payHandler's HANDLER_ALIPAYSIGN case passes the returned order info
     * to payAli.
     */
    private void signOrder(int orderId) {
        String token = getHelper().getConfig("TOKEN");
        PayApiClient pcr = PayApiClient.getInstance(this);
        pcr.signOrder(token, orderId, payHandler);
    }

    private void verifyOrder(PayloadResult payload) {
        PayApiClient pcr = PayApiClient.getInstance(this);
        pcr.verifyOrder(payload, payHandler);
    }

    /**
     * The activity finishes after opening the result screen, except for an Alexa purchase whose
     * alexaStatus is not above 0. In that case it stays alive so payResultCallback and
     * payCompleteCallback can still act.
     */
    private void goPayResult(boolean b) {
        Intent i = new Intent();
        if (b)
        {
            i.setClass(this, PaySuccessActivity.class);
        }
        else
        {
            i.setClass(this, PayFailedActivity.class);

        }
        startActivity(i);
        //alexa 后期处理
        if (!isAlexa ||  device.info.alexaStatus > 0)
            finish();
    }

    /**
     * Copies the signed fields of order_info one-to-one into the Weixin PayReq and hands it to
     * WxModule. The payment result does not come back through this method.
     */
    private void payWeixin(WeixinOrder order) {
        com.tencent.mm.opensdk.modelpay.PayReq request = new com.tencent.mm.opensdk.modelpay.PayReq();
        request.appId = order.getOrder_info().getAppid();
        Log.d("ann..payWeixin", "appId=" + order.getOrder_info().getAppid() + " #############");
        request.partnerId = order.getOrder_info().getPartnerid();
        Log.d("ann..payWeixin", "partnerId=" + order.getOrder_info().getPartnerid() + " #############");
        request.prepayId = order.getOrder_info().getPrepayid();
        Log.d("ann..payWeixin", "prepayId=" + order.getOrder_info().getPrepayid() + " #############");
        request.packageValue = order.getOrder_info().getPkg();
        Log.d("ann..payWeixin", "packageValue=" + order.getOrder_info().getPkg() + " #############");
        request.nonceStr = order.getOrder_info().getNoncestr();
        Log.d("ann..payWeixin", "nonceStr=" + order.getOrder_info().getNoncestr() + " #############");
        request.timeStamp = order.getOrder_info().getTimestamp();
        Log.d("ann..payWeixin", "timeStamp=" + order.getOrder_info().getTimestamp() + " #############");
        request.sign = order.getOrder_info().getSign();
        Log.d("ann..payWeixin", "sign=" + order.getOrder_info().getSign());
        WxModule.getInstance().sendPayReq(request);
    }

    /**
     * AliPayHelper reports back through alipayHandler, which picks the result screen.
     */
    private void payAli(String orderInfo) {
        Log.d("ann..orderInfo", "orderInfo=" + orderInfo);
        AliPayHelper alipay = new AliPayHelper();
        alipay.pay(this, orderInfo, alipayHandler);
    }

    /**
     * Hands the filtered list and the upgrade state to the adapter; called only from the
     * HANDLER_SERVICE case.
     */
    private void fillProductToUI() {
        listAdapter.setData(serviceList, sList, payType, needUpgrade, currService);
        dismissWaitDialog();
    }

    @Override
    protected void onDestroy() {
        // The device from the registry is released only when one was found.
        if (device != null)
            device.release();
        DeviceEventManager.getInstance().unregister(this);
        // The payment manager is cleared by registering null rather than by unregistering this
        // instance.
        PayCallbackManager.getInstance().register(null);
        DeviceCallbackManager.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void DeviceStateCallbackToUiInterface(String did, int status) {
        dismissWaitDialog();
        switch (status) {
            case 3:
            case 4:
            case 5: {
                if (!payHandler.hasMessages(HANDLER_CONNECT))
                    payHandler.sendEmptyMessageDelayed(HANDLER_CONNECT, 1000);
                break;
            }
            default:
                break;
        }
        getHelper().showMessage(getString(R.string.connection_fail));
    }

    @Override
    public void DeviceLoginCallbackToUiInterface(String did, byte[] output, String strUsername) {

    }

    /**
     * Only type 55 is handled. A zero in data[6] triggers updateAlexaStatus, so the payload must
     * hold at least seven bytes.
     */
    @Override
    public void IOCtrlResultCallback(int did, int avIndex, int type, byte[] data, int len) {
        switch (type) {
            // Alexa bind response
            case 55: {
                if (data[6] == 0) {
                    updateAlexaStatus();
                }
                break;
            }
            default:
                break;

        }
    }

    /**
     * Only a status of 0 during an Alexa purchase fetches the Alexa status; other results are left
     * to the screens opened by goPayResult.
     */
    @Override
    public void payResultCallback(int status) {
        if (status == 0 && isAlexa) {
            getAlexaStatus();
        }
    }

    /**
     * Alexa purchases may have kept the activity open in goPayResult, so they close it here.
     */
    @Override
    public void payCompleteCallback() {
        if (isAlexa)
            finish();
    }

    /**
     * On code 0 the reply is parsed with Gson and the device's alexaManager receives the Alexa id
     * and end timestamp. Other codes and failures only dismiss the wait dialog.
     */
    private void getAlexaStatus() {
        AlexaJsonBean.Alexa aJson = new AlexaJsonBean().new Alexa();
        aJson.setDevice_uid(uid);
        aJson.setToken(getHelper().getConfig("TOKEN"));
        httpClient.request(this, aJson, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("ann..", "getAlexaStatus response:" + response.toString());
                dismissWaitDialog();
                int code = response.optInt("code");
                if (code == 0) {
                    AlexaJsonBean.Alexa.Resp alBean = new Gson().fromJson(response.toString(), AlexaJsonBean.Alexa.Resp.class);
                    AlexaJsonBean.Alexa.Resp.DataBean dataBean = alBean.getData();
                    device.alexaManager.update(dataBean.getAlexa_id(), dataBean.getTimestamp_end());
                }

            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, String errorResponse) {
                onFailure(throwable, (JSONObject) null);
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                dismissWaitDialog();
            }
        });

    }

    /**
     * Reports the Alexa bind to the server after a successful bind response; a success reply is
     * only logged.
     */
    private void updateAlexaStatus() {
        AlexaJsonBean.AlexaUst aJson = new AlexaJsonBean().new AlexaUst();
        aJson.setDevice_uid(uid);
        aJson.setToken(getHelper().getConfig("TOKEN"));
        httpClient.request(this, aJson, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("ann..", "getSimCardService response:" + response.toString());
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, String errorResponse) {
                onFailure(throwable, (JSONObject) null);
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject errorResponse) {
                dismissWaitDialog();
            }
        });

    }

    /**
     * The region rules are applied again to each new dialog. CN users default to Alipay, and the
     * PayPal row appears only when the language tag contains tw, hk or hant. For example,
     * "zh-Hant-TW" lowercases to "zh-hant-tw" and shows PayPal, while "zh-CN" hides it. Everyone
     * else sees PayPal only.
     */
    private void showPayUpgradeDialog() {
        View childView = getLayoutInflater().inflate(R.layout.dialog_cloud_pay, null);
        if (UbiaUtil.isCN(this)) {//中国
            String area = Locale.getDefault().toLanguageTag().toLowerCase();
            payType = PayType.ALIPAY;
            if (area.contains("tw") || area.contains("hk") || area.contains("hant"))//台湾
                childView.findViewById(R.id.cloud_pay_paypal_rl).setVisibility(View.VISIBLE);
            else childView.findViewById(R.id.cloud_pay_paypal_rl).setVisibility(View.GONE);

        } else {//非中国
            payType = PayType.PAYPAL;
            childView.findViewById(R.id.cloud_pay_weixin_rl).setVisibility(View.GONE);
            childView.findViewById(R.id.cloud_pay_alipay_rl).setVisibility(View.GONE);
            childView.findViewById(R.id.paypal_check_img).setVisibility(View.VISIBLE);
        }
        bottomPaydDialog = new com.rey.material.app.BottomSheetDialog(this);
        bottomPaydDialog.contentView(childView).inDuration(0).outDuration(0).inInterpolator(new BounceInterpolator())
                .outInterpolator(new AnticipateInterpolator()).cancelable(true).show();


        final TextView amount = childView.findViewById(R.id.pay_amount_tv);
        // Both amounts are kept so that switching the payment row can redisplay the price in the
        // other currency without a new request.
        final double amountUsd = upgradeOrder.getData().getAmount_usd();
        final double amountCny = upgradeOrder.getData().getAmount_cny();
        showPayAmount(amount, amountUsd, amountCny);
        final int orderId = upgradeOrder.getData().getId();
        setPayOnClickListener(childView, amountUsd, amountCny, amount, orderId);
    }

    private void showPayDialog() {
        View childView = getLayoutInflater().inflate(R.layout.dialog_cloud_pay, null);
        if (UbiaUtil.isCN(this)) {//中国
            String area = Locale.getDefault().toLanguageTag().toLowerCase();
            payType = PayType.ALIPAY;
            // Besides the tw, hk and hant language tags, PayPal is also offered to CN users whose
            // user name contains "@" when buying Alexa on a device with alexaSupport 1.
            if ((getHelper().getConfig("USER_NAME").contains("@") && isAlexa && device.info.alexaSupport == 1) || area.contains("tw") || area.contains("hk") || area.contains("hant"))//台湾
                childView.findViewById(R.id.cloud_pay_paypal_rl).setVisibility(View.VISIBLE);
            else childView.findViewById(R.id.cloud_pay_paypal_rl).setVisibility(View.GONE);

        } else {//非中国
            payType = PayType.PAYPAL;
            childView.findViewById(R.id.cloud_pay_weixin_rl).setVisibility(View.GONE);
            childView.findViewById(R.id.cloud_pay_alipay_rl).setVisibility(View.GONE);
            childView.findViewById(R.id.paypal_check_img).setVisibility(View.VISIBLE);

        }

        bottomPaydDialog = new com.rey.material.app.BottomSheetDialog(this);
        bottomPaydDialog.contentView(childView).inDuration(0).outDuration(0).inInterpolator(new BounceInterpolator())
                .outInterpolator(new AnticipateInterpolator()).cancelable(true).show();


        final TextView amount = childView.findViewById(R.id.pay_amount_tv);
        final double amountUsd = order.getData().getamount_usd();
        final double amountCny = order.getData().getamount_cny();
        showPayAmount(amount, amountUsd, amountCny);
        // orderId is captured here for the pay button, so later changes to the order field do not
        // change which order gets paid.
        final int orderId = order.getData().getId();

        setPayOnClickListener(childView, amountUsd, amountCny, amount, orderId);
    }

    /**
     * PayPal shows the USD amount and every other type shows the CNY amount with the fullwidth yen
     * sign. Plain double concatenation means 10 shows as "$10.0" and 9.9 as "$9.9".
     */
    private void showPayAmount(TextView amount, double amountUsd, double amountCny) {
        if (payType == PayType.PAYPAL)
            amount.setText("$" + amountUsd);
        else amount.setText("\uffe5" + amountCny);
    }

    /**
     * The three rows act as a radio group. Each click sets payType, moves the check mark and
     * redisplays the price. The pay button pays the captured orderId with whatever payType is set
     * at that moment.
     */
    private void setPayOnClickListener(final View layoutView, final double amountUsd, final double amountCny, final TextView amountTv, final int orderId) {
        // With PayPal preselected, its check mark is shown and the USD amount kept; the other rows
        // only change this after a click.
        if (payType == PayType.PAYPAL) {
            layoutView.findViewById(R.id.alipay_check_img).setVisibility(View.GONE);
            layoutView.findViewById(R.id.weixin_check_img).setVisibility(View.GONE);
            layoutView.findViewById(R.id.paypal_check_img).setVisibility(View.VISIBLE);
            showPayAmount(amountTv, amountUsd, amountCny);
        }
        layoutView.findViewById(R.id.cloud_pay_alipay_rl).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                layoutView.findViewById(R.id.alipay_check_img).setVisibility(View.VISIBLE);
                layoutView.findViewById(R.id.weixin_check_img).setVisibility(View.GONE);
                layoutView.findViewById(R.id.paypal_check_img).setVisibility(View.GONE);
                payType = PayType.ALIPAY;
                showPayAmount(amountTv, amountUsd, amountCny);
            }
        });
        layoutView.findViewById(R.id.cloud_pay_weixin_rl).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                layoutView.findViewById(R.id.alipay_check_img).setVisibility(View.GONE);
                layoutView.findViewById(R.id.weixin_check_img).setVisibility(View.VISIBLE);
                layoutView.findViewById(R.id.paypal_check_img).setVisibility(View.GONE);
                payType = PayType.WEIXIN;
                showPayAmount(amountTv, amountUsd, amountCny);
            }
        });
        layoutView.findViewById(R.id.cloud_pay_paypal_rl).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                layoutView.findViewById(R.id.alipay_check_img).setVisibility(View.GONE);
                layoutView.findViewById(R.id.weixin_check_img).setVisibility(View.GONE);
                layoutView.findViewById(R.id.paypal_check_img).setVisibility(View.VISIBLE);
                payType = PayType.PAYPAL;
                showPayAmount(amountTv, amountUsd, amountCny);
            }
        });
        layoutView.findViewById(R.id.cloud_pay_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoPay(orderId);
                bottomPaydDialog.dismiss();
            }
        });
    }

    /**
     * PayPal opens the browser at once, while Weixin and Alipay first show the wait dialog and
     * request a signature. Any other payType does nothing.
     */
    private void gotoPay(int orderId) {
        switch (payType) {
            case PAYPAL:
                showPalPay(orderId);
                break;
            case WEIXIN:
                showWaitDialog();
                signWxOrder(orderId);
                break;
            case ALIPAY:
                showWaitDialog();
                signOrder(orderId);
                break;
        }
    }
}
