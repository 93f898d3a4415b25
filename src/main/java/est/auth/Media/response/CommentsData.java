/*
 * Inner data of a comment-list reply: Gson fills comments from the "comments" JSON array, null if
 * that key is absent.
 */
package est.auth.Media.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import est.auth.Media.model.Comment;

import java.util.ArrayList;

public class CommentsData {
    @SerializedName("comments")
    @Expose
    private ArrayList<Comment> comments;

    public ArrayList<Comment> getComments() {
        return comments;
    }
}
