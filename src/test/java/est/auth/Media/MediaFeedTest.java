/*
 * Exercises the media calls of AuthClient with a signed-in client and the auth server from
 * AuthStandInTest. One test loads post 684 and checks the blocks BlockParser makes of it and that
 * a BlockAdapter binds every row. It then likes the post, votes in poll 31 and opens a related
 * post. The other test builds a thread on the same post: a comment, an answer, an edit, a like, a
 * complaint sent through ComplaintDialog and a deleted comment. It then renders the comment rows
 * before and after expanding replies. Each helper returns what next() takes from the events queue.
 */
package est.auth.Media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static est.driver.StandInTest.tap;
import static est.driver.StandInTest.tapItem;

import android.graphics.Typeface;
import android.os.Looper;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import est.auth.AuthClient;
import est.auth.AuthStandInTest;
import est.auth.Inner.model.APIError;
import est.auth.Media.adapter.CommentViewHolder;
import est.auth.Media.adapter.MediaViewHolder;
import est.auth.Media.blocks.Block;
import est.auth.Media.listeners.CommentCallback;
import est.auth.Media.listeners.CommentLoadListener;
import est.auth.Media.listeners.ExpandListener;
import est.auth.Media.listeners.ItemsLoadListener;
import est.auth.Media.listeners.OpenCloseListener;
import est.auth.Media.listeners.PostsLoadListener;
import est.auth.Media.listeners.ReplyCallback;
import est.auth.Media.listeners.SelectionListener;
import est.auth.Media.listeners.SurveyLoadListener;
import est.auth.Media.listeners.ToggleListener;
import est.auth.Media.model.Category;
import est.auth.Media.model.Comment;
import est.auth.Media.model.Poll;
import est.auth.Media.model.Post;
import est.auth.Media.model.Rating;
import est.auth.Media.model.Topic;
import est.auth.Media.utils.BlockParser;
import est.auth.Media.utils.BlockType;
import est.auth.Media.utils.TypefaceProvider;
import est.driver.frag.complaint.ComplaintDialog;

