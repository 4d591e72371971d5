// Stand-in for Facebook Audience Network: no ad is ever served here and nothing goes to the
// network, so every load reports a failure to the listener's onError.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onError(this, new AdError("No fill: ads are not served here"));
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
