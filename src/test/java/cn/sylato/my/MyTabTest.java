/*
 * Drives the home screen's My tab under Robolectric once MyTestBase has logged in. The tests check
 * where each row leads, when rows are hidden, the email verification prompt, logging out and
 * WeChat binding. myTab builds MainActivity from the intent the login produced, waits until
 * DeviceRegistry holds the expected number of cameras, and switches to the tab. It also sets the
 * main and controller fields that opened, wechatAnswers and every later lookup rely on, so it must
 * run first in each test. The WeChat tests run under the zh qualifier because the first test
 * expects the WeChat row to be gone without it.
 */
package cn.sylato.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.cysatec.registry.DeviceRegistry;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import cn.sylato.WeChat;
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
import cn.sylato.util.SharedPreferencesMaganger;
import stubserver.Devices;

/** The My tab in the home screen: its rows, email verification, log out and WeChat binding. */
public class MyTabTest extends MyTestBase {
    MainActivity main;
    org.robolectric.android.controller.ActivityController<MainActivity> controller;

    /** Opens the home screen the login started; once its camera list holds cameras, the My tab. */
    MyFragment myTab(int cameras) {
        // setup() takes the activity through create, start and resume, using the intent captured
        // at login as its starting intent.
        controller = Robolectric.buildActivity(MainActivity.class, home).setup();
        main = controller.get();
        // The count is the number of cameras the test seeded on the server. Waiting for it means
        // rows that depend on cameras (face, cloud) are judged only after the list has loaded.
        waitFor(() -> DeviceRegistry.devices.size() == cameras);
        click(main, R.id.tab_4);
        // Searches the attached fragments instead of assuming a position, and throws below so a
        // tab switch that shows nothing fails clearly.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) {
                return (MyFragment) f;
            }
        }
        throw new AssertionError("no My tab");
    }

    /**
     * Clicks a row and returns the class name of the activity it started, or null when none
     * started. getNextStartedActivity takes the intent off the queue, so each call sees only what
     * its own click started.
     */
    String opened(int row) {
        click(main, row);
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void rowsOpenTheirScreens() {
        // The account owns this camera, which is why myTab waits for one device and the face row
        // is expected to be visible.
        server.devices().add(ACCOUNT, "UIDOWNED0001", "Porch", "pw", Devices.TYPE_CAMERA);
        myTab(1);
        assertEquals(ACCOUNT, ((TextView) main.findViewById(R.id.account_tv)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.face_ll).getVisibility());
        // rows and ids are parallel arrays: ids[i] must open rows[i][0]. For example, index 7,
        // R.id.faq_ll, expects WebActivity.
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
        // About is opened directly. Its version line is the about_version format filled with
        // "1.0".
        AboutActivity about = open(new Intent(app, AboutActivity.class), AboutActivity.class);
        assertEquals(text(R.string.about_version, "1.0"), ((TextView) about.findViewById(R.id.version_tv)).getText().toString());

        // the cloud service needs a camera; without one only a message shows
        DeviceRegistry.devices.clear();
        // The registry was cleared after the tab was built, so the cloud row now starts nothing
        // and only raises the no_device toast.
        assertNull(opened(R.id.cloud_ll));
        assertEquals(text(R.string.no_device), toast());
    }

    @Test
    public void noFaceRowWithoutAnOwnedCameraAndGuideReturnShowsTheOverlay() {
        server.devices().add("owner@test.com", "UIDSHARED001", "Shop", "pw", Devices.TYPE_CAMERA);
        // The camera belongs to another account and is shared to ACCOUNT by an invite ACCOUNT
        // accepts. It still counts as one listed camera, but the face row stays hidden because
        // ACCOUNT does not own it.
        server.devices().answer(ACCOUNT, server.devices().invite("owner@test.com", "UIDSHARED001", ACCOUNT,
                Devices.ALL_PERMISSIONS, "user").uuid, true);
        myTab(1);
        assertEquals(View.GONE, main.findViewById(R.id.face_ll).getVisibility());

        // Marks GUIDE_MY before the guide opens. After the guide returns, the tab shows the
        // fragment tagged "hit" and isNeedGuile reports false for that key.
        SharedPreferencesMaganger.setGuilded(app, "GUIDE_MY");
        click(main, R.id.guide_ll);
        Intent guideIntent = shadowOf(main).getNextStartedActivity();
        MyGuideActivity guide = open(guideIntent, MyGuideActivity.class);
        click(guide, R.id.guide_start_btn);
        assertTrue(guide.isFinishing());
        // Hands the guide's result code back to main by hand, because the test opened the guide
        // itself rather than letting main's start deliver a result.
        shadowOf(main).receiveResult(guideIntent, shadowOf(guide).getResultCode(), null);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("hit") != null);
        assertFalse(SharedPreferencesMaganger.isNeedGuile(app, "GUIDE_MY"));
    }

    @Test
    public void emailVerificationPromptSendsTheMailAndHidesOnceVerified() throws Exception {
        myTab(0);
        TextView auth = main.findViewById(R.id.auth_tv);
        // Waits until the tab has stored USER_AUTH_<account> in the settings preferences, meaning
        // it has asked the server for the state. A stored 0 keeps the prompt visible.
        waitFor(() -> app.getSharedPreferences("settings", Context.MODE_PRIVATE).contains("USER_AUTH_" + ACCOUNT));
        assertEquals(View.VISIBLE, auth.getVisibility());
        assertEquals(0, SharedPreferencesMaganger.getUserAuth(app, ACCOUNT));

        click(main, R.id.auth_tv);
        confirm();
        // The confirm dialog asks the server to mail a link. The key from that link is what the
        // request below presents.
        waitFor(() -> server.lastAuthLink(ACCOUNT) != null);
        // the user opens the link in the mail
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "api/v3/user/auth/verify?k="
                + server.lastAuthLink(ACCOUNT)).openConnection();
        // Opening the verify endpoint with that key marks the account as verified on the server.
        // The response code 200 confirms it was accepted.
        assertEquals(200, c.getResponseCode());

        // back on the tab the server's answer hides the prompt and is cached
        shadowOf(main).getNextStartedActivity();
        // The intent drained just above clears whatever the prompt started. Pausing and resuming
        // makes the tab ask again; the cached value becomes 1 and the prompt is hidden.
        controller.pause().resume();
        waitFor(() -> SharedPreferencesMaganger.getUserAuth(app, ACCOUNT) == 1);
        assertEquals(View.GONE, auth.getVisibility());
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() {
        myTab(0);
        click(main, R.id.logout_btn);
        confirm();
        // The session ends on the server first. The app also drops its stored TOKEN and starts
        // LoginActivity.
        waitFor(() -> !server.sessionValid(token));
        assertNull(config("TOKEN"));
        Intent login = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    /** WeChat signs the user in, answering the app's last request with code. */
    void wechatAnswers(String code) throws Exception {
        // nextStarted(main) takes the request the app sent to WeChat, and WeChat.answer replies to
        // it with the code. idle() runs the main looper so the app handles that reply before the
        // test checks anything.
        WeChat.answer(nextStarted(main), code);
        idle();
    }

    @Test
    @Config(qualifiers = "zh")
    public void wechatBindSendsTheSignInCode() throws Exception {
        WeChat.install();
        myTab(0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.wx_ll).getVisibility());
        click(main, R.id.wx_ll);
        // The server issues a sign-in code tied to the openid. After the bind, wxAccount reports
        // which account that openid belongs to.
        String code = server.wxCode("openid-me");
        wechatAnswers(code);
        waitFor(() -> text(R.string.my_account_wx_success).equals(toast()));
        assertEquals(ACCOUNT, server.wxAccount("openid-me"));

        // a code used up already: the server's message
        click(main, R.id.wx_ll);
        // Sends the same code a second time. The server refuses it, and its message appears in the
        // toast unchanged.
        wechatAnswers(code);
        waitFor(() -> "The WeChat code is not valid".equals(toast()));
    }

    @Test
    @Config(qualifiers = "zh")
    public void wechatBoundElsewhereIsTakenOverAfterConfirming() throws Exception {
        WeChat.install();
        server.addAccount("other@test.com", "abc12345");
        // A second account with its own session token, used to bind the WeChat openid before
        // ACCOUNT does.
        String otherToken = server.login("other@test.com");
        MyFragment tab = myTab(0);
        // the other account binds the WeChat account first
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("TOKEN", otherToken).commit();
        click(main, R.id.wx_ll);
        wechatAnswers(server.wxCode("openid-shared"));
        waitFor(() -> "other@test.com".equals(server.wxAccount("openid-shared")));
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("TOKEN", token).commit();

        click(main, R.id.wx_ll);
        wechatAnswers(server.wxCode("openid-shared"));
        // Binding an openid that another account already holds makes the app ask before taking it
        // over. The wait requires a showing AlertDialog whose positive button exists, so confirm
        // has something to click.
        waitFor(() -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog() instanceof android.app.AlertDialog
                && ((android.app.AlertDialog) latestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE) != null);
        // Nothing changes until the user confirms: the openid still belongs to the other account.
        assertEquals("other@test.com", server.wxAccount("openid-shared"));
        confirm(latestDialog());
        // signing in again, now sent with checked
        wechatAnswers(server.wxCode("openid-shared"));
        // After the confirmation and the new sign-in, the openid moves to ACCOUNT and the usual
        // success toast shows.
        waitFor(() -> ACCOUNT.equals(server.wxAccount("openid-shared")));
        waitFor(() -> text(R.string.my_account_wx_success).equals(toast()));
        assertNotNull(tab);
    }
}
