package cn.sylato.start;

import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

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

    /** Points the app at a server that gives temporary tokens and answers every other call with HTTP 500 and body. */
    HttpServer tokenOnlyServer(String body) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.createContext("/", ex -> {
            boolean token = ex.getRequestURI().getPath().endsWith("/token/temp");
            byte[] b = (token ? "{\"code\":0,\"Token\":\"t\",\"Token_secret\":\"s\"}" : body).getBytes("UTF-8");
            ex.sendResponseHeaders(token ? 200 : 500, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        s.start();
        app.getSharedPreferences("server", Context.MODE_PRIVATE).edit()
                .putString("SERVER_URL", "http://127.0.0.1:" + s.getAddress().getPort() + "/").commit();
        return s;
    }
}
