package est.auth.Media.listeners;

import est.auth.Media.model.Poll;

/**
 * Callback that delivers a loaded poll or a failure; SurveyBlock uses it to fill its survey.
 */
public interface SurveyLoadListener {
    void onLoaded(Poll survey);
    void onFailure();
}
