/*
 * Delivers one DriverInvite, with separate APIError hooks for general and invite-specific errors.
 */
package est.auth.callbacks;

import est.auth.Inner.model.APIError;
import est.auth.Responses.DriverInvite;

public interface DriverInviteCallback {
    void onInviteLoaded(DriverInvite driverInvite);
    void onError(APIError error);
    void onInviteError(APIError error);
}