/** A post (like, poll, related posts) and its comments against the auth stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaFeedTest extends AuthStandInTest {
    private AuthClient client;

    /** A signed-in client; it then fetches its media identity, with no other callback. */
    @Before
    public void signIn() throws InterruptedException {
        // signedIn() has already consumed the organisations event. The media identity then arrives
        // with no callback, so this loop polls getIdentity() for up to 15 s while running the main
        // looper.
        client = signedIn();
        long end = System.currentTimeMillis() + 15000;
        while (client.getIdentity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(client.getIdentity());
        // The queue must be empty so that no stray event is later taken by next() as the answer to
        // a test's call.
        assertTrue(String.valueOf(events), events.isEmpty());
    }

    /**
     * loadComments returns the whole post with its comments, so it also serves to reload a post's
     * rating, name and comment count.
     */
    private Post loadPost(long id) throws InterruptedException {
        client.loadComments(id, new CommentLoadListener() {
            @Override public void onLoaded(Post post) { events.add(post); }
            @Override public void onFailure() { events.add("failed"); }
        });
        return (Post) next();
    }

    /**
     * Shared by rateAndExpand and rateItem: onOpen means success and onClose a refusal.
     */
    private ExpandListener expand() {
        return new ExpandListener() {
            @Override public void onOpen() { events.add("done"); }
            @Override public void onClose() { events.add("refused"); }
        };
    }

    /**
     * A null replyTo posts a top-level comment, and an id posts an answer to that comment, as the
     * thread check at the end shows.
     */
    private Comment comment(boolean reply, long postId, String text, Long replyTo) throws InterruptedException {
        client.postComment(postId, text, replyTo, new CommentCallback() {
            @Override public void onLoaded(Comment comment) { events.add(comment); }
            @Override public void onFailure() { events.add("failed"); }
        });
        return (Comment) next();
    }

    /** The list the last adapter was made for. */
    private RecyclerView list;

    /**
     * Each adapter gets a fresh RecyclerView, kept in list so onScreen can attach the two later;
     * every font request gets Typeface.DEFAULT.
     */
    private BlockAdapter adapter(Post post) {
        list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        return new BlockAdapter(context, client, list, new TypefaceProvider() {
            @Override public Typeface getTypeface(FontFamily fontFamily) { return Typeface.DEFAULT; }
        }, null, post, true, null, null, null);
    }

    /** The adapter's list on a screen (once), showing the adapter's rows as a user sees them. */
    private RecyclerView onScreen(BlockAdapter adapter) {
        // The list is attached only when this adapter is not already set, so a second render of
        // the same adapter reuses the screen it is on.
        if (list.getAdapter() != adapter) {
            // setup() takes the activity through create, start and resume, so the list is laid out
            // after setContentView and idle().
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            list.setAdapter(adapter);
            activity.setContentView(list);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    /**
     * The complaint sheet as the comments screen uses it: reasons from the server, a reason
     * picked, a text written, then sent with the listener's ids.
     */
    private void complain(Comment comment, int reasonRow, String text) throws InterruptedException {
        client.loadItems(new ItemsLoadListener() {
            @Override public void onLoaded(ArrayList<Category> reasons) { events.add(reasons); }
            @Override public void onFailure() { events.add("failed"); }
        });
        // The reasons the server serves are handed to the sheet as they arrive.
        @SuppressWarnings("unchecked") ArrayList<Category> reasons = (ArrayList<Category>) next();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).create();
        // The theme is set between create and start, before the dialog inflates its views from
        // this activity.
        host.get().setTheme(est.driver.R.style.AppTheme);
        FragmentActivity activity = host.start().resume().get();
        ComplaintDialog dialog = new ComplaintDialog(Typeface.DEFAULT);
        dialog.setListener(new ComplaintDialog.ComplaintListener() {
            @Override
            public void onComplaintSubmitted(String text, long commentId, long reasonId) {
                // The listener forwards the text, comment id and reason id to openClose; the
                // server records them as a complaint, which the thread test reads back.
                client.openClose(text, commentId, reasonId, new OpenCloseListener() {
                    @Override public void onOpen() { events.add("reported"); }
                    @Override public void onClose() { events.add("refused"); }
                });
            }
        });
        dialog.showReasons(activity.getSupportFragmentManager(), "TAG", reasons, comment);
        // Running the looper lets the fragment manager show the dialog, so getDialog() and its
        // views exist.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = dialog.getDialog();
        ListView list = sheet.findViewById(est.driver.R.id.listView);
        tapItem(list, reasonRow);
        // The taps come in the order the sheet is used: reason row, complaint button, text, then
        // send button.
        tap(sheet.findViewById(est.driver.R.id.flButtonCommentComplaint));
        ((EditText) sheet.findViewById(est.driver.R.id.etComplaint)).setText(text);
        tap(sheet.findViewById(est.driver.R.id.flButtonCommentSend));
    }

    /** The comment rows' texts; a tap on the replies of the row with the given text, that row scrolled to on the screen. */
    private List<String> render(BlockAdapter adapter, String expand) {
        List<String> shown = new ArrayList<>();
        FrameLayout parent = new FrameLayout(context);
        int tapped = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Only comment rows are collected; each is created and bound off-screen to read its
            // text.
            if (adapter.getItemViewType(i) != BlockType.COMMENT.type) continue;
            MediaViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            CommentViewHolder row = (CommentViewHolder) holder;
            shown.add(row.commentText.getText().toString());
            if (row.commentText.getText().toString().equals(expand)) tapped = i;
        }
        // The texts were collected before this tap, so the expansion shows only in the next call.
        if (tapped >= 0) {
            RecyclerView screen = onScreen(adapter);
            // Scrolling first makes sure the row has a view holder, since
            // findViewHolderForAdapterPosition gives null for positions that are not laid out.
            screen.scrollToPosition(tapped);
            shadowOf(Looper.getMainLooper()).idle();
            // Tapping subcommentFrame shows the row's replies, as the second render in the thread
            // test finds.
            tap(((CommentViewHolder) screen.findViewHolderForAdapterPosition(tapped)).subcommentFrame);
        }
        return shown;
    }

    @Test
    public void postIsBuiltFromItsBlocksLikedVotedAndLeadsToRelatedPosts() throws Exception {
        Post post = loadPost(684);
        List<BlockType> types = new ArrayList<>();
        // The block list is checked by position only for the first two blocks; the rest are
        // checked by presence, apart from the exact count of two ordered list items.
        for (Block block : BlockParser.parse(post, client)) types.add(block.getType());
        assertEquals(BlockType.TEXT_TITLE, types.get(0));
        assertEquals(BlockType.TEXT, types.get(1));
        assertEquals(2, types.stream().filter(t -> t == BlockType.LIST_ITEM_ORDERED).count());
        assertTrue(types.containsAll(List.of(BlockType.LIST_ITEM_UNORDERED, BlockType.QUOTE_TYPE_1, BlockType.DIVIDER,
                BlockType.IMAGE, BlockType.MAP, BlockType.VIDEO, BlockType.SURVEY)));

        BlockAdapter page = adapter(post);
        List<Integer> shown = new ArrayList<>();
        FrameLayout parent = new FrameLayout(context);
        // Creating and binding every row, whatever its type, shows that each block view can be
        // built; video and map rows must be among them.
        for (int i = 0; i < page.getItemCount(); i++) {
            MediaViewHolder holder = page.createViewHolder(parent, page.getItemViewType(i));
            page.bindViewHolder(holder, i);
            shown.add(page.getItemViewType(i));
        }
        assertTrue(shown.contains(BlockType.VIDEO.type));
        assertTrue(shown.contains(BlockType.MAP.type));

        client.rateAndExpand(684, Rating.Like, expand());
        assertEquals("done", next());
        // Reloading the post shows that the like was stored on the server.
        assertEquals(Rating.Like, loadPost(684).getRating());

        // Voting with 2 in poll 31 ends up as one vote on the option at index 1 and none on index
        // 0, as the reloaded poll shows.
        client.updateItem(31, 2, new SelectionListener() {
            @Override public void onOpen() { events.add("voted"); }
            @Override public void onClose() { events.add("refused"); }
        });
        assertEquals("voted", next());
        client.loadSurvey(31, new SurveyLoadListener() {
            @Override public void onLoaded(Poll survey) { events.add(survey); }
            @Override public void onFailure() { events.add("failed"); }
        });
        Poll poll = (Poll) next();
        assertEquals(1, poll.getOptions().get(1).getVotes());
        assertEquals(0, poll.getOptions().get(0).getVotes());

        client.loadPosts(684, new PostsLoadListener() {
            @Override public void onLoaded(ArrayList<Topic> posts) { events.add(posts); }
            @Override public void onFailure() { events.add("failed"); }
        });
        @SuppressWarnings("unchecked") ArrayList<Topic> related = (ArrayList<Topic>) next();
        assertEquals(2, related.size());
        // The related topic's id loads as a full post, and its name is checked.
        assertEquals("Как работать в час пик", loadPost(related.get(0).getId()).getName());
    }

    @Test
    public void commentsAreAddedAnsweredEditedRatedReportedDeletedAndShownAsThread() throws Exception {
        Comment first = comment(false, 684, "<p>Первый</p>", null);
        // Passing first's id as replyTo makes this an answer, which the thread later shows right
        // after "Первый".
        Comment answer = comment(true, 684, "Ответ", first.getId());
        // replyToItem with the answer's id and new text returns the comment with that text, and
        // the thread below expects the edited text.
        client.replyToItem(answer.getId(), 684, "Ответ исправлен", new ReplyCallback() {
            @Override public void onLoaded(Comment comment) { events.add(comment); }
            @Override public void onFailure() { events.add("failed"); }
        });
        assertEquals("Ответ исправлен", ((Comment) next()).getText());
        client.rateItem(684, first.getId(), Rating.Like, expand());
        assertEquals("done", next());
        // Row 1 of the server's reasons is picked; the server records reason id 2 for it, as
        // checked below.
        complain(answer, 1, "реклама");
        assertEquals("reported", next());
        // getComplaints() holds the server's record of each complaint, and the first one carries
        // the ids the dialog passed.
        assertEquals(answer.getId(), server.getComplaints().get(0).get("comment_id").getAsLong());
        assertEquals(2, server.getComplaints().get(0).get("complaint_reason_id").getAsLong());

        // This comment is posted and then deleted, so the thread shows a placeholder row for it.
        Comment third = comment(false, 684, "Удалить меня", null);
        client.toggleItem(third.getId(), new ToggleListener() {
            @Override public void onOpen() { events.add("deleted"); }
            @Override public void onClose() { events.add("refused"); }
        });
        assertEquals("deleted", next());

        Post post = loadPost(684);
        // Three comments were posted and one deleted, and the post's count reads 2.
        assertEquals(2L, (long) post.getComments());
        BlockAdapter adapter = adapter(post);
        // The first render shows two rows with the answer hidden, then taps the replies of
        // "Первый".
        List<String> shown = render(adapter, "Первый");
        assertEquals(shown.toString(), 2, shown.size());
        shown = render(adapter, null);
        // The second render also shows the answer, placed directly after its parent, and the
        // deleted comment's placeholder text.
        assertEquals(shown.toString(), 3, shown.size());
        assertEquals(shown.indexOf("Первый") + 1, shown.indexOf("Ответ исправлен"));
        assertTrue(shown.contains("Комментарий удалён"));
    }
}
