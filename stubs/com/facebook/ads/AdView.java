// Stand-in for the Facebook Audience Network SDK (not served); not the real SDK: a plain
// placeholder banner that reports loaded, unless a test called AdView.failNextLoad().
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {
    private static boolean failNextLoad;

    private final String placementId;

    /** For tests: the next loadAd of any AdView reports an error instead of loading. */
    public static void failNextLoad() {
        failNextLoad = true;
    }

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setGravity(Gravity.CENTER);
        label.setBackgroundColor(Color.LTGRAY);
        int height = Math.round(adSize.getHeight() * getResources().getDisplayMetrics().density);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    /** Reports the result to the config's listener later on the main thread, as the SDK does. */
    public void loadAd(AdViewLoadConfig config) {
        final AdListener listener = config.listener;
        final boolean fail = failNextLoad;
        failNextLoad = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (fail) {
                    listener.onError(AdView.this, new AdError());
                } else {
                    listener.onAdLoaded(AdView.this);
                    // The SDK logs an impression only once the banner shows on screen, not
                    // straight after loading.
                    listener.onLoggingImpression(AdView.this);
                }
            }
        });
    }

    public static class AdViewLoadConfigBuilder {
        private AdListener listener;

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(listener);
        }
    }

    public static class AdViewLoadConfig {
        final AdListener listener;

        AdViewLoadConfig(AdListener listener) {
            this.listener = listener;
        }
    }
}
