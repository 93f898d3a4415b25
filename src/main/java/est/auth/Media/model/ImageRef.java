/*
 * Holds the name string that Gson reads from the JSON field name.
 */
package est.auth.Media.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImageRef {

    @SerializedName("name") @Expose private String name;

    public String getName() {
        return name;
    }

}
