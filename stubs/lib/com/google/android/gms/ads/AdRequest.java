/*
 * Stand-in for an ad request of Google Mobile Ads (Google Play services), which no open registry
 * serves.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
