/*
 * Exercises CommentsActivity, the comment thread of one media item. open builds the screen through
 * a controller held in a static field, so close can pause, stop and destroy it before the next
 * open and after each test. The helpers that post or click a row settle the backend after the
 * action. Rows are reached by scrolling the RecyclerView to a position and idling the main looper
 * so that the holder is bound. DeviceNavigation replaces NavUtils.navigateUpTo so that going up
 * starts the requested screen and finishes the current one. The tests cover posting and replying,
 * likes, shared media replies, the keyboard-driven reply mode, error replies and a recycled row in
 * CommentsAdapter.
 */
package com.TalraVio.Activities;

import static com.TalraVio.Activities.AccountScreens.click;
import static com.TalraVio.Activities.AccountScreens.text;
import static com.TalraVio.Activities.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.TalraVio.Host;
import com.TalraVio.R;
import com.TalraVio.TestBackend;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.adapters.CommentsAdapter;
import com.TalraVio.model.Comment;
import com.TalraVio.model.CommentDetail;
import com.TalraVio.network.RequestManager.ApiAction;
import com.TalraVio.network.UrlBuilder;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CommentsActivityTest.DeviceNavigation.class)
public class CommentsActivityTest {

    /**
     * One thread screen at a time; it is static so that CommentDetailsActivityTest's tearDown can
     * close what open made.
     */
    private static ActivityController<CommentsActivity> screen;

    /** The device's part of navigateUpTo: the screen below is replaced by the one asked for. */
    @Implements(NavUtils.class)
    public static class DeviceNavigation {
        @Implementation
        public static void navigateUpTo(Activity source, Intent upIntent) {
            // Starting the up intent and then finishing lets a test take that intent off the
            // started-activity queue and see the source finishing.
            source.startActivity(upIntent);
            source.finish();
        }
    }

    @Before
    public void setUp() {
        Host.prepare();
        TestBackend.fresh();
    }

    /** Destroying the screen stops its keyboard helper's thread. */
    @After
    public void tearDown() {
        close();
    }

    static void close() {
        // Does nothing when no screen is open; clearing the field makes a second call harmless.
        if (screen != null) screen.pause().stop().destroy();
        screen = null;
    }

    static CommentsActivity open(String mediaId) {
        // Closing first keeps a second open in the same test from leaving the earlier screen and
        // its thread running.
        close();
        screen = Robolectric.buildActivity(CommentsActivity.class, new Intent().putExtra("KEY_MEDIA_ID", mediaId)).setup();
        TestBackend.settle();
        return screen.get();
    }

    private static View row(CommentsActivity a, int position) {
        RecyclerView list = a.findViewById(R.id.rvComments);
        // scrollToPosition only asks for a layout; idling the main looper runs it, so the holder
        // exists when it is looked up, and a position beyond the list fails there.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowText(CommentsActivity a, int position, int id) {
        return ((TextView) row(a, position).findViewById(id)).getText().toString();
    }

    static void rowClick(CommentsActivity a, int position, int id) {
        row(a, position).findViewById(id).performClick();
        // Settles because a like or a reply click can send a request.
        TestBackend.settle();
    }

    static void post(CommentsActivity a, String text) {
        type(a, R.id.et_comment_input, text);
        click(a, R.id.iv_send_comment);
    }

    @Test
    public void aCommentAndAReplyAppearInTheThreadReadBack() {
        AccountScreens.login("alice@example.com", "secret1");
        CommentsActivity a = open("1");
        // Text of only spaces is not sent and stays in the input.
        post(a, "   ");
        assertEquals("   ", text(a, R.id.et_comment_input));
        // The &, % and + must come back from the backend exactly as typed.
        post(a, "Tea & biscuits: 100% + more");
        assertEquals("Tea & biscuits: 100% + more", rowText(a, 0, R.id.tvComment));
        // After the reply click the next post is a reply to row 0; it shows at position 1,
        // indented further than its parent.
        rowClick(a, 0, R.id.tv_reply);
        post(a, "Me too");
        assertEquals("Me too", rowText(a, 1, R.id.tvComment));
        assertTrue(row(a, 1).findViewById(R.id.rl_comment).getPaddingLeft() > row(a, 0).findViewById(R.id.rl_comment).getPaddingLeft());
        // The media's details count both the comment and the reply.
        assertEquals("2", text(MediaDetailsActivityTest.open("1"), R.id.tv_comment_count));
    }

