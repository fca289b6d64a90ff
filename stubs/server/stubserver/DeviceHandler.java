/*
 * Part of the stand-in for the app's server (test code, see StubServer): the account's devices,
 * families, push notice, share invitations and SIM card data, on the Devices store. The token
 * comes in the body's "token" or the Authorization header; an unknown one gets 10004.
 *
 *   POST /api/v3/device/list         {token,page,type}  -> data.list (page of PAGE_NUM), data.count {total,page_num}, data.firmware_ver
 *   POST /api/v3/device/delete       {token,uid,clear_cloud}  owner: deletes the camera; guest: leaves its share; 10010: not the account's
 *   POST /api/v3/device/notice       {token,device_uid,type,action}  action 0 sets notice=type, 1 reads it; 10013: no alarm permission
 *   POST /api/v3/device/edit         {token,device_uid,name,login_pwd,location,family}  owner only
 *   POST /api/v3/family/list         {token}  -> data[]
 *   POST /api/v3/family/add          {token,name,...}  -> data.id
 *   POST /api/v3/share/verify_list   {token}  -> data[] {uuid,from_user,name}
 *   POST /api/v3/share/verify        {token,uuid,type}  type 1 accepts, 2 declines
 *   POST /api/v3/4g/info             {token,icc_id}  -> data (the card's plan)
 *   POST /api/v3/4g/flow             {icc_id}  -> code 10000, data {tFlow,uFlow,sPeriod,ePeriod}
 *   POST /api/v3/4g/period           {icc_id}  -> Result {Flow,UseFlow,ServiceStartDate,ServiceEndDate}
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.List;
import java.util.Map;

final class DeviceHandler implements HttpHandler {
    static final int PAGE_NUM = 10;
    static final int ERR_PARAMS = 10003;
    static final int ERR_TOKEN = 10004;
    static final int ERR_NOT_YOURS = 10010;
    static final int ERR_PERMISSION = 10013;

    private static final String[] PATHS = {"/api/v3/device/list", "/api/v3/device/delete", "/api/v3/device/notice",
            "/api/v3/device/edit", "/api/v3/family/list", "/api/v3/family/add", "/api/v3/share/verify_list",
            "/api/v3/share/verify", "/api/v3/4g/info", "/api/v3/4g/flow", "/api/v3/4g/period"};

    private final Tokens tokens;
    private final Devices devices;

    DeviceHandler(Tokens tokens, Devices devices) {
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
        if (path.equals("/api/v3/4g/flow")) {
            Http.sendJson(ex, 200, flow(body));
            return;
        }
        if (path.equals("/api/v3/4g/period")) {
            Http.sendJson(ex, 200, period(body));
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
            case "/api/v3/device/list":
                reply = list(account, body);
                break;
            case "/api/v3/device/delete":
                reply = delete(account, body);
                break;
            case "/api/v3/device/notice":
                reply = notice(account, body);
                break;
            case "/api/v3/device/edit":
                reply = edit(account, body);
                break;
            case "/api/v3/family/list":
                reply = families(account);
                break;
            case "/api/v3/family/add":
                reply = addFamily(account, body);
                break;
            case "/api/v3/share/verify_list":
                reply = invitations(account);
                break;
            case "/api/v3/share/verify":
                reply = verify(account, body);
                break;
            case "/api/v3/4g/info":
                reply = cardInfo(body);
                break;
            default:
                Http.notFound(ex);
                return;
        }
        Http.sendJson(ex, 200, reply);
    }

    private JsonObject list(String account, JsonObject body) {
        int type = Http.integer(body, "type", Devices.TYPE_CAMERA);
        int page = Math.max(1, Http.integer(body, "page", 1));
        List<Devices.Device> all = devices.listFor(account, type);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_NUM; i < Math.min(all.size(), page * PAGE_NUM); i++) {
            list.add(row(account, all.get(i)));
        }
        JsonObject count = new JsonObject();
        count.addProperty("total", all.size());
        count.addProperty("page_num", PAGE_NUM);
        JsonArray fw = new JsonArray();
        for (Map.Entry<String, String> e : devices.firmware().entrySet()) {
            JsonObject f = new JsonObject();
            f.addProperty("model_num", e.getKey());
            f.addProperty("version", e.getValue());
            fw.add(f);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("count", count);
        data.add("firmware_ver", fw);
        return Http.ok(data);
    }

    private JsonObject row(String account, Devices.Device d) {
        boolean owner = d.owner.equals(account);
        Devices.Share share = owner ? null : devices.acceptedShare(d.uid, account);
        JsonObject o = new JsonObject();
        o.addProperty("device_uid", d.uid);
        o.addProperty("name", d.name);
        o.addProperty("cam_user", d.camUser);
        o.addProperty("cam_pwd", d.camPwd);
        o.addProperty("location", d.location);
        o.addProperty("belong", d.belong);
        o.addProperty("owner", owner ? 1 : 0);
        o.addProperty("permissions", owner ? Devices.ALL_PERMISSIONS : share.permissions);
        o.addProperty("role_name", owner ? "admin" : share.roleName);
        o.addProperty("status", String.valueOf(d.status));
        o.addProperty("model_num", d.modelNum);
        o.addProperty("zone_id", d.zoneId);
        o.addProperty("family", d.familyId);
        o.addProperty("alexa_status", d.alexaStatus);
        o.addProperty("icc_id", d.iccid);
        o.addProperty("dev_func", d.devFunc);
        o.addProperty("our_sim", d.ourSim);
        o.addProperty("notice", devices.notice(account, d.uid));
        o.addProperty("time_diff", d.timeDiff);
        o.addProperty("enable_dst", d.enableDst);
        o.addProperty("isimport", d.imported);
        return o;
    }

    private JsonObject delete(String account, JsonObject body) {
        String uid = Http.str(body, "uid");
        Devices.Device d = devices.get(uid);
        if (d == null) {
            return Http.reply(ERR_NOT_YOURS, "The device is not bound to this account");
        }
        if (d.owner.equals(account)) {
            devices.remove(uid);
            return Http.reply(0, "success");
        }
        Devices.Share s = devices.acceptedShare(uid, account);
        if (s == null) {
            return Http.reply(ERR_NOT_YOURS, "The device is not bound to this account");
        }
        devices.removeShare(s);
        return Http.reply(0, "success");
    }

    private JsonObject notice(String account, JsonObject body) {
        String uid = Http.str(body, "device_uid");
        String permissions = devices.permissionsOf(account, uid);
        if (permissions == null) {
            return Http.reply(ERR_NOT_YOURS, "The device is not bound to this account");
        }
        if (!("," + permissions + ",").contains(",alarm,")) {
            return Http.reply(ERR_PERMISSION, "No permission");
        }
        if (Http.integer(body, "action", 0) == 0) {
            devices.setNotice(account, uid, Http.integer(body, "type", 1) == 0 ? 0 : 1);
        }
        JsonObject data = new JsonObject();
        data.addProperty("notice", devices.notice(account, uid));
        return Http.ok(data);
    }

    private JsonObject edit(String account, JsonObject body) {
        String uid = Http.str(body, "device_uid");
        if (!devices.isOwner(account, uid)) {
            return Http.reply(ERR_NOT_YOURS, "The device is not bound to this account");
        }
        Devices.Device d = devices.get(uid);
        synchronized (devices) {
            if (!Http.str(body, "name").isEmpty()) {
                d.name = Http.str(body, "name");
            }
            if (!Http.str(body, "login_pwd").isEmpty()) {
                d.camPwd = Http.str(body, "login_pwd");
            }
            if (!Http.str(body, "location").isEmpty()) {
                d.location = Http.str(body, "location");
            }
            if (!Http.str(body, "family").isEmpty()) {
                d.familyId = Http.integer(body, "family", d.familyId);
            }
        }
        return Http.reply(0, "success");
    }

    private JsonObject families(String account) {
        JsonArray arr = new JsonArray();
        for (Devices.Family f : devices.familiesOf(account)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", f.id);
            o.addProperty("name", f.name);
            o.addProperty("province", f.province);
            o.addProperty("city", f.city);
            o.addProperty("addr_1", f.addr1);
            o.addProperty("addr_2", f.addr2);
            o.addProperty("zip_code", f.zipCode);
            o.addProperty("country_code", f.countryCode);
            o.addProperty("zone_id", f.zoneId);
            arr.add(o);
        }
        return Http.ok(arr);
    }

    private JsonObject addFamily(String account, JsonObject body) {
        String name = Http.str(body, "name").trim();
        if (name.isEmpty()) {
            return Http.reply(ERR_PARAMS, "The family name is missing");
        }
        Devices.Family f = devices.addFamily(account, name);
        synchronized (devices) {
            f.province = Http.str(body, "province");
            f.city = Http.str(body, "city");
            f.addr1 = Http.str(body, "addr_1");
            f.addr2 = Http.str(body, "addr_2");
            f.zipCode = Http.str(body, "zip_code");
            if (!Http.str(body, "country_code").isEmpty()) {
                f.countryCode = Http.str(body, "country_code");
            }
            f.zoneId = Http.integer(body, "zone_id", 0);
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", f.id);
        return Http.ok(data);
    }

    private JsonObject invitations(String account) {
        JsonArray arr = new JsonArray();
        for (Devices.Share s : devices.pendingFor(account)) {
            JsonObject o = new JsonObject();
            o.addProperty("uuid", s.uuid);
            o.addProperty("from_user", s.from);
            o.addProperty("name", devices.get(s.uid).name);
            arr.add(o);
        }
        return Http.ok(arr);
    }

    private JsonObject verify(String account, JsonObject body) {
        int type = Http.integer(body, "type", 0);
        if (type != 1 && type != 2) {
            return Http.reply(ERR_PARAMS, "Unknown answer");
        }
        if (!devices.answer(account, Http.str(body, "uuid"), type == 1)) {
            return Http.reply(ERR_PARAMS, "No such invitation");
        }
        return Http.reply(0, "success");
    }

    private JsonObject cardInfo(JsonObject body) {
        Devices.Card c = devices.card(Http.str(body, "icc_id"));
        if (c == null) {
            return Http.reply(ERR_PARAMS, "Unknown card");
        }
        JsonObject d = new JsonObject();
        synchronized (devices) {
            d.addProperty("icc_id", c.iccid);
            d.addProperty("batch", c.batch);
            d.addProperty("import", c.imported);
            d.addProperty("data_left", c.dataLeft);
            d.addProperty("data_total", c.dataTotal);
            d.addProperty("data_used", c.dataUsed);
            d.addProperty("activated_at", c.activatedAt);
            d.addProperty("expired_at", c.expiredAt);
            d.addProperty("supplier", c.supplier);
            d.addProperty("package_url", c.packageUrl);
        }
        return Http.ok(d);
    }

    private JsonObject flow(JsonObject body) {
        Devices.Card c = devices.card(Http.str(body, "icc_id"));
        if (c == null) {
            return Http.reply(1, "Unknown card");
        }
        JsonObject d = new JsonObject();
        synchronized (devices) {
            d.addProperty("tFlow", String.valueOf(c.dataTotal));
            d.addProperty("uFlow", String.valueOf(c.dataUsed));
            d.addProperty("sPeriod", c.activatedAt.split(" ")[0]);
            d.addProperty("ePeriod", c.expiredAt.split(" ")[0]);
        }
        JsonObject o = Http.reply(10000, "success");
        o.add("data", d);
        return o;
    }

    private JsonObject period(JsonObject body) {
        Devices.Card c = devices.card(Http.str(body, "icc_id"));
        JsonObject o = new JsonObject();
        if (c == null) {
            o.addProperty("Code", 1);
            return o;
        }
        JsonObject r = new JsonObject();
        synchronized (devices) {
            r.addProperty("Flow", String.valueOf(c.dataTotal));
            r.addProperty("UseFlow", String.valueOf(c.dataUsed));
            r.addProperty("ServiceStartDate", c.activatedAt.replace(' ', 'T'));
            r.addProperty("ServiceEndDate", c.expiredAt.replace(' ', 'T'));
        }
        o.addProperty("Code", 0);
        o.add("Result", r);
        return o;
    }
}
