/*
 * Carries the body of a comment edit request, which Gson writes as action, comment_id, post_id and
 * text. The constructor takes commentId before postId, the reverse of the order in CommentRating.
 */
package est.auth.Media.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommentUpdate {

    @SerializedName("action") @Expose private String action;
    @SerializedName("comment_id") @Expose private long commentId;
    @SerializedName("post_id") @Expose private long postId;
    @SerializedName("text") @Expose private String text;

    public CommentUpdate(String action, long commentId, long postId, String text) {
        super();
        this.action = action;
        this.commentId = commentId;
        this.postId = postId;
        this.text = text;
    }

}
