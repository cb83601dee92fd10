// Stand-in for the interstitial ad of Google Mobile Ads (play-services-ads), which no registry here
// serves. Only the type and show(Activity) are called; nothing in the app loads an ad, so the
// app's static ad fields stay null and this is never shown.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;

public abstract class InterstitialAd {
    public abstract void show(Activity activity);
}
