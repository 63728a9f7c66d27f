/*
 * Opens CommentDetailsActivity from the intent that CommentsActivity starts when a comment is
 * chosen, using CommentsActivityTest's helpers to open the thread, post and click rows. It runs
 * with the same NavUtils shadow and in Robolectric's native graphics mode. tearDown closes the
 * thread screen that CommentsActivityTest keeps in a static field, so no screen carries over to
 * the next test.
 */
package com.TalraVio.Activities;

import static com.TalraVio.Activities.AccountScreens.text;
import static com.TalraVio.Activities.CommentsActivityTest.open;
import static com.TalraVio.Activities.CommentsActivityTest.post;
import static com.TalraVio.Activities.CommentsActivityTest.rowClick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import com.TalraVio.Host;
import com.TalraVio.R;
import com.TalraVio.TestBackend;
import com.TalraVio.model.Comment;
import com.TalraVio.model.CommentDetail;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CommentsActivityTest.DeviceNavigation.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentDetailsActivityTest {

    @Before
    public void setUp() {
        Host.prepare();
        TestBackend.fresh();
    }

    @After
    public void tearDown() {
        CommentsActivityTest.close();
    }

    private static CommentDetailsActivity details(Intent intent) {
        // The details screen is built from the started intent exactly as the thread screen made
        // it.
        return Robolectric.buildActivity(CommentDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void aCutCommentOpensInFull() {
        AccountScreens.login("alice@example.com", "secret1");
        // A sentence repeated 30 times, with the last space trimmed, is long enough for the row to
        // show it cut; the details screen must show all of it.
        String longText = "A long comment that goes on. ".repeat(30).trim();
        CommentsActivity a = open("1");
        post(a, longText);
        // Clicking the comment text starts the details screen.
        rowClick(a, 0, R.id.tvComment);
        CommentDetailsActivity d = details(shadowOf(a).getNextStartedActivity());
        assertEquals(longText, text(d, R.id.tvComment));
        assertEquals("Alice Archer", text(d, R.id.tvName));
        // Only the form of the date is checked, since it is the day the comment is posted.
        assertTrue(text(d, R.id.tvTime).matches("Published On \\d{4}-\\d{2}-\\d{2}"));
        // A text comment carries no media, so the thumbnail stays hidden.
        assertEquals(View.GONE, d.findViewById(R.id.layout_thumb).getVisibility());
    }

    @Test
    public void aSharedMediaShowsItsDescriptionAndOpensItsDetails() throws Exception {
        AccountScreens.login("alice@example.com", "secret1");
        String id = CommentsActivityTest.shareReply("1");
        CommentsActivity a = open("1");
        // the media row has no text to cut: the screen's comment-click callback opens it
        a.onCommentClick(ReflectionHelpers.<List<Comment>>getField(a, "comments").get(0));
        CommentDetailsActivity d = details(shadowOf(a).getNextStartedActivity());
        assertEquals("A clip in reply", text(d, R.id.tvComment));
        d.findViewById(R.id.layout_thumb).performClick();
        // Clicking the thumbnail finishes the details screen and passes the shared media on as
        // KEY_MEDIA.
        assertTrue(d.isFinishing());
        assertEquals(id, ((CommentDetail) shadowOf(d).getNextStartedActivity().getSerializableExtra("KEY_MEDIA")).getMediaId());
    }
}
