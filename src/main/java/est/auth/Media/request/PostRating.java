/*
 * Carries a post rating request body: the post id and a rating string, which Gson writes as
 * post_id and rating.
 */
package est.auth.Media.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PostRating {

    @SerializedName("post_id") @Expose private long postId;
    @SerializedName("rating") @Expose private String rating;

    public PostRating(long postId, String rating) {
        super();
        this.postId = postId;
        this.rating = rating;
    }

}
