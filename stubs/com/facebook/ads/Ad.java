// Stand-in for Facebook Audience Network: ad services are not rebuilt here.
package com.facebook.ads;

public interface Ad {
}
