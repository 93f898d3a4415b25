/*
 * Outer comment-list reply; Gson reads the "data" object into CommentsData, left null when absent.
 */
package est.auth.Media.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommentsResponse {
    @SerializedName("data")
    @Expose
    private CommentsData data;

    public CommentsData getData() {
        return data;
    }
}
