/*
 * Reply whose "data" key is deserialized straight into a Session, with no intermediate data class.
 */
package est.auth.Media.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import est.auth.Media.model.Session;

public class ContentResponse {

    @SerializedName("data")
    @Expose
    private Session data;

    public Session getData() {
        return data;
    }
}
