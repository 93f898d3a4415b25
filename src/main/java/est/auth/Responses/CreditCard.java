package est.auth.Responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A bound bank card (payload of auth/persons/cards/all).
 */
public class CreditCard {
    @Expose
    @SerializedName("id")
    private Long id;
    @Expose
    @SerializedName("number")
    private String number;
    @Expose
    @SerializedName("expiration_date")
    private String expirationDate;
    @Expose
    @SerializedName("is_default")
    private boolean active;

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getExpiryDate() {
        return expirationDate;
    }

    public boolean isActive() {
        return active;
    }
}
