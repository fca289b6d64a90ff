/*
 * Starts the stub server on a free port and points the app's stored server URL at it. Then it
 * builds the Start activity through its lifecycle and prints each visible non-empty text in the
 * window's view tree. The server is stopped even if startup throws.
 */
package cn.sylato;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.sylato.activity.Start;
import stubserver.StubServer;

/**
 * Starts the app: the server replacement on 127.0.0.1, then the launcher activity Start under
 * Robolectric (the app's host here), and prints what the screen shows.
 * Run with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        StubServer server = StubServer.start(0);
        try {
            // commit writes synchronously, so the URL is stored before the activity is created.
            RuntimeEnvironment.getApplication().getSharedPreferences("server", Context.MODE_PRIVATE).edit()
                    .putString("SERVER_URL", server.baseUrl()).commit();
            Activity start = Robolectric.buildActivity(Start.class).setup().get();
            System.out.println("Server replacement at " + server.baseUrl());
            System.out.println("Screen: " + start.getClass().getSimpleName());
            print(start.getWindow().getDecorView(), "  ");
        } finally {
            server.stop();
        }
    }

    private static void print(View view, String indent) {
        // A hidden view skips its whole subtree, so texts inside a hidden container are not
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited in order with the same indent, so the output is a flat list
            // rather than a tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
