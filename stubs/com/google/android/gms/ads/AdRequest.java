// Stand-in for the Google Mobile Ads SDK (not served); not the real SDK: a plain placeholder
// banner that reports loaded, unless a test called AdView.failNextLoad().
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
