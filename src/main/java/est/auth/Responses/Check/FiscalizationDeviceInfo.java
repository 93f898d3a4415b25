package est.auth.Responses.Check;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Device and document identifiers of the check. Everything is a string except the document number
 * and the confirmation time.
 */
public class FiscalizationDeviceInfo implements Parcelable {
    public static final Creator<FiscalizationDeviceInfo> CREATOR = new Creator<FiscalizationDeviceInfo>() {
        @Override
        public FiscalizationDeviceInfo createFromParcel(Parcel source) {
            return new FiscalizationDeviceInfo(source);
        }

        @Override
        public FiscalizationDeviceInfo[] newArray(int size) {
            return new FiscalizationDeviceInfo[size];
        }
    };
    @SerializedName("kkt_reg_number")
    @Expose
    private String kktRegNumber;
    @SerializedName("fiscal_document_number")
    @Expose
    private Long fiscalDocumentNumber;
    @SerializedName("fiscal_document_sign")
    @Expose
    private String fiscalDocumentSign;
    @SerializedName("fiscal_drive_number")
    @Expose
    private String fiscalDriveNumber;
    @SerializedName("kkt_address")
    @Expose
    private String kktAddress;
    @SerializedName("confirmation_time")
    @Expose
    private Long confirmationTime;

    public String getKktRegNumber() {
        return kktRegNumber;
    }

    public Long getFiscalDocumentNumber() {
        return fiscalDocumentNumber;
    }

    public String getFiscalDocumentSign() {
        return fiscalDocumentSign;
    }

    public String getFiscalDriveNumber() {
        return fiscalDriveNumber;
    }

    public String getKktAddress() {
        return kktAddress;
    }

    public Long getConfirmationTime() {
        return confirmationTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order differs from declaration order: the four strings go first, then the document
     * number and the confirmation time. The constructor reads in that same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.kktRegNumber);
        dest.writeString(this.fiscalDocumentSign);
        dest.writeString(this.fiscalDriveNumber);
        dest.writeString(this.kktAddress);
        // The reader always expects a long here, so keep the stream aligned
        if (fiscalDocumentNumber != null) {
            dest.writeLong(this.fiscalDocumentNumber);
        } else {
            dest.writeLong(0L);
        }
        dest.writeValue(this.confirmationTime);
    }

    /**
     * fiscalDocumentNumber is never null after this constructor.
     */
    private FiscalizationDeviceInfo(Parcel parcel) {
        this.kktRegNumber = parcel.readString();
        this.fiscalDocumentSign = parcel.readString();
        this.fiscalDriveNumber = parcel.readString();
        this.kktAddress = parcel.readString();
        this.fiscalDocumentNumber = parcel.readLong();
        this.confirmationTime = (Long) parcel.readValue(Long.class.getClassLoader());
    }
}
