/*
 * Finishes the community branch of post loading. It passes the loaded community, or null on
 * failure, to bindAdapter with no category, so the post is shown either way.
 */
package app.driver.frag;

import est.auth.Media.listeners.FeedLoadListener;
import est.auth.Media.model.Community;
import est.auth.Media.model.Post;

class RatingLoadCallback implements FeedLoadListener {
    final PostLoader loader;
    final Post post;

    RatingLoadCallback(PostLoader loader, Post post) {
        this.loader = loader;
        this.post = post;
    }

    @Override
    public void onLoaded(Community community) {
        loader.bindAdapter(post, community, null);
    }

    @Override
    public void onFailure() {
        loader.bindAdapter(post, null, null);

    }
}
