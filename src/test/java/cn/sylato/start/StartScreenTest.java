/*
 * Tests the Start screen. Tapping the agreement sentence toggles the box that Register requires,
 * its two links open the web screen with a title and an address, and Login opens the login screen
 * and finishes Start.
 */
package cn.sylato.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;

import cn.sylato.activity.LoginActivity;
import cn.sylato.activity.Start;
import cn.sylato.activity.WebActivity;
import cn.sylato.activity.register.RegisterNameActivity;
import cn.sylato.soliom.R;

/** The Start screen's agreement box, links, Register and Login. */
public class StartScreenTest extends EntryTest {

    @Test
    public void registerNeedsTheBoxLinksOpenPagesLoginOpensLogin() {
        Start start = open(Start.class);
        CheckBox box = start.findViewById(R.id.show_protocol_cb);
        assertFalse(box.isChecked());
        click(start, R.id.reg_name_btn);
        // With the box unticked, Register only shows a tip and starts nothing.
        assertEquals(text(R.string.register_protocol_tip), toast());
        assertNull(shadowOf(start).getNextStartedActivity());

        click(start, R.id.protocol_tv);
        // Tapping the sentence itself ticks the box.
        assertTrue(box.isChecked());
        click(start, R.id.reg_name_btn);
        assertEquals(RegisterNameActivity.class.getName(), nextStarted(start).getComponent().getClassName());

        TextView line = start.findViewById(R.id.protocol_tv);
        // The sentence's clickable spans are its links; the test expects the terms of service
        // first and the privacy page second.
        ClickableSpan[] links = ((Spanned) line.getText()).getSpans(0, line.length(), ClickableSpan.class);
        int[] titles = {R.string.register_protocol_title_1, R.string.register_protocol_title_2};
        int[] urls = {R.string.term_service_url, R.string.privacy_url};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(line);
            Intent page = nextStarted(start);
            assertEquals(text(titles[i]), page.getStringExtra("title"));
            assertEquals(text(urls[i]), page.getStringExtra("url"));
            WebActivity web = open(page, WebActivity.class);
            assertEquals(text(titles[i]), web.getTitle().toString());
            // The web screen must take its title from the extra and load the given address in its
            // WebView.
            assertEquals(text(urls[i]), shadowOf(web.mWebview).getLastLoadedUrl());
        }

        click(start, R.id.reg_login_btn);
        assertEquals(LoginActivity.class.getName(), nextStarted(start).getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void tappingTheSentenceAgainUnticksTheBox() {
        Start start = open(Start.class);
        click(start, R.id.protocol_tv);
        // A second tap unticks the box again, so Register is refused once more.
        click(start, R.id.protocol_tv);
        assertFalse(((CheckBox) start.findViewById(R.id.show_protocol_cb)).isChecked());
        click(start, R.id.reg_name_btn);
        assertEquals(text(R.string.register_protocol_tip), toast());
    }
}
