// Stand-in for Facebook Audience Network: the error a load reports, as no ad is served here.
package com.facebook.ads;

public class AdError {

    String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
