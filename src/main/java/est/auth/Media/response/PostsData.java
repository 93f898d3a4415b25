/*
 * Inner data of the posts reply: the "posts" key is read as one PopularIds object, not a list.
 */
package est.auth.Media.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import est.auth.Media.model.PopularIds;

public class PostsData {

    @SerializedName("posts")
    @Expose
    private PopularIds posts;

    public PopularIds getPosts() {
        return posts;
    }
}
