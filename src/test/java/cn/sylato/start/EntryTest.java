package cn.sylato.start;

import android.content.Intent;

import org.robolectric.shadows.ShadowToast;

import cn.sylato.AppTest;
import cn.sylato.activity.LoginActivity;
import cn.sylato.activity.Start;
import cn.sylato.activity.register.RegisterNameActivity;
import cn.sylato.activity.register.RegisterPasswordActivity;
import cn.sylato.activity.register.RegisterValidateActivity;
import cn.sylato.soliom.R;

/** Ways through the entry screens that several tests take, each from Start. */
abstract class EntryTest extends AppTest {
    static final String PHONE = "13800138000";
    static final String PASSWORD = "abc12345";

    /** Start, box ticked, Register: the name screen. */
    RegisterNameActivity nameScreen() {
        Start start = open(Start.class);
        click(start, R.id.protocol_tv);
        click(start, R.id.reg_name_btn);
        return open(nextStarted(start), RegisterNameActivity.class);
    }

    /** Sends the name from the name screen; returns what it opened. */
    Intent sendName(String name) {
        RegisterNameActivity n = nameScreen();
        type(n, R.id.reg_name_edit, name);
        click(n, R.id.reg_name_btn);
        return nextStarted(n);
    }

    /** Registers a phone account through the screens; returns the login screen's intent. */
    Intent registerPhone(String phone, String password) {
        RegisterValidateActivity v = open(sendName(phone), RegisterValidateActivity.class);
        type(v, R.id.reg_validate_edit, server.lastCode(phone));
        click(v, R.id.reg_validate_btn);
        RegisterPasswordActivity p = open(nextStarted(v), RegisterPasswordActivity.class);
        type(p, R.id.reg_password_edit, password);
        type(p, R.id.reg_repeat_password_edit, password);
        click(p, R.id.register_btn);
        return nextStarted(p);
    }

    /** Start, Login: the login screen. */
    LoginActivity loginScreen() {
        Start start = open(Start.class);
        click(start, R.id.reg_login_btn);
        return open(nextStarted(start), LoginActivity.class);
    }

    /** Runs the action and waits for the toast it brings (server replies arrive later). */
    String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        waitFor(() -> toast() != null);
        return toast();
    }

    void fillLogin(LoginActivity l, String account, String password) {
        type(l, R.id.login_name_edit, account);
        type(l, R.id.login_password_edit, password);
        click(l, R.id.login_btn);
    }
}
