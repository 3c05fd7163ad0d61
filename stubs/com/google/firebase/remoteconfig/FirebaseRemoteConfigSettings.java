/*
 * Stand-in for Firebase Remote Config's settings, which no registry here serves (see
 * FirebaseRemoteConfig).
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    final long minimumFetchIntervalInSeconds;

    FirebaseRemoteConfigSettings(Builder builder) {
        minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
    }

    public static class Builder {
        private long minimumFetchIntervalInSeconds = 43200;

        /**
         * Negative seconds are accepted in this stub, unlike Firebase, which throws
         * IllegalArgumentException.
         */
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
