/*
 * Holds a category's id and name, which Gson reads from the JSON fields id and name.
 */
package est.auth.Media.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Category {

    @SerializedName("id") @Expose private long id;
    @SerializedName("name") @Expose private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
