/*
 * Carries the body of a complaint about a comment: action, comment id, a numeric reason id and a
 * free-text description. Gson writes each under its snake_case key. The constructor sets all four
 * fields, and nothing reads them back.
 */
package est.auth.Media.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ComplaintRequest {

    @SerializedName("action") @Expose private String action;
    @SerializedName("comment_id") @Expose private long commentId;
    @SerializedName("complaint_reason_id") @Expose private long complaintReasonId;
    @SerializedName("complaint_description") @Expose private String complaintDescription;

    public ComplaintRequest(String action, long commentId, long complaintReasonId, String complaintDescription) {
        super();
        this.action = action;
        this.commentId = commentId;
        this.complaintReasonId = complaintReasonId;
        this.complaintDescription = complaintDescription;
    }
}
