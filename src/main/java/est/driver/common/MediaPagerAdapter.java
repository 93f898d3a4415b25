package est.driver.common;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import app.driver.frag.AboutFeedbackFragment;
import app.driver.frag.MediaCommentsFragment;
import app.driver.frag.StatsFragment;
import est.auth.Media.BlockAdapter;
import est.auth.Media.model.Post;
import est.auth.Media.utils.ShareChannel;
import est.driver.ESTActivity;

/**
 * The pages of the about screen: the posts read in the feed, then the three tab pages (the
 * feed's main post, feedback, statistics), so the tabs are always the last three positions.
 * A related post opened from a post is added after the posts already read and shown. Once the
 * reader has gone back (setCircular(false)), opening a post first drops the posts after the
 * current one, as a browser drops its forward history.
 */
public class MediaPagerAdapter extends FragmentStatePagerAdapter {
    private static final String POST_LINK = "https://portal.example/post/";

    public interface OnPageRequestListener {
        void onPageRequested(int pos);
    }

    private final ESTActivity activity;
    private final long feedId;
    private final OnPageRequestListener pageRequestListener;
    /** Posts read before the main post's page, in reading order. */
    private final ArrayList<Long> posts = new ArrayList<>();
    private boolean circular = true;

    public MediaPagerAdapter(ESTActivity activity, long feedId, OnPageRequestListener pageRequestListener, FragmentManager fm) {
        super(fm);
        this.activity = activity;
        this.feedId = feedId;
        this.pageRequestListener = pageRequestListener;
    }

    @Override
    public int getCount() {
        return posts.size() + 3;
    }

    @Override
    public Fragment getItem(final int position) {
        if (position == posts.size() + 1) {
            return AboutFeedbackFragment.newInstance();
        } else if (position == posts.size() + 2) {
            return StatsFragment.newInstance();
        }
        boolean isMainPost = position == posts.size();
        MediaCommentsFragment fragment = MediaCommentsFragment.newInstance(isMainPost ? feedId : posts.get(position), isMainPost, position);
        fragment.setActionListener(new BlockAdapter.ActionListener() {
            @Override
            public void onPostClick(long id, int scrollPosition) {
                openPost(position, id);
            }

            @Override
            public void onCategoryClick() {
                pageRequestListener.onPageRequested(posts.size());
            }

            @Override
            public void onShare(Post post, ShareChannel channel) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_SUBJECT, post.getName());
                send.putExtra(Intent.EXTRA_TEXT, POST_LINK + post.getId() + "/");
                activity.startActivity(Intent.createChooser(send, channel.name()));
            }

            @Override
            public void onLinkClick(String url) {
                if (url.startsWith(POST_LINK)) {
                    String id = url.substring(POST_LINK.length()).split("[/?#]", -1)[0];
                    long postId;
                    try {
                        postId = Long.parseLong(id);
                    } catch (NumberFormatException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return;
                    }
                    openPost(position, postId);
                } else {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });
        return fragment;
    }

    /**
     * Pages are rebuilt when the post list changes, since positions then hold other posts.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void setCircular(boolean circular) {
        this.circular = circular;
    }

    private void openPost(int fromPosition, long postId) {
        if (!circular) {
            while (posts.size() > fromPosition + 1) {
                posts.remove(posts.size() - 1);
            }
            circular = true;
        }
        int position = Math.min(fromPosition + 1, posts.size());
        posts.add(position, postId);
        notifyDataSetChanged();
        pageRequestListener.onPageRequested(position);
    }
}
