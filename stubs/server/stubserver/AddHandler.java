/*
 * Part of the stand-in for the app's server (test code, see StubServer): adding a camera. The
 * app asks for an add token for a name and family; the token travels to the camera in the QR
 * code or the sound, and the camera, once on the network, joins the cloud with it (which binds
 * it to the account and makes the add status change); the app polls the status and binds the
 * camera itself with the password it gave it. Devices live in the Devices store.
 *
 *   POST /api/v3/device/add_token   {token,family_id,name,time_diff,summer_time} -> data {temp_token,request_id,status}
 *                                   10004: the account has DEVICE_LIMIT devices; 30012: not the account's family
 *   POST /api/v3/device/add_status  {token,request_id} -> data {status,device_uid}: 0 waiting, 1 added,
 *                                   2 the camera is another account's (code 30011)
 *   POST /api/v3/device/join        {temp_token,device_uid,zone_id}  the camera's call
 *   POST /api/v3/device/add         {token,device_uid,name,location,login_id,login_pwd,time_diff,family_id,dev_func,model_num,
 *                                   belong (the relay box of a bell)}
 *                                   30011: another account's camera; 30012: not the account's family; 10004: device limit
 * A bad login token gets 10002.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class AddHandler implements HttpHandler {
    static final int DEVICE_LIMIT = 10;
    static final long REQUEST_TTL_MS = 10 * 60 * 1000L;
    static final int ERR_TOKEN = 10002;
    static final int ERR_PARAMS = 10003;
    static final int ERR_LIMIT = 10004;
    static final int ERR_OTHER_ACCOUNT = 30011;
    static final int ERR_FAMILY = 30012;

    static final int WAITING = 0;
    static final int ADDED = 1;
    static final int OTHERS = 2;

    private static final String[] PATHS = {"/api/v3/device/add_token", "/api/v3/device/add_status",
            "/api/v3/device/join", "/api/v3/device/add"};

    private static final class Request {
        final String id;
        final String tempToken;
        final String account;
        final String name;
        final int familyId;
        final int timeDiff;
        final int summerTime;
        final long expires;
        int status = WAITING;
        String deviceUid = "";

        Request(String account, String name, int familyId, int timeDiff, int summerTime) {
            this.id = Tokens.randomHex(8);
            // the camera's sound data takes the first char as a hex digit
            this.tempToken = Tokens.randomHex(12);
            this.account = account;
            this.name = name;
            this.familyId = familyId;
            this.timeDiff = timeDiff;
            this.summerTime = summerTime;
            this.expires = System.currentTimeMillis() + REQUEST_TTL_MS;
        }
    }

    private final Tokens tokens;
    private final Devices devices;
    private final Map<String, Request> requests = new ConcurrentHashMap<>();

    AddHandler(Tokens tokens, Devices devices) {
        this.tokens = tokens;
        this.devices = devices;
    }

    void mount(HttpServer server) {
        for (String p : PATHS) {
            server.createContext(p, this);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!"POST".equals(ex.getRequestMethod())) {
            Http.sendJson(ex, 405, Http.reply(405, "method not allowed"));
            return;
        }
        JsonObject body = Http.readJson(ex);
        if (path.equals("/api/v3/device/join")) {
            Http.sendJson(ex, 200, join(body));
            return;
        }
        String token = Http.token(ex, body);
        String account = tokens.accountOf(token);
        if (account == null) {
            Http.sendJson(ex, 200, Http.reply(ERR_TOKEN, "The login has expired"));
            return;
        }
        JsonObject reply;
        switch (path) {
            case "/api/v3/device/add_token":
                reply = addToken(account, body);
                break;
            case "/api/v3/device/add_status":
                reply = status(account, body);
                break;
            case "/api/v3/device/add":
                reply = bind(account, body);
                break;
            default:
                Http.notFound(ex);
                return;
        }
        Http.sendJson(ex, 200, reply);
    }

    private boolean ownFamily(String account, int familyId) {
        Devices.Family f = devices.family(familyId);
        return f != null && f.account.equals(account);
    }

    private JsonObject addToken(String account, JsonObject body) {
        int familyId = Http.integer(body, "family_id", 0);
        if (!ownFamily(account, familyId)) {
            return Http.reply(ERR_FAMILY, "The family is not the account's");
        }
        if (devices.listFor(account, Devices.TYPE_CAMERA).size() >= DEVICE_LIMIT) {
            return Http.reply(ERR_LIMIT, "The account has reached its device limit");
        }
        Request r = new Request(account, Http.str(body, "name"), familyId, Http.integer(body, "time_diff", 0),
                Http.integer(body, "summer_time", 0));
        requests.put(r.id, r);
        return withData(0, "success", r);
    }

    private JsonObject status(String account, JsonObject body) {
        Request r = requests.get(Http.str(body, "request_id"));
        if (r == null || !r.account.equals(account)) {
            return Http.reply(ERR_PARAMS, "No such add request");
        }
        synchronized (r) {
            if (r.status == OTHERS) {
                return withData(ERR_OTHER_ACCOUNT, "The device belongs to another account", r);
            }
            return withData(0, "success", r);
        }
    }

    // the camera joined the network and registers with the token of its pairing data
    private JsonObject join(JsonObject body) {
        String tempToken = Http.str(body, "temp_token");
        String uid = Http.str(body, "device_uid");
        Request r = null;
        for (Request q : requests.values()) {
            if (q.tempToken.equals(tempToken)) {
                r = q;
            }
        }
        if (r == null || r.expires < System.currentTimeMillis() || uid.isEmpty()) {
            return Http.reply(ERR_TOKEN, "The add token is invalid or has expired");
        }
        synchronized (r) {
            r.deviceUid = uid;
            Devices.Device d = devices.get(uid);
            if (d != null && !d.owner.equals(r.account)) {
                r.status = OTHERS;
                return Http.reply(ERR_OTHER_ACCOUNT, "The device belongs to another account");
            }
            if (d == null) {
                d = devices.add(r.account, uid, r.name, "", Devices.TYPE_CAMERA);
            }
            d.familyId = r.familyId;
            d.zoneId = Http.integer(body, "zone_id", d.zoneId);
            d.timeDiff = r.timeDiff;
            d.enableDst = r.summerTime;
            r.status = ADDED;
        }
        return Http.reply(0, "success");
    }

    private JsonObject bind(String account, JsonObject body) {
        String uid = Http.str(body, "device_uid");
        if (uid.isEmpty()) {
            return Http.reply(ERR_PARAMS, "No device");
        }
        int familyId = Http.integer(body, "family_id", 0);
        if (!ownFamily(account, familyId)) {
            return Http.reply(ERR_FAMILY, "The family is not the account's");
        }
        Devices.Device d = devices.get(uid);
        if (d != null && !d.owner.equals(account)) {
            return Http.reply(ERR_OTHER_ACCOUNT, "The device belongs to another account");
        }
        if (d == null) {
            if (devices.listFor(account, Devices.TYPE_CAMERA).size() >= DEVICE_LIMIT) {
                return Http.reply(ERR_LIMIT, "The account has reached its device limit");
            }
            d = devices.add(account, uid, Http.str(body, "name"), Http.str(body, "login_pwd"), Devices.TYPE_CAMERA);
        }
        d.name = Http.str(body, "name");
        d.camUser = Http.str(body, "login_id");
        d.camPwd = Http.str(body, "login_pwd");
        d.location = Http.str(body, "location");
        d.familyId = familyId;
        d.timeDiff = Http.integer(body, "time_diff", d.timeDiff);
        d.devFunc = Http.integer(body, "dev_func", d.devFunc);
        d.modelNum = Http.str(body, "model_num");
        d.belong = Http.str(body, "belong");
        JsonObject data = new JsonObject();
        data.addProperty("device_uid", uid);
        data.addProperty("import", d.imported);
        return Http.ok(data);
    }

    private static JsonObject withData(int code, String msg, Request r) {
        JsonObject data = new JsonObject();
        data.addProperty("temp_token", r.tempToken);
        data.addProperty("request_id", r.id);
        data.addProperty("status", r.status);
        data.addProperty("device_uid", r.deviceUid);
        JsonObject o = Http.reply(code, msg);
        o.add("data", data);
        return o;
    }
}
