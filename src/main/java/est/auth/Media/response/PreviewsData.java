/*
 * Inner data of the previews reply: Gson fills previews with Topic entries from the "previews"
 * JSON array.
 */
package est.auth.Media.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import est.auth.Media.model.Topic;

import java.util.ArrayList;

public class PreviewsData {
    @SerializedName("previews")
    @Expose
    private ArrayList<Topic> previews;

    public ArrayList<Topic> getPreviews() {
        return previews;
    }
}
