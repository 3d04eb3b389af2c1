/*
 * Keeps the ad consent decision as the name of a ConsentType in a private preferences file. init
 * creates the single instance once and later calls keep it; getInstance returns null until then.
 */
package lib.privacy.consent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's ad consent decision, kept in SharedPreferences. init(Context) must run before
 * getInstance() is used (AdsBannerHelper.init does it).
 */
public class ConsentHelper {
    private static final String PREFS = "consent";
    private static final String KEY = "CONSENT_TYPE";
    private static ConsentHelper instance;

    private final SharedPreferences preferences;

    private ConsentHelper(Context context) {
        // The application context is held, so the static instance keeps no activity alive.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ConsentHelper(context);
        }
    }

    public static ConsentHelper getInstance() {
        return instance;
    }

    public ConsentState getConsentState() {
        // A missing key reads as UNKNOWN; a stored name matching no constant makes valueOf throw.
        return new ConsentState(ConsentType.valueOf(preferences.getString(KEY, ConsentType.UNKNOWN.name())));
    }

    public void resetConsent() {
        preferences.edit().remove(KEY).apply();
    }

    public boolean hasConsent() {
        // Only PERSONAL_CONSENT counts; NON_PERSONAL_CONSENT_ONLY gives false.
        return getConsentState().getConsent() == ConsentType.PERSONAL_CONSENT;
    }
}
