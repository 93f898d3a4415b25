/*
 * Holds only an id, which Gson reads from the JSON field id.
 */
package est.auth.Media.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Identity {

    @SerializedName("id") @Expose private long id;

    public long getId() {
        return id;
    }

}
