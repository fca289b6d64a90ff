/*
 * Part of the stand-in for the app's server (test code, see StubServer): the My tab's account
 * calls and the support desk. Account state lives in Accounts; tickets and their files here.
 * The login token comes in the body's "token" or the Authorization header (unknown: 10004);
 * the support desk's calls carry the desk token in the "token" header and answer ret_code.
 *
 *   POST /api/v3/user/auth                {token}                -> data.email_auth
 *   POST /api/v3/user/auth/email          {token}                mails a verification link
 *   GET  /api/v3/user/auth/verify?k=      the link in that mail: marks the email verified
 *   POST /api/v3/account/logout           {token}
 *   POST /api/v3/account/wechat/bind      {token,app,code,checked} 10009 bad code, 20009 WeChat
 *                                         bound to another account, 20010 account bound to
 *                                         another WeChat (checked: bind anyway)
 *   POST /api/v3/account/password/change  {token,pwd_old,pwd_new} 20007 old password wrong
 *   POST /api/v3/account/deregister       {token,action,code}    action 1 sends a code, 2 deletes
 *   POST /api/v3/ticket/titles            {app_type,lang}        -> data[]
 *   POST /api/v3/ticket/token             {token}                -> data.token (desk token)
 *   POST /sobot/file/upload               multipart "file"       -> item.file_url
 *   GET  /sobot/file/<id>
 *   POST /sobot/ticket/add                the ticket
 *   POST /sobot/ticket/list               {partnerid}            -> items, newest first
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class MyHandler implements HttpHandler {
    static final int ERR_PARAMS = 10003;
    static final int ERR_TOKEN = 10004;
    static final String RET_OK = "000000";
    static final String RET_TOKEN = "900001";
    static final String RET_PARAMS = "900002";

    private static final String[] PATHS = {"/api/v3/user/auth", "/api/v3/account/logout",
            "/api/v3/account/wechat/bind", "/api/v3/account/password/change", "/api/v3/account/deregister",
            "/api/v3/ticket/", "/sobot/"};
    private static final String[] TITLES_EN = {"Camera can't connect", "No push alerts", "Playback problem",
            "Cloud storage", "Other"};
    private static final String[] TITLES_CN = {"摄像机无法连接", "收不到推送", "回放问题", "云存储", "其他"};

    static final class Ticket {
        final String account;
        final String title;
        final String content;
        final String uid;
        final String light;
        final List<String> files;
        final String createTime;

        Ticket(String account, String title, String content, String uid, String light, List<String> files) {
            this.account = account;
            this.title = title;
            this.content = content;
            this.uid = uid;
            this.light = light;
            this.files = files;
            this.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        }
    }

    private final Tokens tokens;
    private final Accounts accounts;
    private final Devices devices;
    // WeChat's side: sign-in code -> openid (each code is good once)
    private final Map<String, String> wxCodes = new HashMap<>();
    // desk token -> account
    private final Map<String, String> deskTokens = new HashMap<>();
    // file id -> {account, bytes}
    private final Map<String, Object[]> files = new HashMap<>();
    private final List<Ticket> tickets = new ArrayList<>();

    MyHandler(Tokens tokens, Accounts accounts, Devices devices) {
        this.tokens = tokens;
        this.accounts = accounts;
        this.devices = devices;
    }

    void mount(HttpServer server) {
        for (String p : PATHS) {
            server.createContext(p, this);
        }
    }

    // what WeChat hands the app after the user signed in as openid
    synchronized String wxCode(String openid) {
        String code = "wx" + Tokens.randomHex(8);
        wxCodes.put(code, openid);
        return code;
    }

    synchronized int deskFiles(String account) {
        int n = 0;
        for (Object[] f : files.values()) {
            if (account.equals(f[0])) {
                n++;
            }
        }
        return n;
    }

    synchronized List<Ticket> tickets(String account) {
        List<Ticket> out = new ArrayList<>();
        for (Ticket t : tickets) {
            if (t.account.equals(account)) {
                out.add(t);
            }
        }
        return out;
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if ("GET".equals(ex.getRequestMethod())) {
            if (path.equals("/api/v3/user/auth/verify")) {
                verifyLink(ex);
            } else if (path.startsWith("/sobot/file/")) {
                Object[] f = files.get(path.substring("/sobot/file/".length()));
                if (f == null) {
                    Http.notFound(ex);
                } else {
                    Http.send(ex, 200, "image/jpeg", (byte[]) f[1]);
                }
            } else {
                Http.notFound(ex);
            }
            return;
        }
        if (!"POST".equals(ex.getRequestMethod())) {
            Http.sendJson(ex, 405, Http.reply(405, "method not allowed"));
            return;
        }
        if (path.startsWith("/sobot/")) {
            desk(ex, path);
            return;
        }
        JsonObject body = Http.readJson(ex);
        if (path.equals("/api/v3/ticket/titles")) {
            JsonArray data = new JsonArray();
            for (String t : "cn".equals(Http.str(body, "lang")) ? TITLES_CN : TITLES_EN) {
                data.add(t);
            }
            Http.sendJson(ex, 200, Http.ok(data));
            return;
        }
        String token = Http.token(ex, body);
        String account = tokens.accountOf(token);
        Accounts.Account a = account == null ? null : accounts.get(account);
        if (a == null) {
            Http.sendJson(ex, 200, Http.reply(ERR_TOKEN, "The token is not valid"));
            return;
        }
        JsonObject reply;
        switch (path) {
            case "/api/v3/user/auth": {
                JsonObject data = new JsonObject();
                data.addProperty("email_auth", accounts.emailAuthOf(a));
                reply = Http.ok(data);
                break;
            }
            case "/api/v3/user/auth/email":
                if (!Accounts.isEmail(account)) {
                    reply = Http.reply(ERR_PARAMS, "The account has no email address");
                } else {
                    // the mail would carry Http.baseUrl(ex) + "api/v3/user/auth/verify?k=" + key
                    accounts.newAuthLink(account);
                    reply = Http.reply(0, "success");
                }
                break;
            case "/api/v3/account/logout":
                tokens.logout(token);
                reply = Http.reply(0, "success");
                break;
            case "/api/v3/account/wechat/bind":
                reply = bindWechat(account, body);
                break;
            case "/api/v3/account/password/change":
                reply = changePassword(a, body);
                break;
            case "/api/v3/account/deregister":
                reply = deregister(account, body);
                break;
            case "/api/v3/ticket/token": {
                String desk = null;
                for (Map.Entry<String, String> e : deskTokens.entrySet()) {
                    if (e.getValue().equals(account)) {
                        desk = e.getKey();
                    }
                }
                if (desk == null) {
                    desk = "s" + Tokens.randomHex(12);
                    deskTokens.put(desk, account);
                }
                JsonObject data = new JsonObject();
                data.addProperty("token", desk);
                reply = Http.ok(data);
                break;
            }
            default:
                Http.notFound(ex);
                return;
        }
        Http.sendJson(ex, 200, reply);
    }

    private void verifyLink(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getQuery();
        String key = q != null && q.startsWith("k=") ? q.substring(2) : "";
        String account = accounts.useAuthLink(key);
        String text = account == null ? "This link is not valid." : "Your email " + account + " is verified.";
        Http.send(ex, account == null ? 404 : 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject bindWechat(String account, JsonObject body) {
        String openid = wxCodes.remove(Http.str(body, "code"));
        if (openid == null) {
            return Http.reply(10009, "The WeChat code is not valid");
        }
        boolean checked = body.has("checked") && body.get("checked").getAsBoolean();
        String owner = accounts.wxAccount(openid);
        if (owner != null && owner.equals(account)) {
            return Http.reply(0, "success");
        }
        if (!checked && owner != null) {
            return Http.reply(20009, "This WeChat account is bound to another account");
        }
        if (!checked && accounts.wxOf(account) != null) {
            return Http.reply(20010, "This account is bound to another WeChat account");
        }
        accounts.bindWx(openid, account);
        return Http.reply(0, "success");
    }

    private JsonObject changePassword(Accounts.Account a, JsonObject body) {
        String oldPwd = Http.str(body, "pwd_old");
        String newPwd = Http.str(body, "pwd_new");
        if (oldPwd.isEmpty() || newPwd.isEmpty()) {
            return Http.reply(ERR_PARAMS, "The passwords are missing");
        }
        if (!PasswordCodec.hash(oldPwd).equals(a.passwordHash)) {
            return Http.reply(20007, "The old password is wrong");
        }
        if (newPwd.length() < 6) {
            return Http.reply(10001, "The password format is invalid");
        }
        a.passwordHash = PasswordCodec.hash(newPwd);
        return Http.reply(0, "success");
    }

    private JsonObject deregister(String account, JsonObject body) {
        int action = Http.integer(body, "action", 0);
        if (action == 1) {
            accounts.newCode(account, Accounts.TYPE_DEREGISTER);
            return Http.reply(0, "success");
        }
        if (action != 2) {
            return Http.reply(ERR_PARAMS, "The action is not valid");
        }
        int r = accounts.checkCode(account, Accounts.TYPE_DEREGISTER, Http.str(body, "code"));
        if (r != 0) {
            return Http.reply(r, r == 10008 ? "The verification code is wrong" : "The verification code has expired");
        }
        // the account's cameras go with it
        for (int type = 0; type <= 1; type++) {
            for (Devices.Device d : devices.listFor(account, type)) {
                if (devices.isOwner(account, d.uid)) {
                    devices.remove(d.uid);
                }
            }
        }
        accounts.remove(account);
        tokens.logoutAll(account);
        deskTokens.values().removeIf(v -> v.equals(account));
        return Http.reply(0, "success");
    }

    // the support desk
    private void desk(HttpExchange ex, String path) throws IOException {
        String token = ex.getRequestHeaders().getFirst("token");
        String account = token == null ? null : deskTokens.get(token);
        JsonObject reply = new JsonObject();
        if (account == null) {
            Http.readBody(ex);
            reply.addProperty("ret_code", RET_TOKEN);
            reply.addProperty("ret_msg", "The desk token is not valid");
            Http.sendJson(ex, 200, reply);
            return;
        }
        switch (path) {
            case "/sobot/file/upload": {
                byte[] data = filePart(ex);
                if (data == null || data.length == 0) {
                    reply.addProperty("ret_code", RET_PARAMS);
                    reply.addProperty("ret_msg", "No file");
                    break;
                }
                String id = Tokens.randomHex(8) + ".jpg";
                files.put(id, new Object[]{account, data});
                JsonObject item = new JsonObject();
                item.addProperty("file_url", Http.baseUrl(ex) + "sobot/file/" + id);
                reply.addProperty("ret_code", RET_OK);
                reply.add("item", item);
                break;
            }
            case "/sobot/ticket/add":
                addTicket(ex, account, reply);
                break;
            case "/sobot/ticket/list": {
                Http.readBody(ex);
                JsonArray items = new JsonArray();
                List<Ticket> mine = tickets(account);
                for (int i = mine.size() - 1; i >= 0; i--) {
                    Ticket t = mine.get(i);
                    JsonObject o = new JsonObject();
                    o.addProperty("ticket_title", t.title);
                    o.addProperty("ticket_content", t.content);
                    o.addProperty("create_time", t.createTime);
                    o.addProperty("ticket_status", 0);
                    items.add(o);
                }
                reply.addProperty("ret_code", RET_OK);
                reply.add("items", items);
                break;
            }
            default:
                Http.notFound(ex);
                return;
        }
        Http.sendJson(ex, 200, reply);
    }

    private void addTicket(HttpExchange ex, String account, JsonObject reply) throws IOException {
        JsonObject body = Http.readJson(ex);
        String uid = "";
        String light = "";
        JsonElement fields = body.get("extend_fields");
        if (fields != null && fields.isJsonArray()) {
            for (JsonElement e : fields.getAsJsonArray()) {
                JsonObject f = e.getAsJsonObject();
                if ("uid".equals(Http.str(f, "fieldid"))) {
                    uid = Http.str(f, "field_value");
                } else if ("light".equals(Http.str(f, "fieldid"))) {
                    light = Http.str(f, "field_value");
                }
            }
        }
        String title = Http.str(body, "ticket_title");
        String content = Http.str(body, "ticket_content");
        if (title.isEmpty() || content.isEmpty() || uid.isEmpty() || light.isEmpty()) {
            reply.addProperty("ret_code", RET_PARAMS);
            reply.addProperty("ret_msg", "A field is missing");
            return;
        }
        // the attached files must be this account's uploads
        List<String> urls = new ArrayList<>();
        for (String url : Http.str(body, "file_str").split(";")) {
            if (url.isEmpty()) {
                continue;
            }
            Object[] f = files.get(url.substring(url.lastIndexOf('/') + 1));
            if (f == null || !account.equals(f[0])) {
                reply.addProperty("ret_code", RET_PARAMS);
                reply.addProperty("ret_msg", "Unknown file " + url);
                return;
            }
            urls.add(url);
        }
        tickets.add(new Ticket(account, title, content, uid, light, urls));
        reply.addProperty("ret_code", RET_OK);
        reply.addProperty("ret_msg", "success");
    }

    // the bytes of the multipart body's first part
    private static byte[] filePart(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = Http.readBody(ex);
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        byte[] boundary = ("--" + type.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        if (start < 0) {
            return null;
        }
        int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        if (headersEnd < 0) {
            return null;
        }
        int dataStart = headersEnd + 4;
        int end = indexOf(body, ("\r\n" + new String(boundary, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1), dataStart);
        if (end < 0) {
            return null;
        }
        byte[] out = new byte[end - dataStart];
        System.arraycopy(body, dataStart, out, 0, out.length);
        return out;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
