// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest and its Builder (no ad SDK
// in this build): a request that is never sent anywhere.
package com.google.android.gms.ads;

public final class AdRequest {
    /** Error code reported when no ad is available, as there never is here. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
