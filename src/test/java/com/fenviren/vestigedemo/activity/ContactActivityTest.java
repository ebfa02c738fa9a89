/*
 * Tests the contact screen against the StubServer after App.home has filled the contacts table. It
 * covers the phone and email groups built from that table, the feedback form's empty, success and
 * failure outcomes, and retry after a network error. Each test builds a fresh ContactActivity, so
 * it reads the table as the test left it.
 */
package com.fenviren.vestigedemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenviren.vestigedemo.App;
import com.fenviren.vestigedemo.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Start;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

    static ContactActivity contact() {
        return Robolectric.buildActivity(ContactActivity.class).setup().get();
    }

    /**
     * Types the message and taps send, as a user would.
     */
    static void send(ContactActivity contact, String message) {
        ((EditText) contact.findViewById(R.id.feedtext)).setText(message);
        contact.findViewById(R.id.feedbtn).performClick();
    }

    @Test
    public void listsPhonesAndEmailsAndSendsFeedback() {
        StubServer server = App.server();
        App.home();
        ContactActivity contact = contact();
        LinearLayout phones = contact.findViewById(R.id.phonell);
        // The phone group holds two entries, and the email group's first child holds the expected
        // address.
        assertEquals(2, phones.getChildCount());
        assertEquals("+91 88888 00000", ((TextView) phones.getChildAt(1)).getText().toString());
        assertEquals("care@example.com", ((TextView) ((LinearLayout) contact.findViewById(R.id.emailll)).getChildAt(0)).getText().toString());

        EditText field = contact.findViewById(R.id.feedtext);
        // An empty message only sets the field's error. Waiting a second then shows that no
        // feedback reached the server.
        send(contact, "");
        assertEquals("Plz Enter Something", field.getError().toString());
        Start.pass(Duration.ofSeconds(1));
        assertTrue(server.feedbacks().isEmpty());

        send(contact, "Great app");
        // On success the screen shows a toast and clears the field.
        Start.until(() -> "Feedback Given Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("Great app"), server.feedbacks());
        assertEquals("", field.getText().toString());

        // A blank message passes the empty check, but the send fails and the text stays for
        // editing.
        send(contact, "   ");
        Start.until(() -> "Feedback Given Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("   ", field.getText().toString());
    }

    @Test
    public void anEmptyContactGroupIsHidden() {
        App.home();
        // In this data the ctype 1 rows are the emails, so deleting them leaves only the phones.
        SplashActivity.dbHelper.getWritableDatabase().execSQL("delete from contacts where ctype=1");
        ContactActivity contact = contact();
        assertEquals(View.VISIBLE, contact.findViewById(R.id.phll).getVisibility());
        assertEquals(View.GONE, contact.findViewById(R.id.emll).getVisibility());
    }

    @Test
    public void aNetworkErrorOffersRetryWhichSendsAgain() throws Exception {
        StubServer server = App.server();
        App.home();
        ContactActivity contact = contact();
        // With the server paused, the send fails with a snackbar offering retry, and nothing is
        // recorded.
        server.pause();
        send(contact, "Please call me");
        Start.until(() -> contact.findViewById(R.id.snackbar_action) != null
                && contact.findViewById(R.id.snackbar_action).isShown());
        assertEquals(Collections.emptyList(), server.feedbacks());

        server.resume();
        // Retry after resume sends the same text once more.
        contact.findViewById(R.id.snackbar_action).performClick();
        Start.until(() -> !server.feedbacks().isEmpty());
        assertEquals(Arrays.asList("Please call me"), server.feedbacks());
    }
}
