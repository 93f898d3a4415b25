/*
 * Outer single-post reply; the "data" key becomes a PostData, null when missing.
 */
package est.auth.Media.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PostResponse {

    @SerializedName("data")
    @Expose
    private PostData data;

    public PostData getData() {
        return data;
    }
}
