/*
 * Adds to the inherited status and message a list of CreditCard read from the payload key;
 * getPayload returns that same list.
 */
package est.auth.Inner.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import est.auth.Responses.CreditCard;

import java.util.ArrayList;

public class CreditCardsResponse extends BaseResponse {
    @Expose
    @SerializedName("payload")
    private ArrayList<CreditCard> payload;

    public ArrayList<CreditCard> getPayload() {
        return payload;
    }
}
