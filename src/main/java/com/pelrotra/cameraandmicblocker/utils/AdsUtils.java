/*
 * Keeps one lazily created instance and one interstitial ad shared through static fields; the
 * first getInstance call creates both and starts a load.
 */
package com.pelrotra.cameraandmicblocker.utils;

import android.content.Context;

import com.pelrotra.cameraandmicblocker.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdsUtils {

    private static AdsUtils adsUtils = null;

    private static InterstitialAd mInterstitialAd;

    private AdsUtils() {
    }

    public static AdsUtils getInstance(Context context) {
        if (adsUtils == null) {
            adsUtils = new AdsUtils();
            // Runs only on the first getInstance call.
            initAdsLoading(context);
        }

        return adsUtils;
    }

    public static void initAdsLoading(Context context) {
        if (mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(context);
            mInterstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_full_screen));
        }
        // Requests a new ad on every call, even when the ad object already exists.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

    }

    /**
     * After this, getInterstitialAd returns null until initAdsLoading runs again.
     */
    public void resetAds() {
        mInterstitialAd = null;
    }

    public InterstitialAd getInterstitialAd() {
        return mInterstitialAd;
    }

    public void onSetListener(AdListener adListener) {
        mInterstitialAd.setAdListener(adListener);
    }
}
