/*
 * Callback that delivers a loaded community as a feed, or signals failure without a reason.
 */
package est.auth.Media.listeners;

import est.auth.Media.model.Community;

public interface FeedLoadListener {
    void onLoaded(Community feed);
    void onFailure();
}
