/*
 * Callback that delivers a list of comments, or a failure without any details.
 */
package est.auth.Media.listeners;

import java.util.ArrayList;

import est.auth.Media.model.Comment;

public interface ListLoadListener {
    void onLoaded(ArrayList<Comment> list);
    void onFailure();
}
