/*
 * Carries the device id and IMEI under their JSON keys, with setters only. It shares its simple
 * name with ESTApp's inner DeviceInfo class, which reads the IMEI from the system.
 */
package est.auth.payload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Driver's device, for the phone lookup by device.
 */
public class DeviceInfo {
    @Expose
    @SerializedName("device_id")
    private String deviceId;
    @Expose
    @SerializedName("imei")
    private String imei;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
