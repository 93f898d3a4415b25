/*
 * Callback that delivers a list of numeric ids on success, or a bare failure.
 */
package est.auth.Media.listeners;

import java.util.ArrayList;

public interface IdsLoadListener {
    void onLoaded(ArrayList<Long> ids);
    void onFailure();
}
