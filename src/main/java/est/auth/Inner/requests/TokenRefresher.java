/*
 * Keeps one fixed-rate job on a private single-thread scheduler that calls
 * AuthSession.refreshSession every PERIOD_MINUTES, first running one period after start(). start()
 * and the success callback share the refreshToken field under the object's lock: each successful
 * renewal records the refresh token the session now holds. A later start() with that token leaves
 * the job alone, while a different token cancels the job and replaces it. Errors are only printed,
 * and the job keeps its schedule.
 */
package est.auth.Inner.requests;

import android.content.Context;

import est.auth.Inner.model.APIError;
import est.auth.callbacks.StringErrorCallback;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Renews the access token of the session every 10 minutes, so requests seldom meet an expired
 * one. start() with the same refresh token again keeps the running schedule.
 */
public class TokenRefresher {
    private static final long PERIOD_MINUTES = 10L;
    private final AuthSession session;
    private final Context context;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> task;
    private String refreshToken;

    public TokenRefresher(AuthSession session, Context context) {
        this.session = session;
        this.context = context;
    }

    public synchronized void start(String refreshToken) {
        // Skip only when a job exists, has not ended and was started for, or last renewed to, this
        // same token; a job cancelled or stopped by an exception from run() reports isDone() and
        // gets replaced.
        if (task != null && !task.isDone() && refreshToken.equals(this.refreshToken)) {
            return;
        }
        if (task != null) {
            // cancel(false) lets a refresh already in progress finish instead of interrupting it.
            task.cancel(false);
        }
        this.refreshToken = refreshToken;
        task = executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                session.refreshSession(new StringErrorCallback() {
                    @Override
                    public void onSuccess(String accessToken) {
                        String fresh = session.getTokens().getRefreshToken();
                        synchronized (TokenRefresher.this) {
                            TokenRefresher.this.refreshToken = fresh;
                        }
                    }

                    @Override
                    public void onError(APIError error) {
                        System.out.println("TokenRefresher " + error);
                    }

                    @Override
                    public void onSecondaryError(APIError error) {
                        System.out.println("TokenRefresher " + error);
                    }
                });
            }
        }, PERIOD_MINUTES, PERIOD_MINUTES, TimeUnit.MINUTES);
    }
}
