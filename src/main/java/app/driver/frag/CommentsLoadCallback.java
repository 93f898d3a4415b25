/*
 * Receives the comments of a post after PostLoader has built the adapter and hands them to that
 * adapter as they arrive; a failed load is only logged to standard output.
 */
package app.driver.frag;

import est.auth.Media.listeners.PostsLoadListener;
import est.auth.Media.model.Topic;

import java.util.ArrayList;

class CommentsLoadCallback implements PostsLoadListener {
    final PostLoader loader;

    CommentsLoadCallback(PostLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onLoaded(ArrayList<Topic> posts) {
        loader.fragment.adapter.setCategories(posts);

    }

    @Override
    public void onFailure() {
        System.out.println("fsdfsdf");

    }
}
