/*
 * Outer reasons reply; Gson reads its "data" key into ReasonsData or leaves it null.
 */
package est.auth.Media.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReasonsResponse {

    @SerializedName("data")
    @Expose
    private ReasonsData data;

    public ReasonsData getData() {
        return data;
    }
}
