/*
 * Part of the stand-in for the app's server (test code, see StubServer): push tokens of the
 * logged-in phone, push channel reports and the app's failure reports.
 *
 *   POST /api/v3/push/token            {token,device_token,hw_token,regid_jg,regid_xm,brand,device_type}
 *   POST /api/v3/push/channel_reg      {app_id,app_version,account,channel_id,result,mobile_info,err_msg}
 *   POST /api/v3/app/report_failure    {action,account}
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class PushHandler implements HttpHandler {
    private final Tokens tokens;
    private final Accounts accounts;
    final List<JsonObject> channelReports = new CopyOnWriteArrayList<>();
    final List<JsonObject> failureReports = new CopyOnWriteArrayList<>();

    PushHandler(Tokens tokens, Accounts accounts) {
        this.tokens = tokens;
        this.accounts = accounts;
    }

    void mount(HttpServer server) {
        server.createContext("/api/v3/push/", this);
        server.createContext("/api/v3/app/", this);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            Http.sendJson(ex, 405, Http.reply(405, "method not allowed"));
            return;
        }
        JsonObject body = Http.readJson(ex);
        switch (ex.getRequestURI().getPath()) {
            case "/api/v3/push/token":
                Http.sendJson(ex, 200, pushToken(ex, body));
                break;
            case "/api/v3/push/channel_reg":
                channelReports.add(body);
                Http.sendJson(ex, 200, Http.reply(0, "success"));
                break;
            case "/api/v3/app/report_failure":
                failureReports.add(body);
                Http.sendJson(ex, 200, Http.reply(0, "success"));
                break;
            default:
                Http.notFound(ex);
        }
    }

    private JsonObject pushToken(HttpExchange ex, JsonObject body) {
        String token = Http.token(ex, body);
        Accounts.Account a = accounts.get(String.valueOf(tokens.accountOf(token)));
        if (a == null) {
            return Http.reply(10002, "The token is invalid or has expired");
        }
        for (String channel : new String[]{"device_token", "hw_token", "regid_jg", "regid_xm", "brand"}) {
            String v = Http.str(body, channel);
            if (!v.isEmpty() && !"fail".equals(v)) {
                a.push.put(channel, v);
            }
        }
        return Http.reply(0, "success");
    }
}
