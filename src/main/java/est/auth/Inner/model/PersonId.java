/*
 * Holds a single person identifier that Gson reads from the "person_id" JSON key.
 */
package est.auth.Inner.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PersonId {

    @Expose
    @SerializedName("person_id")
    private long personId;

    public long getPersonId() {
        return personId;
    }
}
