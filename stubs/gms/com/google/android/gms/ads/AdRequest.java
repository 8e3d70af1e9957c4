// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdRequest (not the real
// SDK), written from the project's calls.
package com.google.android.gms.ads;

import android.os.Bundle;

/** A request; there is no ad network to pass its extras to. */
public class AdRequest {

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
