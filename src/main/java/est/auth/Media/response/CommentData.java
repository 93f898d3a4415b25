/*
 * Holds the single Comment that Gson reads from the "comment" key inside a reply's data object.
 */
package est.auth.Media.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import est.auth.Media.model.Comment;

public class CommentData {
    @SerializedName("comment")
    @Expose
    private Comment comment;

    public Comment getComment() {
        return comment;
    }
}
