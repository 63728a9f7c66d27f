/*
 * Sends ContactUsActivity's form and checks the result in the popup and in the outbox file, whose
 * path comes from the talravio.outbox property or defaults to target/outbox.txt. The outbox is
 * kept across runs, so each test instance makes a mark from System.nanoTime and adds it to the
 * name or subject it sends. Only mails that carry this run's mark match the checks. A third test
 * checks that the abuse link hands a send intent to the system.
 */
package com.TalraVio.Activities;

import static com.TalraVio.Activities.AccountScreens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import com.TalraVio.Host;
import com.TalraVio.R;
import com.TalraVio.TestBackend;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest {

    private final File outbox = new File(System.getProperty("talravio.outbox", "target/outbox.txt"));
    /** The outbox is kept across runs: this run's mails carry this mark. */
    private final String run = " " + System.nanoTime();

    @Before
    public void setUp() {
        Host.prepare();
        TestBackend.fresh();
    }

    /** The message is optional in the app. */
    private ContactUsActivity send(String name, String subject) {
        ContactUsActivity a = open(ContactUsActivity.class);
        type(a, R.id.et_name, name);
        type(a, R.id.et_email, "carol@example.com");
        type(a, R.id.et_subject, subject);
        a.findViewById(R.id.btn_submit).performClick();
        return a;
    }

    private String mails() throws Exception {
        // A missing outbox reads as empty, so an absence check passes before any mail has been
        // written.
        return outbox.exists() ? new String(Files.readAllBytes(outbox.toPath()), "UTF-8") : "";
    }

    @Test
    public void theMessageReachesTheOperators() throws Exception {
        ContactUsActivity a = send("Carol", "Playback 100% broken & more" + run);
        TestBackend.settle();
        assertEquals("Thank you for contacting us. We will get back to you soon.", popup());
        assertEquals("", text(a, R.id.et_subject));
        // The subject arrives with "Contact: " in front of it, with its & and % kept.
        assertTrue(mails().contains("Subject: Contact: Playback 100% broken & more" + run));
    }

    @Test
    public void anEmptySubjectIsRefused() throws Exception {
        // A subject of one space is refused with a snackbar; the settle afterwards gives a request
        // time to arrive, so the absence check that follows means something.
        assertTrue(showsSoon(send("Dave" + run, " "), "Please enter a subject."));
        TestBackend.settle();
        assertFalse(mails().contains("From: Dave" + run));
    }

    @Test
    public void theAbuseAddressGetsAnEmail() {
        ContactUsActivity a = open(ContactUsActivity.class);
        a.findViewById(R.id.tv_violation_email).performClick();
        // The click starts an intent that wraps the mail intent in EXTRA_INTENT; the mail is an
        // ACTION_SEND to the single abuse address.
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"abuse@contact.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
