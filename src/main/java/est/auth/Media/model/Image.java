/*
 * Holds the src string that Gson reads from an image JSON object.
 */
package est.auth.Media.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Image {

    @SerializedName("src") @Expose private String src;

    public String getSrc() {
        return src;
    }
    
}
