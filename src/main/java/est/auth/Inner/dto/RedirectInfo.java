/*
 * Holds the form_url string found inside the payload object of a RedirectResponse.
 */
package est.auth.Inner.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RedirectInfo {
    @Expose
    @SerializedName("form_url")
    private String formUrl;

    public String getFormUrl() {
        return formUrl;
    }
}
