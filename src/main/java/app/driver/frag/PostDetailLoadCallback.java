/*
 * Finishes the category branch of post loading. When the category arrives, or fails to, it binds
 * the adapter with no community and with the category or null, so a failed lookup still shows the
 * post.
 */
package app.driver.frag;

import est.auth.Media.listeners.CategoryLoadListener;
import est.auth.Media.model.Post;
import est.auth.Media.model.Tag;

class PostDetailLoadCallback implements CategoryLoadListener {
    final PostLoader loader;
    final Post post;

    PostDetailLoadCallback(PostLoader loader, Post post) {
        this.loader = loader;
        this.post = post;
    }

    @Override
    public void onLoaded(Tag category) {
        loader.bindAdapter(post, null,category);
    }

    @Override
    public void onFailure() {
        loader.bindAdapter(post, null,null);
    }
}