    @Test
    public void aCommentLikeIsCountedOncePerUserAndAGuestIsAskedToLogIn() {
        AccountScreens.login("alice@example.com", "secret1");
        CommentsActivity a = open("1");
        post(a, "First!");
        // The first like by one user gives 1, a second user's like gives 2, and that user's next
        // click takes it back to 1.
        rowClick(a, 0, R.id.tv_like_count);
        assertEquals("1", rowText(a, 0, R.id.tv_like_count));
        AccountScreens.login("bob@example.com", "secret2");
        CommentsActivity b = open("1");
        rowClick(b, 0, R.id.tv_like_count);
        assertEquals("2", rowText(b, 0, R.id.tv_like_count));
        rowClick(b, 0, R.id.tv_like_count);
        assertEquals("1", rowText(b, 0, R.id.tv_like_count));

        // With the login flag off, the next screen is a guest's: the input is disabled, and a like
        // opens the login popup and leaves the count at 1.
        AppPreferences.putBoolean(b, "isUserLoggedIn", false);
        CommentsActivity guest = open("1");
        assertFalse(guest.findViewById(R.id.et_comment_input).isEnabled());
        rowClick(guest, 0, R.id.tv_like_count);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.cross));
        assertEquals("1", rowText(guest, 0, R.id.tv_like_count));
    }

    @Test
    public void aSharedMediaOpensItsDetailsWhichLinkToTheParent() throws Exception {
        AccountScreens.login("alice@example.com", "secret1");
        CommentsActivity a = open("1");
        // The upload button starts UploadActivity with KEY_IS_FROM_COMMENTS set.
        a.findViewById(R.id.iv_upload_pic).performClick();
        Intent upload = shadowOf(a).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
        assertTrue(upload.getBooleanExtra("KEY_IS_FROM_COMMENTS", false));

        String id = shareReply("1");
        a = open("1");
        // The shared reply is published only through the API, so a newly opened screen shows it at
        // row 0 with its title.
        assertEquals("My answer", rowText(a, 0, R.id.tv_title));
        rowClick(a, 0, R.id.layout_thumb);
        Intent shared = shadowOf(a).getNextStartedActivity();
        assertEquals(id, ((CommentDetail) shared.getSerializableExtra("KEY_MEDIA")).getMediaId());
        MediaDetailsActivity details = Robolectric.buildActivity(MediaDetailsActivity.class, shared).setup().get();
        TestBackend.settle();
        // The reply has a parent, so its details show the link to the main media; clicking it
        // finishes the screen and opens the details of media "1".
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_link_main_media).getVisibility());
        click(details, R.id.ll_link_main_media);
        assertTrue(details.isFinishing());
        assertEquals("1", ((CommentDetail) shadowOf(details).getNextStartedActivity().getSerializableExtra("KEY_MEDIA")).getMediaId());
    }

    /** The logged-in user's video, published as a reply to the media (what UploadActivity does); returns its id. */
    static String shareReply(String parentId) throws Exception {
        // upload_amazon registers the file and returns its media id; upload then publishes that
        // media under parent_id with these fields.
        String id = MyUploadsActivityTest.api("upload_amazon", "media_type", "1", "media_name", UrlBuilder.buildFileUrl("clip.mp4")).getString("media_id");
        MyUploadsActivityTest.api("upload", "media_id", id, "title", "My answer", "description", "A clip in reply", "outlet_id", "1",
                "sub_outlet_id", "11", "stance", "1", "created_as", "2", "parent_id", parentId);
        return id;
    }

    @Test
    public void hidingTheKeyboardWithNothingTypedEndsTheReply() throws Exception {
        AccountScreens.login("alice@example.com", "secret1");
        CommentsActivity a = open("1");
        post(a, "First!");
        rowClick(a, 0, R.id.tv_reply);
        ImageView upload = a.findViewById(R.id.iv_upload_pic);
        // While a reply is under way, the upload button shows its disabled icon.
        assertEquals(R.drawable.ic_upload_pic_disable, shadowOf(upload.getDrawable()).getCreatedFromResId());
        // the keyboard takes the lower part of the screen, then goes
        View root = a.findViewById(R.id.layout_root);
        int bottom = root.getBottom();
        // Shrinking the root by 300 pixels plays the keyboard opening and restoring it plays it
        // closing; each sleep gives the screen's keyboard helper thread time to see the change,
        // and idling runs what it posts back.
        root.layout(root.getLeft(), root.getTop(), root.getRight(), bottom - 300);
        Thread.sleep(1000);
        root.layout(root.getLeft(), root.getTop(), root.getRight(), bottom);
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        // Nothing was typed, so the reply ended and the upload button is enabled again.
        assertEquals(R.drawable.ic_upload_pic, shadowOf(upload.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anErrorPageOrAFailedReplyLeavesTheListConsistent() {
        AccountScreens.login("alice@example.com", "secret1");
        CommentsActivity a = open("1");
        post(a, "First!");
        rowClick(a, 0, R.id.tv_like_count);
        // An HTML error page sent to each of these actions must be handled without throwing.
        for (ApiAction action : new ApiAction[] {ApiAction.FAV_UNFAV, ApiAction.COMMENT_LIKE_DISLIKE, ApiAction.COMMENT})
            a.onResponse(action, "<html><body>502 Bad Gateway</body></html>");
        // A reply with status "2" and a message leaves the like count as it was.
        a.onResponse(ApiAction.COMMENT_LIKE_DISLIKE, "{\"data\":{\"status\":\"2\",\"msg\":\"This comment was not found.\"}}");
        assertEquals("1", rowText(a, 0, R.id.tv_like_count));
        // a refetch whose reply has no comment list empties the list shown
        a.onResponse(ApiAction.UPLOAD_DETAILS, "{\"data\":{\"status\":\"1\",\"msg\":\"\"}}");
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.rvComments)).getChildCount());
    }

    /**
     * The empty profile image and thumbnail URLs leave binding nothing to load, so it must fall
     * back to the placeholders.
     */
    private static Comment comment(String type, String text) {
        Comment c = new Comment();
        c.setCommentType(type);
        c.setText(text);
        c.setProfileImage("");
        CommentDetail shared = new CommentDetail();
        shared.setThumbnailUrl("");
        shared.setMediaType("1");
        shared.setTitle("A clip");
        c.setComment(shared);
        return c;
    }

    private static int image(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aRecycledRowShowsOnlyTheCommentBoundToIt() {
        CommentsActivity a = open("1");
        // The adapter is built directly over two comments, and one holder is inflated and bound
        // twice, as recycling does.
        CommentsAdapter adapter = new CommentsAdapter(a, new ArrayList<>(Arrays.asList(comment("1", ""), comment("2", "Hello"))), a, -1);
        CommentsAdapter.CommentViewHolder holder = adapter.inflateViewHolder(new FrameLayout(a), 0);
        // the holder last showed another commenter's avatar and another media's thumbnail
        ((ImageView) holder.itemView.findViewById(R.id.civProfilePic)).setImageResource(R.drawable.ic_liked);
        ((ImageView) holder.itemView.findViewById(R.id.iv_thumb)).setImageResource(R.drawable.ic_liked);
        adapter.bindComment(holder, 0);
        assertEquals(R.drawable.profile_placeholder, image(holder.itemView, R.id.civProfilePic));
        assertEquals(R.drawable.img_placeholder, image(holder.itemView, R.id.iv_thumb));
        // The second comment has text, so the same holder must show the text view again.
        adapter.bindComment(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.tvComment).getVisibility());
    }
}
