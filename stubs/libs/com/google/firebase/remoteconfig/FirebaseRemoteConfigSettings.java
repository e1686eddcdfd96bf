// Stand-in for Firebase Remote Config's settings (com.google.firebase:firebase-config, not served):
// nothing is fetched, so the fetch timeout is accepted and not used.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    public static class Builder {
        /**
         * Negatives are accepted, unlike Firebase, which throws.
         */
        public Builder setFetchTimeoutInSeconds(long duration) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
