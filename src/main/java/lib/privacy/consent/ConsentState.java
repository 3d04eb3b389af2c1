/*
 * Wraps one ConsentType as ConsentHelper reads it from preferences.
 */
package lib.privacy.consent;

public class ConsentState {
    private final ConsentType consent;

    public ConsentState(ConsentType consent) {
        this.consent = consent;
    }

    public ConsentType getConsent() {
        return consent;
    }
}
