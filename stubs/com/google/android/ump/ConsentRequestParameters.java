// Stand-in for Google's User Messaging Platform (not served here).
package com.google.android.ump;

public class ConsentRequestParameters {
    /**
     * Stored only; no consent stub here reads either setting.
     */
    ConsentDebugSettings debugSettings;
    boolean underAgeOfConsent;

    public static class Builder {
        final ConsentRequestParameters params = new ConsentRequestParameters();

        public Builder setConsentDebugSettings(ConsentDebugSettings settings) {
            params.debugSettings = settings;
            return this;
        }

        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            params.underAgeOfConsent = underAge;
            return this;
        }

        public ConsentRequestParameters build() {
            return params;
        }
    }
}
