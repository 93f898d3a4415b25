/*
 * Outer comment reply; its "data" key is deserialized into CommentData, null when the key is
 * missing.
 */
package est.auth.Media.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommentResponse {

    @SerializedName("data")
    @Expose
    private CommentData data;

    public CommentData getData() {
        return data;
    }
}
