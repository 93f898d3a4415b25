/*
 * Holds a user's id, name parts and avatar string as Gson reads them from JSON.
 */
package est.auth.Media.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User {

    @SerializedName("id") @Expose private long id;
    @SerializedName("first_name") @Expose private String firstName;
    @SerializedName("last_name") @Expose private String lastName;
    @SerializedName("avatar") @Expose private String avatar;

    public long getId() {
        return id;
    }

    /**
     * Joins the first and last name with a space; a missing part appears as the text null, as in
     * Ann null.
     */
    public String getFullName() {
        return this.firstName + " " + this.lastName;
    }

    public String getAvatar() {
        return avatar;
    }
}
