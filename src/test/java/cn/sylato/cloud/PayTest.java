/*
 * Tests that buy a cloud service from the pay screen, reached through the service list's row for a
 * camera seeded on the stub server. They check which products are offered for a camera's current
 * service, and how PayPal, Alipay and WeChat payments end up on the failed or success screens.
 * They also cover the free trial, the upgrade order, the pay history and how server errors are
 * reported. Outcomes are read from both sides: the orders and services recorded by the stub's
 * cloud, and the activities, dialogs and toasts the app shows. Group and sheet lookups come from
 * ServiceTestBase.
 */
package cn.sylato.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.sylato.WeChat;
import cn.sylato.activity.MainActivity;
import cn.sylato.activity.my.cloudservice.DeviceServiceListActivity;
import cn.sylato.activity.my.cloudservice.pay.PayFailedActivity;
import cn.sylato.activity.my.cloudservice.pay.PayHistoryActivity;
import cn.sylato.activity.my.cloudservice.pay.PayServiceActivity;
import cn.sylato.activity.my.cloudservice.pay.PaySuccessActivity;
import cn.sylato.activity.my.face.FaceDeviceListActivity;
import cn.sylato.soliom.R;
import cn.sylato.soliomplus.wxapi.WxModule;

import com.alipay.sdk.app.PayTask;
import com.cysatec.registry.DeviceRegistry;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Cloud;

/** Buying a service: the products on offer, ordering and paying, the free trial, the upgrade, the record. */
public class PayTest extends ServiceTestBase {

    /**
     * Builds the group's row anew through the adapter, with no recycled view, so its buttons can
     * be clicked without the list being laid out.
     */
    private View groupView(PayServiceActivity pay, int group) {
        return pay.serviceLv.getExpandableListAdapter().getGroupView(group, false, null, pay.serviceLv);
    }

    /**
     * The price text shown on an order's pay sheet.
     */
    private String amount(Dialog sheet) {
        return ((TextView) sheet.findViewById(R.id.pay_amount_tv)).getText().toString();
    }

    @Test
    public void productsAreFilteredByTheCamerasService() {
        camera(ACCOUNT, CAM_A, "Porch");
        PayServiceActivity pay = openPay(1, 0);
        // a free trial is on offer: the 30-day service is not sold; Alexa needs a camera that supports it
        assertEquals(2, pay.serviceLv.getExpandableListAdapter().getGroupCount());
        assertEquals(Cloud.UCLOUD7, group(pay, 0));
        assertEquals(Cloud.FACE_ID, group(pay, 1));
        // The free-trial text is filled while a trial is on offer.
        assertFalse(pay.freeTv.getText().toString().isEmpty());
        assertEquals(View.VISIBLE, groupView(pay, 0).findViewById(R.id.service_free_btn).getVisibility());
        pay.finish();

        // Once the camera has a running 30-day service, that product leads the list and the
        // free-trial button is hidden.
        cloud().setService(CAM_A, Cloud.UCLOUD30, now() - 60, 30);
        pay = openPay(1, 0);
        assertEquals(Cloud.UCLOUD30, group(pay, 0));
        assertEquals(View.GONE, groupView(pay, 0).findViewById(R.id.service_free_btn).getVisibility());
    }

