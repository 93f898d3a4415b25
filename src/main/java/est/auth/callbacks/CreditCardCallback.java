/*
 * Delivers an ArrayList of CreditCard objects on success, or an APIError on failure.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.CreditCard;

import java.util.ArrayList;

public interface CreditCardCallback {
    void onCreditCardsLoaded(ArrayList<CreditCard> creditCards);
    void onError(APIError error);
}
