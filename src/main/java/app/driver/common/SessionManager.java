package app.driver.common;

import est.driver.common.ApiService;
import est.driver.config.DriverConfig;
import est.driver.user.UserSession;

/**
 * The older name of the dispatch link (ESTApp.connector): the same ApiService, so one instance
 * can serve as both ESTApp.api and ESTApp.connector.
 */
public class SessionManager extends ApiService {
    public SessionManager(UserSession session, DriverConfig config) {
        super(session, config);
    }
}
