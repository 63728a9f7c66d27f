/*
 * Drives MediaDetailsActivity under Robolectric against a backend that each test resets, checking
 * the details shown, which player starts, likes, favourites, reporting, blocking and the handling
 * of bad replies. A screen is built with start. open also settles the backend, so the screen's
 * requests are answered before any view is read. Several tests open a second screen for the same
 * id to prove that a change reached the server rather than only the views.
 */
package com.TalraVio.Activities;

import static com.TalraVio.Activities.AccountScreens.click;
import static com.TalraVio.Activities.AccountScreens.text;
import static com.TalraVio.Activities.LoginActivityTest.snackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import com.TalraVio.Host;
import com.TalraVio.R;
import com.TalraVio.TestBackend;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.model.CommentDetail;
import com.TalraVio.network.RequestManager.ApiAction;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MediaDetailsActivityTest {

    @Before
    public void setUp() {
        // Runs before each test, so likes, favourites, reports and blocks made by one test cannot
        // leak into the next.
        Host.prepare();
        TestBackend.fresh();
    }

    /**
     * Builds the screen for one media id through its full create-to-resume lifecycle but does not
     * wait for the backend; the blocking test reads the unavailable message from such a screen
     * directly.
     */
    static MediaDetailsActivity start(String id) {
        return Robolectric.buildActivity(MediaDetailsActivity.class, new Intent().putExtra("KEY_MEDIA_ID", id)).setup().get();
    }

    /**
     * Same as start, then settles the backend so the loaded details are on screen; most assertions
     * read views only after this.
     */
    static MediaDetailsActivity open(String id) {
        MediaDetailsActivity a = start(id);
        TestBackend.settle();
        return a;
    }

    /**
     * Clicks a view inside the most recently shown dialog, so calls must follow the order in which
     * the report and confirm dialogs open.
     */
    private static void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void detailsAreFilledAndPlayOpensThePlayerOfTheType() {
        // The first media is a video started from its play icon and the second an audio started
        // from its thumbnail; the class of the activity started shows which player was chosen for
        // each type.
        MediaDetailsActivity video = open("1");
        assertEquals("Town hall debate highlights", text(video, R.id.tv_media_title));
        assertEquals("Published - 2024-03-01", text(video, R.id.tv_published_date));
        assertEquals("Stance: Not Applicable", text(video, R.id.tv_stance));
        video.findViewById(R.id.iv_play).performClick();
        Intent play = shadowOf(video).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        // Only the end of the URL is compared, which leaves the host part out of the assertion.
        assertTrue(play.getStringExtra("KEY_MEDIA_URL").endsWith("/files/seed/1.mp4"));

        MediaDetailsActivity audio = open("2");
        audio.findViewById(R.id.iv_thumb).performClick();
        assertEquals(AudioPlayerActivity.class.getName(), shadowOf(audio).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void likeThenDislikeMovesTheCountsBothWays() {
        MediaDetailsActivity a = open("1");
        // On a fresh backend both counts start at 0, so one click on like makes it 1.
        click(a, R.id.tv_like_count);
        assertEquals("1", text(a, R.id.tv_like_count));
        assertEquals("0", text(a, R.id.tv_dislike_count));
        // Switching to dislike moves the single vote rather than adding a second one: like goes
        // from 1 to 0 and dislike from 0 to 1.
        click(a, R.id.tv_dislike_count);
        assertEquals("0", text(a, R.id.tv_like_count));
        assertEquals("1", text(a, R.id.tv_dislike_count));
        // A newly opened screen reloads from the server, showing the dislike was stored and not
        // only drawn.
        assertEquals("1", text(open("1"), R.id.tv_dislike_count));
    }

    @Test
    public void aNewsfeedItemIsADiscussionWithItsOwnLikes() {
        // The newsfeed flag makes the same id name a newsfeed item, which has a different toolbar
        // title and media title and hides the stance and options.
        Intent news = new Intent().putExtra("KEY_MEDIA_ID", "1").putExtra("KEY_IS_FROM_NEWSFEEDS", true);
        MediaDetailsActivity a = Robolectric.buildActivity(MediaDetailsActivity.class, news).setup().get();
        TestBackend.settle();
        assertEquals("Discussion", text(a, R.id.title_toolbar));
        assertEquals("Election night live", text(a, R.id.tv_media_title));
        assertEquals(View.GONE, a.findViewById(R.id.tv_stance).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.iv_options).getVisibility());
        click(a, R.id.tv_like_count);
        assertEquals("1", text(a, R.id.tv_like_count));
        // The newsfeed like did not touch the media's own count: opening media 1 normally still
        // shows 0.
        assertEquals("0", text(open("1"), R.id.tv_like_count));
    }

    @Test
    public void favouriteNeedsALoginAndTravelsBackToTheList() {
        MediaDetailsActivity guest = open("1");
        // As a guest the star opens a dialog instead of favouriting; the test recognises that
        // dialog by its cross view.
        click(guest, R.id.iv_fav_unfav);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.cross) != null);

        AccountScreens.login("alice@example.com", "secret1");
        MediaDetailsActivity a = open("1");
        click(a, R.id.iv_fav_unfav);
        // Leaving through the back icon returns RESULT_OK with the updated media, whose favourite
        // flag the caller can read.
        a.findViewById(R.id.iv_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(((CommentDetail) shadowOf(a).getResultIntent().getSerializableExtra("KEY_MEDIA")).isFavourite());
        // A fresh screen shows the yellow star, so the favourite was stored by the server.
        ImageView star = open("1").findViewById(R.id.iv_fav_unfav);
        assertEquals(R.drawable.ic_rate_yellow, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void reportAndBlockAreRecorded() {
        AccountScreens.login("alice@example.com", "secret1");
        MediaDetailsActivity a = open("1");
        click(a, R.id.iv_options);
        click(a, R.id.report_btn);
        // Choosing the other reason without typing any text must be refused with the validation
        // snackbar.
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_other).performClick();
        dialogClick(R.id.btn_report);
        assertEquals(a.getString(R.string.validation_enter_report_reason), snackbar(a));
        TestBackend.settle();
        click(a, R.id.report_btn);
        // A listed reason passes validation; the report is then sent only after a yes in the
        // confirm dialog.
        dialogClick(R.id.rb_report_reason_inappropriate_content);
        dialogClick(R.id.btn_report);
        dialogClick(R.id.btn_yes);
        assertEquals("Thank you. The media has been reported.", snackbar(a));
        TestBackend.settle();
        // A second report of the same media is refused by the server with its own message.
        click(a, R.id.report_btn);
        dialogClick(R.id.btn_report);
        dialogClick(R.id.btn_yes);
        assertEquals("You have already reported this media.", snackbar(a));

        // Blocking the post finishes the screen and hands back the media flagged as needing a
        // refresh.
        click(a, R.id.block_post_btn);
        dialogClick(R.id.btn_yes);
        TestBackend.settle();
        assertTrue(a.isFinishing());
        assertTrue(((CommentDetail) shadowOf(a).getResultIntent().getSerializableExtra("KEY_MEDIA")).isRefreshRequired());
        // Once blocked, media 1 no longer opens; a new screen for it shows the unavailable
        // message.
        assertEquals("This media is not available.", snackbar(start("1")));
        MediaDetailsActivity other = open("3");
        // Blocking the uploader of media 3 is then checked on media 4, showing that a user block
        // reaches that user's other media.
        click(other, R.id.block_user_btn);
        dialogClick(R.id.btn_yes);
        TestBackend.settle();
        assertEquals("This media is not available.", snackbar(start("4")));
    }

    @Test
    public void anErrorPageOrAnExpiredSessionReplyLeavesTheDetailsShown() {
        AccountScreens.login("alice@example.com", "secret1");
        MediaDetailsActivity a = open("1");
        // Feeds an HTML error page straight to the response handler for each of the four actions;
        // none of them may crash the screen or clear its details.
        for (ApiAction action : new ApiAction[] {ApiAction.FAV_UNFAV, ApiAction.LIKE_DISLIKE, ApiAction.BLOCK, ApiAction.REPORT_MEDIA})
            a.onResponse(action, "<html><body>502 Bad Gateway</body></html>");
        // A reply with status 4 is the session-expired case: it clears the logged-in flag in
        // preferences, yet the details stay shown.
        a.onResponse(ApiAction.LIKE_DISLIKE, "{\"data\":{\"status\":\"4\",\"msg\":\"Your session has expired.\"}}");
        assertFalse(AppPreferences.getBoolean(a, "isUserLoggedIn"));
        TestBackend.settle();
        assertEquals("Town hall debate highlights", text(a, R.id.tv_media_title));
    }
}
