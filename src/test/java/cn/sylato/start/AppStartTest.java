/*
 * Checks what UbiaApplication sets up when the app starts, then the agreement line on Start. The
 * first test looks at the static instance and context, the image loader, the two notification
 * channels, the stored device token and that no service has started. It then checks that the
 * protocol line is four strings joined, with clickable spans on only the terms and privacy parts.
 * The second test sets keep-alive and runs onCreate again, expecting FrontService to be the
 * service it starts.
 */
package cn.sylato.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.keeplife.FrontService;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

import cn.sylato.UbiaApplication;
import cn.sylato.activity.Start;
import cn.sylato.soliom.R;
import cn.sylato.util.SharedPreferencesMaganger;

/** The app starts whole and Start shows its agreement line. */
public class AppStartTest extends EntryTest {

    @Test
    public void appStartsAndStartShowsAgreementLine() {
        // the push stand-in hands its token over on the main thread
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(app, UbiaApplication.getInstance());
        assertSame(app, UbiaApplication.context);
        assertTrue(ImageLoader.getInstance().isInited());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("1"));
        assertNotNull(nm.getNotificationChannel("high_system"));
        assertNotNull(SharedPreferencesMaganger.getDeviceToken(app));
        // keep-alive is off until a login turns it on
        assertNull(shadowOf((Application) app).getNextStartedService());

        // The line is head, terms, "and" and privacy joined in that order. Its links are checked
        // below by their start and end.
        TextView line = open(Start.class).findViewById(R.id.protocol_tv);
        String head = text(R.string.register_protocol_title);
        String terms = text(R.string.register_protocol_title_1);
        String and = text(R.string.register_protocol_title_and);
        String privacy = text(R.string.register_protocol_title_2);
        assertEquals(head + terms + and + privacy, line.getText().toString());
        Spanned s = (Spanned) line.getText();
        ClickableSpan[] links = s.getSpans(0, s.length(), ClickableSpan.class);
        // Exactly two links, in text order: the first covers the terms and the second the privacy
        // text.
        assertEquals(2, links.length);
        assertEquals(terms, s.subSequence(s.getSpanStart(links[0]), s.getSpanEnd(links[0])).toString());
        assertEquals(privacy, s.subSequence(s.getSpanStart(links[1]), s.getSpanEnd(links[1])).toString());
    }

    @Test
    public void keepAliveServiceStartsWhenSet() {
        // The flag is read in onCreate, so onCreate runs again after it is set.
        SharedPreferencesMaganger.setKeepLive(app, true);
        ((UbiaApplication) app).onCreate();
        assertEquals(FrontService.class.getName(), shadowOf((Application) app).getNextStartedService().getComponent().getClassName());
    }
}
