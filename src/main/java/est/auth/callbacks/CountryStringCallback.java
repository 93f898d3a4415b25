/*
 * Passes a Country together with a slug string, plus an argument-free onEmpty hook.
 */
package est.auth.callbacks;

import est.auth.Responses.Country;

public interface CountryStringCallback {
    void onCountryResult(Country country, String slug);
    void onEmpty();
}
