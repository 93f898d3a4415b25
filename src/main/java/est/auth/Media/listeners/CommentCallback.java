/*
 * Callback that receives a single comment on success, or onFailure with no details.
 */
package est.auth.Media.listeners;

import est.auth.Media.model.Comment;

public interface CommentCallback {
    void onLoaded(Comment comment);
    void onFailure();
}
