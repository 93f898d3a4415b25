/*
 * Callback that delivers a loaded identity, or signals failure without a reason.
 */
package est.auth.Media.listeners;

import est.auth.Media.model.Identity;

public interface PublicationLoadListener {
    void onLoaded(Identity identity);
    void onFailure();
}
