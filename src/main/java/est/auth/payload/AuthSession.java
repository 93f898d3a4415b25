package est.auth.payload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The car chosen on the car form, by the ids of its brand, model, model line, plate mask and colour, its year and plate; AuthClient.saveSession builds the CarInfo from it. Not sent to the server.
 */
public class AuthSession {
    @Expose
    @SerializedName("brand_id")
    private long userId;
    @Expose
    @SerializedName("model_id")
    private long companyId;
    @Expose
    @SerializedName("model_line_id")
    private long branchId;
    @Expose
    @SerializedName("regnum_mask_id")
    private long roleId;
    @Expose
    @SerializedName("color_id")
    private long profileId;
    @Expose
    @SerializedName("year")
    private int retryCount;
    @Expose
    @SerializedName("regnum")
    private String accessToken;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public long getBranchId() {
        return branchId;
    }

    public void setBranchId(long branchId) {
        this.branchId = branchId;
    }

    public long getRoleId() {
        return roleId;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public long getProfileId() {
        return profileId;
    }

    public void setProfileId(long profileId) {
        this.profileId = profileId;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
