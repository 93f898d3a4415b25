package est.auth.Media.listeners;

import est.auth.Media.models.Poll;

/**
 * Delivers the loaded Poll. onFailure gives no reason for the failure.
 */
public interface SurveyLoadListener {
    void onLoaded(Poll survey);
    void onFailure();
}
