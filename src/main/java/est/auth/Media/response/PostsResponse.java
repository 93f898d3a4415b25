/*
 * Outer posts reply; Gson maps its "data" key onto PostsData, null if absent.
 */
package est.auth.Media.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PostsResponse {

    @SerializedName("data")
    @Expose
    private PostsData data;

    public PostsData getData() {
        return data;
    }
}
