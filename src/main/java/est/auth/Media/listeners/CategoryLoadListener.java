/*
 * Callback pair for loading a category tag: onLoaded gets the tag, and onFailure carries no
 * reason.
 */
package est.auth.Media.listeners;

import est.auth.Media.model.Tag;

public interface CategoryLoadListener {
    void onLoaded(Tag category);
    void onFailure();
}
