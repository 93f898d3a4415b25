/*
 * Callback that delivers a loaded post, or signals failure with no details.
 */
package est.auth.Media.listeners;

import est.auth.Media.model.Post;

public interface CommentLoadListener {
    void onLoaded(Post post);
    void onFailure();
}
