/*
 * Part of the stand-in for the app's server (test code, see StubServer): temporary tokens,
 * verification codes, captchas, registration, login, password reset and the tool login.
 *
 *   POST /api/v3/token/temp               {app}                 -> Token, Token_secret
 *   POST /api/v3/account/code             {account,token,type,mode[,code]}: sends a code, or checks the given one
 *   POST /api/v3/account/captcha          {account,token,type}  -> data.img (address of the PNG)
 *   GET  /captcha/<id>.png
 *   POST /api/v3/account/register         {account,temp_token,password,captcha?}
 *   POST /api/v3/account/login            {account,password,...} -> data.token, token_secret, uuid, kuid, ...
 *   POST /api/v3/account/password/reset   {account,password}    (after a checked type-2 code)
 *   POST /api/v3/mtool/login              {account,password(md5)} -> data.token, level
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Locale;

final class AccountHandler implements HttpHandler {
    private final Tokens tokens;
    private final Accounts accounts;

    AccountHandler(Tokens tokens, Accounts accounts) {
        this.tokens = tokens;
        this.accounts = accounts;
    }

    void mount(HttpServer server) {
        server.createContext("/api/v3/token/", this);
        server.createContext("/api/v3/account/", this);
        server.createContext("/api/v3/mtool/", this);
        server.createContext("/captcha/", this);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/captcha/") && "GET".equals(ex.getRequestMethod())) {
            captchaImage(ex, path.substring("/captcha/".length()));
            return;
        }
        if (!"POST".equals(ex.getRequestMethod())) {
            Http.sendJson(ex, 405, Http.reply(405, "method not allowed"));
            return;
        }
        JsonObject body = Http.readJson(ex);
        JsonObject reply;
        switch (path) {
            case "/api/v3/token/temp":
                reply = tempToken(body);
                break;
            case "/api/v3/account/code":
                reply = code(ex, body);
                break;
            case "/api/v3/account/captcha":
                reply = captcha(ex, body);
                break;
            case "/api/v3/account/register":
                reply = register(body);
                break;
            case "/api/v3/account/login":
                reply = login(body);
                break;
            case "/api/v3/account/password/reset":
                reply = resetPassword(body);
                break;
            case "/api/v3/mtool/login":
                reply = toolLogin(body);
                break;
            default:
                Http.notFound(ex);
                return;
        }
        Http.sendJson(ex, 200, reply);
    }

    private static String account(JsonObject body) {
        return Http.str(body, "account").trim().toLowerCase(Locale.ROOT);
    }

    private JsonObject tempToken(JsonObject body) {
        if (Http.str(body, "app").trim().isEmpty()) {
            return Http.reply(10003, "The app is missing");
        }
        String[] t = tokens.issueTemp();
        JsonObject o = Http.reply(0, "success");
        o.addProperty("Token", t[0]);
        o.addProperty("Token_secret", t[1]);
        o.addProperty("expires_in", Tokens.TEMP_TTL_MS / 1000);
        return o;
    }

    // a temporary token or a login token, from the body or the Authorization header
    private boolean tokenValid(HttpExchange ex, JsonObject body) {
        String token = Http.token(ex, body);
        return tokens.isTemp(token) || tokens.accountOf(token) != null;
    }

    // 0, or the error code for sending a type-1/type-2 message to this account
    private int checkTarget(String account, int type) {
        int format = Accounts.checkFormat(account);
        if (format != 0) {
            return format;
        }
        boolean exists = accounts.get(account) != null;
        if (type == Accounts.TYPE_REGISTER && exists) {
            return 20003;
        }
        if (type == Accounts.TYPE_RESET && !exists) {
            return 20002;
        }
        return 0;
    }

    private JsonObject code(HttpExchange ex, JsonObject body) {
        if (!tokenValid(ex, body)) {
            return Http.reply(10002, "The token is invalid or has expired");
        }
        String account = account(body);
        if (account.isEmpty()) {
            return Http.reply(20000, "The account is missing");
        }
        int type = Http.integer(body, "type", 0);
        if (type != Accounts.TYPE_REGISTER && type != Accounts.TYPE_RESET) {
            return Http.reply(10003, "Unknown code type");
        }
        String code = Http.str(body, "code").trim();
        if (!code.isEmpty()) {
            int r = accounts.checkCode(account, type, code);
            return Http.reply(r, r == 0 ? "The code is correct" : r == 10008
                    ? "The verification code is wrong" : "The verification code has expired");
        }
        int r = checkTarget(account, type);
        if (r != 0) {
            return Http.reply(r, r == 20003 ? "The account already exists" : r == 20002
                    ? "The account does not exist" : "The account format is invalid");
        }
        String sent = accounts.newCode(account, type);
        // stands for the SMS / mail gateway
        System.out.println("[stubserver] verification code for " + account + " (type " + type + "): " + sent);
        return Http.reply(0, "A verification code was sent to " + account);
    }

    private JsonObject captcha(HttpExchange ex, JsonObject body) {
        if (!tokenValid(ex, body)) {
            return Http.reply(10002, "The token is invalid or has expired");
        }
        String account = account(body);
        if (account.isEmpty()) {
            return Http.reply(20000, "The account is missing");
        }
        int r = checkTarget(account, Http.integer(body, "type", Accounts.TYPE_REGISTER));
        if (r != 0) {
            return Http.reply(r, r == 20003 ? "The account already exists" : r == 20002
                    ? "The account does not exist" : "The account format is invalid");
        }
        String id = accounts.newCaptcha(account);
        JsonObject data = new JsonObject();
        data.addProperty("img", Http.baseUrl(ex) + "captcha/" + id + ".png");
        return Http.ok(data);
    }

    private void captchaImage(HttpExchange ex, String name) throws IOException {
        String text = name.endsWith(".png") ? accounts.captchaText(name.substring(0, name.length() - 4)) : null;
        if (text == null) {
            Http.notFound(ex);
            return;
        }
        Http.send(ex, 200, "image/png", CaptchaImage.png(text));
    }

    private JsonObject register(JsonObject body) {
        if (!tokens.isTemp(Http.str(body, "temp_token"))) {
            return Http.reply(10002, "The token is invalid or has expired");
        }
        String account = account(body);
        if (account.isEmpty()) {
            return Http.reply(20000, "The account is missing");
        }
        int r = checkTarget(account, Accounts.TYPE_REGISTER);
        if (r != 0) {
            return Http.reply(r, r == 20003 ? "The account already exists" : "The account format is invalid");
        }
        String hash = PasswordCodec.decrypt(Http.str(body, "password"));
        if (!PasswordCodec.isHash(hash)) {
            return Http.reply(10001, "The password format is invalid");
        }
        // an email account proves itself by the captcha, a mobile one by the code checked before
        String captcha = Http.str(body, "captcha").trim();
        if (!captcha.isEmpty()) {
            r = accounts.takeCaptcha(account, captcha);
            if (r != 0) {
                return Http.reply(r, r == 10008 ? "The verification code is wrong" : "The verification code has expired");
            }
        } else if (!accounts.takeVerified(account, Accounts.TYPE_REGISTER)) {
            return Http.reply(10009, "Verify the account with a code first");
        }
        Accounts.Account a = accounts.create(account, hash);
        JsonObject data = new JsonObject();
        data.addProperty("uuid", a.uuid);
        return Http.ok(data);
    }

    private JsonObject login(JsonObject body) {
        String account = account(body);
        if (account.isEmpty()) {
            return Http.reply(20000, "The account is missing");
        }
        Accounts.Account a = accounts.get(account);
        if (a == null) {
            return Http.reply(20002, "The account does not exist");
        }
        String hash = PasswordCodec.decrypt(Http.str(body, "password"));
        if (!PasswordCodec.isHash(hash)) {
            return Http.reply(10001, "The password format is invalid");
        }
        if (!hash.equals(a.passwordHash)) {
            return Http.reply(20005, "The password is wrong");
        }
        // the phone's push channels go with the account
        for (String channel : new String[]{"device_token", "hw_token", "regid_jg", "regid_xm", "brand"}) {
            String v = Http.str(body, channel);
            if (!v.isEmpty() && !"fail".equals(v)) {
                a.push.put(channel, v);
            }
        }
        String token = tokens.login(account);
        JsonObject ai = new JsonObject();
        ai.addProperty("key", a.aiKey);
        ai.addProperty("secret", a.aiSecret);
        JsonObject cloud = new JsonObject();
        cloud.addProperty("key", a.cloudKey);
        cloud.addProperty("secret", a.cloudSecret);
        JsonObject appConfig = new JsonObject();
        appConfig.add("ai", ai);
        appConfig.add("cloud", cloud);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("token_secret", tokens.secretOf(token));
        data.addProperty("uuid", a.uuid);
        data.addProperty("kuid", a.kuid);
        data.addProperty("notice_type", a.noticeType);
        data.addProperty("email_auth", accounts.emailAuthOf(a));
        data.add("app_config", appConfig);
        return Http.ok(data);
    }

    private JsonObject resetPassword(JsonObject body) {
        String account = account(body);
        if (account.isEmpty()) {
            return Http.reply(20000, "The account is missing");
        }
        Accounts.Account a = accounts.get(account);
        if (a == null) {
            return Http.reply(20002, "The account does not exist");
        }
        String password = Http.str(body, "password");
        if (password.length() < 6) {
            return Http.reply(10001, "The password format is invalid");
        }
        if (!accounts.takeVerified(account, Accounts.TYPE_RESET)) {
            return Http.reply(10009, "Verify the account with a code first");
        }
        a.passwordHash = PasswordCodec.hash(password);
        return Http.reply(0, "success");
    }

    private JsonObject toolLogin(JsonObject body) {
        String account = account(body);
        if (account.isEmpty()) {
            return Http.reply(20000, "The account is missing");
        }
        Accounts.ToolUser user = accounts.toolUser(account);
        if (user == null) {
            return Http.reply(20002, "The account does not exist");
        }
        if (!user.md5Password.equalsIgnoreCase(Http.str(body, "password"))) {
            return Http.reply(20005, "The password is wrong");
        }
        JsonObject data = new JsonObject();
        data.addProperty("token", tokens.login("mtool:" + account));
        data.addProperty("level", user.level);
        return Http.ok(data);
    }
}
