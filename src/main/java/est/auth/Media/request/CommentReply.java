/*
 * Carries the body of a new comment request: action, post id, reply id and text. The reply id is a
 * boxed Long, so it can be null, unlike postId.
 */
package est.auth.Media.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommentReply {

    @SerializedName("action") @Expose private String action;
    @SerializedName("post_id") @Expose private long postId;
    @SerializedName("reply") @Expose private Long reply;
    @SerializedName("text") @Expose private String text;

    public CommentReply(String action, long postId, Long reply, String text) {
        super();
        this.action = action;
        this.postId = postId;
        this.reply = reply;
        this.text = text;
    }

}
