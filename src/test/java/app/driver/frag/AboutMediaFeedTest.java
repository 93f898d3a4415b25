package app.driver.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import est.auth.Media.listeners.CommentLoadListener;
import est.auth.Media.listeners.SurveyLoadListener;
import est.auth.Media.utils.BlockType;
import est.auth.Media.model.Poll;
import est.auth.Media.model.Post;
import est.auth.Media.model.Rating;
import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.StandInTest;
import est.driver.common.TransitionType;

/** The about pager's media tab (MediaPagerAdapter) shows the feed's main post with its post group; the post is liked, its poll voted in, a related post opened; through ESTActivity. */
@RunWith(RobolectricTestRunner.class)
public class AboutMediaFeedTest extends StandInTest {
    @Test
    public void aboutMediaTabShowsTheFeedsMainPost() throws Exception {
        ESTActivity activity = launch();
        List<String> answers = signIn("+79991234567", null, 0);
        await(() -> answers.size() == 2);
        // Waiting for two answers first means the list is complete before it is compared in order:
        // registration, then sign-in.
        assertEquals(Arrays.asList("registered", "signed in"), answers);
        await(() -> ESTApp.instance.auth.getIdentity() != null);

        activity.showAboutTab(0, TransitionType.Standard);
        Fragment about = shown(activity);
        assertTrue(String.valueOf(about), about instanceof AboutPagerFragment);
        // Both titles must show before the pager below is read.
        await(() -> texts(about.getView()).contains("Журнал водителя") && texts(about.getView()).contains("Новости для водителей"));

        ViewPager pager = about.getView().findViewById(R.id.vpPager);
        RecyclerView post = page(about, pager).getView().findViewById(R.id.listView);
        View like = holder(post, BlockType.LIKE_PANEL).itemView.findViewById(R.id.flButtonLike);
        tap(like);
        await(() -> storedRating() == Rating.Like);
        tap(like);
        await(() -> storedRating() == Rating.Unset);

        View survey = holder(post, BlockType.SURVEY).itemView;
        await(() -> ((ListView) survey.findViewById(R.id.list)).getAdapter() != null);
        ListView options = survey.findViewById(R.id.list);
        // Index 1 is the option whose vote count is checked through getOptions().get(1) below.
        tapItem(options, 1);
        tap(survey.findViewById(R.id.flVoteButton));
        await(() -> "Проголосовало 1".contentEquals(((TextView) survey.findViewById(R.id.tvVotedCounter)).getText()));
        // One-element array, so the anonymous listener can hand its poll to the lambda that waits
        // for it.
        final Poll[] poll = {null};
        ESTApp.instance.auth.loadSurvey(31, new SurveyLoadListener() {
            @Override public void onLoaded(Poll p) { poll[0] = p; }
            @Override public void onFailure() { }
        });
        await(() -> poll[0] != null);
        assertEquals(1, poll[0].getOptions().get(1).getVotes());
        // Keeps the adapter bound before the rebind, so the wait below ends only once the row at
        // the same position has been bound afresh with a new adapter.
        ListAdapter voted = options.getAdapter();
        int at = post.getChildAdapterPosition(survey);
        post.getAdapter().notifyDataSetChanged();
        await(() -> post.findViewHolderForAdapterPosition(at) != null
                && ((ListView) post.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.list)).getAdapter() != voted);
        View rebound = post.findViewHolderForAdapterPosition(at).itemView;
        tapItem(rebound.findViewById(R.id.list), 0);
        // After the rebind, tapping an option must still leave the vote button hidden.
        assertEquals("a rebound poll asks for the vote again", View.GONE, rebound.findViewById(R.id.flVoteButton).getVisibility());

        View related = holder(post, BlockType.RELATIVE_POST).itemView;
        String relatedName = ((TextView) related.findViewById(R.id.tvPostName)).getText().toString();
        assertEquals("Как работать в час пик", relatedName);
        tap(related.findViewById(R.id.postFrame));
        // Idling the main looper runs the tap's posted work before the page count is read; the new
        // page then shows the related post's text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, pager.getAdapter().getCount());
        await(() -> texts(page(about, pager).getView()).contains("Советы на вечер пятницы."));
    }

    /** The main post's rating as the auth stand-in keeps it (the post loaded again); null until it answers. */
    private static Rating storedRating() {
        final Post[] reloaded = {null};
        ESTApp.instance.auth.loadComments(684, new CommentLoadListener() {
            @Override public void onLoaded(Post p) { reloaded[0] = p; }
            @Override public void onFailure() { }
        });
        // Up to 100 rounds, each idling the main looper and then sleeping 20 ms, so about 2 s;
        // reloaded[0] stays null if no answer came, and null is returned.
        for (int i = 0; i < 100 && reloaded[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return reloaded[0] == null ? null : reloaded[0].getRating();
    }

    /** The post page the about pager shows. */
    private static Fragment page(Fragment about, ViewPager pager) {
        // instantiateItem at the current index yields the fragment of the page now shown.
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    /** The row of the first block of this type, scrolled into view. */
    private static RecyclerView.ViewHolder holder(RecyclerView list, BlockType type) throws InterruptedException {
        // Walks positions from 0 to the first whose view type equals the block's type number.
        int position = 0;
        while (list.getAdapter().getItemViewType(position) != type.type) position++;
        final int at = position;
        await(() -> {
            // RecyclerView binds only rows near the view, so it scrolls to the position until a
            // holder exists there.
            if (list.findViewHolderForAdapterPosition(at) == null) list.scrollToPosition(at);
            return list.findViewHolderForAdapterPosition(at) != null;
        });
        return list.findViewHolderForAdapterPosition(at);
    }
}