    @Test
    public void payPalOpensTheOrdersCheckoutWhichLeavesItUnpaid() throws Exception {
        camera(ACCOUNT, CAM_A, "Porch");
        PayServiceActivity pay = openPay(1, 0);
        Dialog sheet = order(pay, 0);
        // In the default locale the first product's price is shown in dollars.
        assertEquals("$2.99", amount(sheet));
        sheet.findViewById(R.id.cloud_pay_btn).performClick();

        Intent browser = nextStarted(pay);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String url = browser.getData().toString();
        // The pay button opens a browser on the stub server's PayPal page for the new order.
        assertTrue(url, url.startsWith(server.baseUrl() + "pay/paypal?order_id="));
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter reads the whole page in one token; it must say the order is not
            // paid.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("Not paid"));
        }
        Cloud.Order o = cloud().ordersOf(CAM_A).get(0);
        // The order is recorded for product "11" and left unpaid.
        assertEquals("11", o.product.id);
        assertFalse(o.paid);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void alipayAnswersUnpaidUnlessTheTestPays() {
        camera(ACCOUNT, CAM_A, "Porch");
        PayServiceActivity pay = openPay(1, 0);
        Dialog sheet = order(pay, 0);
        assertEquals("\uffe519.9", amount(sheet));
        sheet.findViewById(R.id.cloud_pay_btn).performClick();
        Intent result = nextStarted(pay);
        // An unpaid answer starts the failed screen; its continue button finishes it.
        assertEquals(PayFailedActivity.class.getName(), result.getComponent().getClassName());
        PayFailedActivity failed = open(result, PayFailedActivity.class);
        click(failed, R.id.continue_btn);
        assertTrue(failed.isFinishing());

        // Makes the test's PayTask answer the next payment as paid, so a fresh order ends on the
        // success screen.
        PayTask.answerNextPaid();
        pay = openPay(1, 0);
        order(pay, 0).findViewById(R.id.cloud_pay_btn).performClick();
        assertEquals(PaySuccessActivity.class.getName(), nextStarted(pay).getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void weChatWithoutItsAppFailsAndItsPaidAnswerSucceeds() throws Exception {
        camera(ACCOUNT, CAM_A, "Porch");
        PayServiceActivity pay = openPay(1, 0);
        Dialog sheet = order(pay, 0);
        // Chooses WeChat on the sheet before paying.
        sheet.findViewById(R.id.cloud_pay_weixin_rl).performClick();
        sheet.findViewById(R.id.cloud_pay_btn).performClick();
        // Without the WeChat app, a toast says so and the failed screen is started.
        waitFor(() -> text(R.string.wx_not_installed).equals(toast()));
        Intent result = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(PayFailedActivity.class.getName(), result.getComponent().getClassName());

        // WeChat takes the order and answers unpaid through the app's entry
        WeChat.install();
        sheet = order(pay, 0);
        sheet.findViewById(R.id.cloud_pay_weixin_rl).performClick();
        sheet.findViewById(R.id.cloud_pay_btn).performClick();
        WeChat.answer(nextStarted(pay), null);
        result = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(PayFailedActivity.class.getName(), result.getComponent().getClassName());

        // A response with ERR_OK, delivered straight to WxModule, starts the success screen.
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        WxModule.getInstance().onResp(paid);
        result = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), result.getComponent().getClassName());
    }

    @Test
    public void theFreeTrialStartsOnceAndAStaleScreenIsTold() {
        camera(ACCOUNT, CAM_A, "Porch");
        camera(ACCOUNT, CAM_B, "Garden");
        PayServiceActivity pay = openPay(2, 0);
        // Row 0 is the first camera; starting its trial closes the pay screen, shows the success
        // toast and records the 7-day service.
        groupView(pay, 0).findViewById(R.id.service_free_btn).performClick();
        waitFor(pay::isFinishing);
        assertEquals(text(R.string.my_cloud_free_success), toast());
        assertEquals(Cloud.UCLOUD7, cloud().cloudService(CAM_A).ident);

        // Row 1 is the second camera, whose screen was opened while its trial was still free.
        pay = openPay(2, 1);
        // meanwhile the trial of the second camera was started from another phone
        cloud().startTrial(CAM_B, now());
        groupView(pay, 0).findViewById(R.id.service_free_btn).performClick();
        // The server refuses the second start, and the screen reports that the trial is used.
        waitFor(() -> text(R.string.my_cloud_free_used).equals(toast()));
    }

    @Test
    public void theSevenDayServiceUpgradesAndThePayRecordListsTheOrders() {
        camera(ACCOUNT, CAM_A, "Porch");
        // A running 7-day service offers an upgrade instead of a trial.
        cloud().setService(CAM_A, Cloud.UCLOUD7, now() - 60, 30);
        PayServiceActivity pay = openPay(1, 0);
        assertEquals(Cloud.UCLOUD7, group(pay, 0));
        groupView(pay, 0).findViewById(R.id.service_upgrade_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.pay_amount_tv) != null);
        // The upgrade creates an order to the 30-day product, and the sheet shows that order's
        // dollar price.
        Cloud.Order up = cloud().ordersOf(CAM_A).get(0);
        assertEquals(Cloud.UCLOUD30, up.upgradeTo);
        assertEquals("$" + up.usd, amount(ShadowDialog.getLatestDialog()));

