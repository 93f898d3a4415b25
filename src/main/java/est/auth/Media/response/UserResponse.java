/*
 * Outer user reply; Gson maps the "data" key onto UserData, null if missing.
 */
package est.auth.Media.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserResponse {

    @SerializedName("data")
    @Expose
    private UserData data;

    public UserData getData() {
        return data;
    }
}
