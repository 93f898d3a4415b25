/*
 * Holds the single Post that Gson reads from the "post" key inside the data object.
 */
package est.auth.Media.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import est.auth.Media.model.Post;

public class PostData {
    @SerializedName("post")
    @Expose
    private Post post;

    public Post getPost() {
        return post;
    }
}
