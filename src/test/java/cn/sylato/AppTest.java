package cn.sylato;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Base of the app's tests: the server replacement runs in-process on 127.0.0.1 and the app's
 * server setting points at it; screens are driven under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;
    protected Context app;
    private HttpServer other;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("server", Context.MODE_PRIVATE).edit().putString("SERVER_URL", server.baseUrl()).commit();
    }

    @After
    public void stopServer() {
        // runs the debouncer's pending re-enable, so the next test's clicks are not dropped
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        if (other != null) {
            other.stop(0);
        }
    }

    /**
     * Points the app at another server on this machine that gives a temporary token and answers
     * every other request with status and body.
     */
    protected void answerAll(int status, String body) throws IOException {
        if (other != null) {
            other.stop(0);
        }
        other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", ex -> {
            boolean token = ex.getRequestURI().getPath().endsWith("/token/temp");
            byte[] b = (token ? "{\"code\":0,\"Token\":\"t\",\"Token_secret\":\"s\"}" : body).getBytes(StandardCharsets.UTF_8);
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(token ? 200 : status, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        other.start();
        app.getSharedPreferences("server", Context.MODE_PRIVATE).edit()
                .putString("SERVER_URL", "http://127.0.0.1:" + other.getAddress().getPort() + "/").commit();
    }

    /** Idles the main looper until the condition holds (server replies arrive on it). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
        fail("timed out; last toast: " + toast());
    }

    protected <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    protected <T extends Activity> T open(Intent intent, Class<T> cls) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Clicks a view, then lets the debouncer re-enable clicks. */
    protected void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Waits for the next activity that a started and returns its intent. */
    protected Intent nextStarted(final Activity a) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String text(int res, Object... args) {
        return app.getString(res, args);
    }
}
