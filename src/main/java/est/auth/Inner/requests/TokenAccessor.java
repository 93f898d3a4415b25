package est.auth.Inner.requests;

import est.auth.Inner.model.Tokens;

/**
 * How RetrofitAuthRequester reads and replaces the session's tokens.
 */
public interface TokenAccessor {
    Tokens getTokens();
    void setTokens(Tokens tokens);
    void onTokensInvalid();
}
