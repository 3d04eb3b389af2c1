/*
 * ConsentHelper stores these names, so renaming a constant breaks reading saved choices.
 */
package lib.privacy.consent;

public enum ConsentType {
    UNKNOWN,
    PERSONAL_CONSENT,
    NON_PERSONAL_CONSENT_ONLY,
    NO_CONSENT
}
