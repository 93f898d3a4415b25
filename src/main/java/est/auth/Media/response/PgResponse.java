/*
 * Outer reply for the "pg" lookup; Gson fills data from the "data" key.
 */
package est.auth.Media.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PgResponse {

    @SerializedName("data")
    @Expose
    private PgData data;

    public PgData getData() {
        return data;
    }
}
