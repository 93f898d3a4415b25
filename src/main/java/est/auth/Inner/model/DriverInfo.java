/*
 * Gson-mapped driver record holding a passport and a driver licence; AuthClientImpl keeps the
 * record it loaded last and edits it in place before saving it back.
 */
package est.auth.Inner.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import est.auth.Responses.DriverLicense;
import est.auth.Responses.Passport;

/**
 * The driver's record: passport and driver licence.
 */
public class DriverInfo {
    /**
     * Null when the record has no passport; fetchFlag reports that as a missing passport.
     */
    @Expose
    @SerializedName("passport")
    private Passport passport;
    @Expose
    @SerializedName("driver_license")
    private DriverLicense driverLicense;

    public Passport getPassport() {
        return passport;
    }

    public void setPassport(Passport passport) {
        this.passport = passport;
    }

    public DriverLicense getDriverLicense() {
        return driverLicense;
    }

    public void setDriverLicense(DriverLicense driverLicense) {
        this.driverLicense = driverLicense;
    }
}
