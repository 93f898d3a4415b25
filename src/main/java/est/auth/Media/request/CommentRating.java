/*
 * Carries the body of a comment rating request, which Gson writes as action, post_id, comment_id
 * and rating. The constructor sets every field once and there are no getters, so the object is
 * built only to be serialized.
 */
package est.auth.Media.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommentRating {

    @SerializedName("action") @Expose private String action;
    @SerializedName("post_id") @Expose private long postId;
    @SerializedName("comment_id") @Expose private long commentId;
    @SerializedName("rating") @Expose private String rating;

    public CommentRating(String action, long postId, long commentId, String rating) {
        super();
        this.action = action;
        this.postId = postId;
        this.commentId = commentId;
        this.rating = rating;
    }

}