        // The header's right text opens the pay history for this camera's uid; it lists the one
        // upgrade order.
        click(pay, R.id.right_tv);
        Intent record = nextStarted(pay);
        assertEquals(CAM_A, record.getStringExtra("uid"));
        PayHistoryActivity history = open(record, PayHistoryActivity.class);
        ListView lv = history.findViewById(R.id.pay_history_lv);
        waitFor(() -> lv.getAdapter().getCount() == 1);
    }

    @Test
    public void theFaceListsWayInShowsTheProducts() {
        camera(ACCOUNT, CAM_A, "Porch");
        open(new Intent(app, MainActivity.class), MainActivity.class);
        waitLong(() -> DeviceRegistry.devices.size() == 1);
        FaceDeviceListActivity faces = open(FaceDeviceListActivity.class);
        ListView lv = faces.findViewById(R.id.face_device_lv);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        // a camera without the face service opens the pay screen with its uid and name only
        lv.performItemClick(null, 0, 0);
        PayServiceActivity pay = open(nextStarted(faces), PayServiceActivity.class);
        waitFor(() -> pay.serviceLv.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals(Cloud.UCLOUD7, group(pay, 0));
    }

    // the next request's failure is told (its message as a toast)
    private void told(Runnable request) {
        // Clearing old toasts ensures that only a toast from this request ends the wait.
        ShadowToast.reset();
        request.run();
        waitFor(() -> toast() != null);
    }

    @Test
    public void aServerErrorIsToldAndTheTrialIsNotSaidToHaveStarted() throws Exception {
        camera(ACCOUNT, CAM_A, "Porch");
        cloud().setService(CAM_A, Cloud.UCLOUD7, now() - 60, 30);
        camera(ACCOUNT, CAM_B, "Garden");
        // The trial screen is for the camera without a service (row 1), the pay screen for the one
        // with it (row 0); both are open before errors start.
        PayServiceActivity trial = openPay(2, 1);
        PayServiceActivity pay = openPay(2, 0);
        // the error comes as JSON, then as a page in place of JSON
        for (String body : new String[]{"{\"code\":500,\"msg\":\"Internal error\"}", "Internal error"}) {
            // From here on, each server answer carries status 500 and this body.
            answerAll(500, body);

            // the free trial, the upgrade, an order and the pay record
            told(() -> groupView(trial, 0).findViewById(R.id.service_free_btn).performClick());
            // Both body forms give the same generic request-error toast, and the trial screen
            // stays open, so no start is reported.
            assertEquals(text(R.string.request_error), toast());
            assertFalse(trial.isFinishing());
            told(() -> groupView(pay, 0).findViewById(R.id.service_upgrade_btn).performClick());
            // Ordering needs an expanded group before the open button can send the order.
            told(() -> {
                pay.serviceLv.expandGroup(0);
                click(pay, R.id.open_btn);
            });
            click(pay, R.id.right_tv);
            // Opening the history sends its load request, whose failure must be reported.
            told(() -> open(nextStarted(pay), PayHistoryActivity.class));
        }
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void aPageInPlaceOfTheServersAnswerIsTold() throws Exception {
        camera(ACCOUNT, CAM_A, "Porch");
        cloud().setService(CAM_A, Cloud.UCLOUD7, now() - 60, 30);
        // Goes through the service list by hand to keep the pay screen's intent for reopening it
        // at the end.
        DeviceServiceListActivity list = openServiceList(1);
        list.deviceLv.performItemClick(null, 0, 0);
        Intent screen = nextStarted(list);
        PayServiceActivity pay = open(screen, PayServiceActivity.class);
        waitLong(() -> pay.serviceLv.getExpandableListAdapter().getGroupCount() > 0);
        // The order sheet is opened while the server still answers normally.
        Dialog sheet = order(pay, 0);
        // a Wi-Fi sign-in page answers in the server's place
        answerAll(200, "<html><body>Sign in to the Wi-Fi</body></html>");

        // the Alipay sign, the upgrade and the service list
        told(() -> sheet.findViewById(R.id.cloud_pay_btn).performClick());
        told(() -> groupView(pay, 0).findViewById(R.id.service_upgrade_btn).performClick());
        // Reopening the pay screen requests the products again, and gets the sign-in page.
        told(() -> open(screen, PayServiceActivity.class));
    }
}
