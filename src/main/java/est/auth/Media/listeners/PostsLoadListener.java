/*
 * Callback that delivers a list of topics, or a failure without any details.
 */
package est.auth.Media.listeners;

import java.util.ArrayList;

import est.auth.Media.model.Topic;

public interface PostsLoadListener {
    void onLoaded(ArrayList<Topic> posts);
    void onFailure();
}
