/*
 * Callback that delivers a list of categories, or a failure without a reason.
 */
package est.auth.Media.listeners;

import java.util.ArrayList;

import est.auth.Media.model.Category;

public interface ItemsLoadListener {
    void onLoaded(ArrayList<Category> categories);
    void onFailure();
}
