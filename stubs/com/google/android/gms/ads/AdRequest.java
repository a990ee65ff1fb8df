package com.google.android.gms.ads;

/** Stand-in for the mobile ads SDK class of the same name, which is not served here; no ad ever loads. */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        /**
         * Ignores the id, which the SDK registers as a test device.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
