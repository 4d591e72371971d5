// Stand-in for Google Mobile Ads: a request carries nothing, as no ad is served here.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
