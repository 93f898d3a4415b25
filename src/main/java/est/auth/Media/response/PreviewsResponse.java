/*
 * Outer previews reply; the "data" key deserializes into PreviewsData, null when absent.
 */
package est.auth.Media.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PreviewsResponse {
    @SerializedName("data")
    @Expose
    private PreviewsData data;

    public PreviewsData getData() {
        return data;
    }
}
