/*
 * Referral code and role type, sent as JSON through setters. roleType is a long primitive, so an
 * unset role goes out as 0.
 */
package est.auth.payload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Referral code and role (0 passenger, 1 driver).
 */
public class RoleRefcodeRequest {
    @Expose
    @SerializedName("refcode")
    private String refcode;
    @Expose
    @SerializedName("role_type")
    private long roleType;

    public void setRefcode(String refcode) {
        this.refcode = refcode;
    }

    public void setRoleType(long roleType) {
        this.roleType = roleType;
    }
}
