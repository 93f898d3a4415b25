/*
 * Holds the Identity that Gson reads from the "user" key inside a reply's data object.
 */
package est.auth.Media.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import est.auth.Media.model.Identity;

public class UserData {

    @SerializedName("user")
    @Expose
    private Identity user;

    public Identity getUser() {
        return user;
    }
}
