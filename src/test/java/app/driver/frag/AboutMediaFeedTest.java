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
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import est.auth.Inner.model.APIError;
import est.auth.Media.listeners.CommentLoadListener;
import est.auth.Media.listeners.SurveyLoadListener;
import est.auth.Media.utils.BlockType;
import est.auth.Media.model.Poll;
import est.auth.Media.model.Post;
import est.auth.Media.model.Rating;
import est.auth.Responses.Country;
import est.auth.Responses.Organization;
import est.auth.callbacks.ActionFinishCallback;
import est.auth.callbacks.CountryOrganizationsCallback;
import est.auth.payload.AccountSignupRequest;
import est.auth.payload.RegisterRequest;
import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import stubs.AuthServer;
import stubs.DispatchServer;

/** Job R4 of issue 13: the about pager's media tab (MediaPagerAdapter) shows the feed's main post with its post group; the post is liked, its poll voted in, a related post opened; through ESTActivity. */
@RunWith(RobolectricTestRunner.class)
public class AboutMediaFeedTest {
    static DispatchServer dispatch;
    static AuthServer auth;

    @BeforeClass
    public static void startServers() throws Exception {
        dispatch = new DispatchServer(0).start();
        auth = new AuthServer(0);
        auth.start();
        System.setProperty("est.login.ip", "127.0.0.1");
        System.setProperty("est.login.port", String.valueOf(dispatch.getPort()));
        System.setProperty("est.auth.url", "http://127.0.0.1:" + auth.getPort() + "/");
    }

    @AfterClass
    public static void stopServers() throws Exception {
        dispatch.close();
        auth.stop();
        System.clearProperty("est.login.ip");
        System.clearProperty("est.login.port");
        System.clearProperty("est.auth.url");
    }

    private ESTActivity start() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager locations = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(55.75);
        here.setLongitude(37.62);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        RuntimeEnvironment.getApplication().getSharedPreferences("ESTAuthSavedData", 0).edit()
                .putString("auth_base_url", "http://127.0.0.1:" + auth.getPort() + "/").commit();
        ESTActivity activity = Robolectric.buildActivity(ESTActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Fragment shown(ESTActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("frag");
    }

    @Test
    public void aboutMediaTabShowsTheFeedsMainPost() throws Exception {
        ESTActivity activity = start();
        AccountSignupRequest signup = new AccountSignupRequest();
        signup.setPhoneNumber("+79991234567");
        signup.setCountryId(643L);
        signup.setPassword("secret");
        final String[] state = {null};
        ESTApp.instance.auth.signup(signup, new ActionFinishCallback() {
            @Override public void onSuccess() { state[0] = "registered"; }
            @Override public void onError(APIError error) { state[0] = "error"; }
            @Override public void onFinish() { state[0] = "incomplete"; }
            @Override public void onFinishError(APIError error) { state[0] = "error"; }
        });
        await(() -> state[0] != null);
        assertEquals("registered", state[0]);
        RegisterRequest login = new RegisterRequest();
        login.setPhone("+79991234567");
        login.setPassword("secret");
        ESTApp.instance.auth.register(login, new CountryOrganizationsCallback() {
            @Override public void onStart() { }
            @Override public void onCountriesLoaded(ArrayList<Country> countries) { }
            @Override public void onOrganizationsLoaded(ArrayList<Organization> organizations) { state[0] = "signed in"; }
            @Override public void onError(APIError error) { state[0] = "error"; }
            @Override public void onFinish() { state[0] = "unsupported"; }
            @Override public void onFinishError(APIError error) { state[0] = "error"; }
        });
        await(() -> !"registered".equals(state[0]));
        assertEquals("signed in", state[0]);
        await(() -> ESTApp.instance.auth.getIdentity() != null);

        activity.showAboutTab(0, TransitionType.Standard);
        Fragment about = shown(activity);
        assertTrue(String.valueOf(about), about instanceof AboutPagerFragment);
        await(() -> texts(about.getView()).contains("Журнал водителя") && texts(about.getView()).contains("Новости для водителей"));

        ViewPager pager = about.getView().findViewById(R.id.vpPager);
        RecyclerView post = page(about, pager).getView().findViewById(R.id.listView);
        View like = holder(post, BlockType.LIKE_PANEL).itemView.findViewById(R.id.flButtonLike);
        like.performClick();
        await(() -> storedRating() == Rating.Like);
        like.performClick();
        await(() -> storedRating() == Rating.Unset);

        View survey = holder(post, BlockType.SURVEY).itemView;
        await(() -> ((ListView) survey.findViewById(R.id.list)).getAdapter() != null);
        ListView options = survey.findViewById(R.id.list);
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        survey.findViewById(R.id.flVoteButton).performClick();
        await(() -> "Проголосовало 1".contentEquals(((TextView) survey.findViewById(R.id.tvVotedCounter)).getText()));
        final Poll[] poll = {null};
        ESTApp.instance.auth.loadSurvey(31, new SurveyLoadListener() {
            @Override public void onLoaded(Poll p) { poll[0] = p; }
            @Override public void onFailure() { }
        });
        await(() -> poll[0] != null);
        assertEquals(1, poll[0].getOptions().get(1).getVotes());

        View related = holder(post, BlockType.RELATIVE_POST).itemView;
        String relatedName = ((TextView) related.findViewById(R.id.tvPostName)).getText().toString();
        assertEquals("Как работать в час пик", relatedName);
        related.findViewById(R.id.postFrame).performClick();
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
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    /** The row of the first block of this type, scrolled into view. */
    private static RecyclerView.ViewHolder holder(RecyclerView list, BlockType type) throws InterruptedException {
        int position = 0;
        while (list.getAdapter().getItemViewType(position) != type.type) position++;
        final int at = position;
        await(() -> {
            if (list.findViewHolderForAdapterPosition(at) == null) list.scrollToPosition(at);
            return list.findViewHolderForAdapterPosition(at) != null;
        });
        return list.findViewHolderForAdapterPosition(at);
    }

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    static String texts(android.view.View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                out.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return out.toString();
    }
}
