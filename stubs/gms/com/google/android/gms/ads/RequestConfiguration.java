// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.RequestConfiguration (not
// the real SDK), written from the project's calls.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {

    public static class Builder {
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
