/*
 * Callback pair for the card list request: onSuccess gets the CreditCard list, and onError gets an
 * APIError.
 */
package est.auth.Inner.api.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.CreditCard;

import java.util.ArrayList;

/**
 * The person's bank cards.
 */
public interface CardsCallback {
    void onSuccess(ArrayList<CreditCard> result);
    void onError(APIError error);
}
