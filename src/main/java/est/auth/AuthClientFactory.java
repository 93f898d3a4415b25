/*
 * Builds the AuthClient implementation, always passing false as the third constructor argument,
 * ahead of the caller's validate and localize flags.
 */
package est.auth;

import android.content.Context;

import est.auth.Inner.requests.AuthClientImpl;

public class AuthClientFactory {
    public static AuthClient create(Context context, Environment2 environment, boolean validate, boolean localize) {
        return new AuthClientImpl(context, environment, false, validate, localize);
    }
}
