package cn.sylato.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.cysatec.DeviceInfo2;
import com.cysatec.registry.DeviceRegistry;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.annotation.Config;

import cn.sylato.activity.AboutActivity;
import cn.sylato.activity.ContactActivity;
import cn.sylato.activity.LoginActivity;
import cn.sylato.activity.MainActivity;
import cn.sylato.activity.WebActivity;
import cn.sylato.activity.my.MyGuideActivity;
import cn.sylato.activity.my.MySettingActivity;
import cn.sylato.activity.my.PushSettingActivity;
import cn.sylato.activity.my.account.MyAccountActivity;
import cn.sylato.activity.my.cloudservice.DeviceServiceListActivity;
import cn.sylato.activity.my.face.FaceDeviceListActivity;
import cn.sylato.activity.my.friend.MyFriendActivity;
import cn.sylato.fragment.MyFragment;
import cn.sylato.soliom.R;
import cn.sylato.soliomplus.wxapi.WxModule;
import cn.sylato.util.SharedPreferencesMaganger;

/** The My tab in the home screen: its rows, email verification, log out and WeChat binding. */
public class MyTabTest extends MyTestBase {
    MainActivity main;
    org.robolectric.android.controller.ActivityController<MainActivity> controller;

    MyFragment myTab() {
        controller = org.robolectric.Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        main = controller.get();
        click(main, R.id.tab_4);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) {
                return (MyFragment) f;
            }
        }
        throw new AssertionError("no My tab");
    }

    String opened(int row) {
        click(main, row);
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void rowsOpenTheirScreens() {
        DeviceInfo2 owned = new DeviceInfo2(app, "UIDOWNED0001", "pw");
        owned.info.owner = 1;
        owned.info.noAI = 0;
        DeviceRegistry.devices.add(owned);
        myTab();
        assertEquals(ACCOUNT, ((TextView) main.findViewById(R.id.account_tv)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.face_ll).getVisibility());
        // the camera tab reloads the list meanwhile; the rows read it when tapped
        DeviceRegistry.devices.clear();
        DeviceRegistry.devices.add(owned);
        Class<?>[][] rows = {{ContactActivity.class}, {DeviceServiceListActivity.class}, {FaceDeviceListActivity.class},
                {MyFriendActivity.class}, {MyAccountActivity.class}, {MyGuideActivity.class}, {MySettingActivity.class},
                {WebActivity.class}, {AboutActivity.class}, {PushSettingActivity.class}};
        int[] ids = {R.id.contact_ll, R.id.cloud_ll, R.id.face_ll, R.id.friend_ll, R.id.account_ll, R.id.guide_ll,
                R.id.setting_ll, R.id.faq_ll, R.id.about_ll, R.id.push_setting_ll};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(rows[i][0].getName(), opened(ids[i]));
        }
        // not in Chinese: no WeChat row
        assertEquals(View.GONE, main.findViewById(R.id.wx_ll).getVisibility());

        // the cloud service needs a camera; without one only a message shows
        DeviceRegistry.devices.clear();
        assertNull(opened(R.id.cloud_ll));
        assertEquals(text(R.string.no_device), toast());
    }

    @Test
    public void noFaceRowWithoutAnOwnedCameraAndGuideReturnShowsTheOverlay() {
        DeviceInfo2 shared = new DeviceInfo2(app, "UIDSHARED001", "pw");
        shared.info.owner = 0;
        DeviceRegistry.devices.add(shared);
        myTab();
        assertEquals(View.GONE, main.findViewById(R.id.face_ll).getVisibility());

        SharedPreferencesMaganger.setGuilded(app, "GUIDE_MY");
        click(main, R.id.guide_ll);
        Intent guideIntent = shadowOf(main).getNextStartedActivity();
        MyGuideActivity guide = open(guideIntent, MyGuideActivity.class);
        click(guide, R.id.guide_start_btn);
        assertTrue(guide.isFinishing());
        shadowOf(main).receiveResult(guideIntent, shadowOf(guide).getResultCode(), null);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("hit") != null);
        assertFalse(SharedPreferencesMaganger.isNeedGuile(app, "GUIDE_MY"));
    }

    @Test
    public void emailVerificationPromptSendsTheMailAndHidesOnceVerified() throws Exception {
        server.setEmailAuth(ACCOUNT, 0);
        myTab();
        TextView auth = main.findViewById(R.id.auth_tv);
        waitFor(() -> app.getSharedPreferences("settings", 0).contains("USER_AUTH_" + ACCOUNT));
        assertEquals(View.VISIBLE, auth.getVisibility());
        assertEquals(0, SharedPreferencesMaganger.getUserAuth(app, ACCOUNT));

        click(main, R.id.auth_tv);
        confirm();
        waitFor(() -> server.lastAuthLink(ACCOUNT) != null);
        // the user opens the link in the mail
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "api/v3/user/auth/verify?k="
                + server.lastAuthLink(ACCOUNT)).openConnection();
        assertEquals(200, c.getResponseCode());

        // back on the tab the server's answer hides the prompt and is cached
        shadowOf(main).getNextStartedActivity();
        controller.pause().resume();
        waitFor(() -> SharedPreferencesMaganger.getUserAuth(app, ACCOUNT) == 1);
        assertEquals(View.GONE, auth.getVisibility());
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() {
        myTab();
        click(main, R.id.logout_btn);
        confirm();
        waitFor(() -> !server.sessionValid(token));
        assertNull(config("TOKEN"));
        Intent login = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    void wechatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        WxModule.getInstance().onResp(resp);
        idle();
    }

    @Test
    @Config(qualifiers = "zh")
    public void wechatBindSendsTheSignInCode() {
        myTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.wx_ll).getVisibility());
        click(main, R.id.wx_ll);
        // WeChat signs the user in and hands back a code
        wechatAnswers(server.wxCode("openid-me"));
        waitFor(() -> text(R.string.my_account_wx_success).equals(toast()));
        assertEquals(ACCOUNT, server.wxAccount("openid-me"));

        // a code WeChat didn't give: the server's message
        wechatAnswers("not-a-code");
        waitFor(() -> "The WeChat code is not valid".equals(toast()));
    }

    @Test
    @Config(qualifiers = "zh")
    public void wechatBoundElsewhereIsTakenOverAfterConfirming() {
        server.addAccount("other@test.com", "abc12345");
        String otherToken = server.login("other@test.com");
        myTab();
        MyFragment tab = (MyFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyFragment).findFirst().get();
        // the other account binds the WeChat account first
        app.getSharedPreferences("config", 0).edit().putString("TOKEN", otherToken).commit();
        wechatAnswers(server.wxCode("openid-shared"));
        waitFor(() -> "other@test.com".equals(server.wxAccount("openid-shared")));
        app.getSharedPreferences("config", 0).edit().putString("TOKEN", token).commit();

        wechatAnswers(server.wxCode("openid-shared"));
        waitFor(() -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog() instanceof android.app.AlertDialog
                && ((android.app.AlertDialog) latestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE) != null);
        assertEquals("other@test.com", server.wxAccount("openid-shared"));
        confirm(latestDialog());
        // signing in again, now sent with checked
        wechatAnswers(server.wxCode("openid-shared"));
        waitFor(() -> ACCOUNT.equals(server.wxAccount("openid-shared")));
        waitFor(() -> text(R.string.my_account_wx_success).equals(toast()));
        assertNotNull(tab);
    }
}
