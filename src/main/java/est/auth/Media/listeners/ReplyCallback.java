/*
 * Callback that receives one comment on success, or onFailure with no details.
 */
package est.auth.Media.listeners;

import est.auth.Media.model.Comment;

public interface ReplyCallback {
    void onLoaded(Comment comment);
    void onFailure();
}
