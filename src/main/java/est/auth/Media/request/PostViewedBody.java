package est.auth.Media.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the media call marking a post as viewed.
 */
public class PostViewedBody {
    @SerializedName("action") @Expose private String action;
    @SerializedName("post_id") @Expose private long postId;

    public PostViewedBody(String action, long postId) {
        this.action = action;
        this.postId = postId;
    }
}
