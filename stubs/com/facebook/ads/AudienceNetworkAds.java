// Stand-in for Facebook Audience Network: nothing to set up, as no ad is served here.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }
}
