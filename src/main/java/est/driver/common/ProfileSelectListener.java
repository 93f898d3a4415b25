package est.driver.common;

import est.auth.Inner.model.UserProfile;

/**
 * Told which profile was picked. The picker calls onProfileSelected, which hands the profile on
 * to notifySelected.
 */
public interface ProfileSelectListener {

    void notifySelected(UserProfile profile);

    default void onProfileSelected(UserProfile profile) {
        notifySelected(profile);
    }
}
