/*
 * Wraps the Community object that Gson reads from the "pg" key of a reply's data object.
 */
package est.auth.Media.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import est.auth.Media.model.Community;

public class PgData {

    @SerializedName("pg")
    @Expose
    private Community pg;

    public Community getPg() {
        return pg;
    }
}
