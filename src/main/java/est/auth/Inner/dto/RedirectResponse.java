/*
 * Wraps a RedirectInfo under the payload key, so the form URL is reached through getPayload and
 * then getFormUrl.
 */
package est.auth.Inner.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RedirectResponse extends BaseResponse {
    @Expose
    @SerializedName("payload")
    private RedirectInfo payload;

    public RedirectInfo getPayload() {
        return payload;
    }
}
