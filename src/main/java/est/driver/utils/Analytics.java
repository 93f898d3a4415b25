package est.driver.utils;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Класс для аналитики и сбора статистики.
 */

public class Analytics
{
    /**
     * Класс, которым пользуемся для отправки данных.
     */
    private FirebaseAnalytics analytics;

    private boolean analyticsEnabled = true;

    private boolean crashEnabled = true;

    /**
     * Инициализирует <code>FirebaseAnalytics</code>.
     */
    public Analytics(Context context)
    {
        // FirebaseAnalytics.getInstance returns the single app-wide instance, so many Analytics
        // objects share it.
        analytics = FirebaseAnalytics.getInstance(context);
    }
}
