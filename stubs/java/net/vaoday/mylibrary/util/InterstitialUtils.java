/*
 * Plain stand-in for the interstitial ads of the maker's library net.vaoday.mylibrary: the ad
 * service is not rebuilt, no ad shows, and the caller goes on at once as if the ad had closed.
 */
package net.vaoday.mylibrary.util;

import android.app.Activity;

public class InterstitialUtils {
    private static final InterstitialUtils sharedInstance = new InterstitialUtils();

    public static InterstitialUtils getSharedInstance() {
        return sharedInstance;
    }

    public void init(Activity activity) {
    }

    public void showInterstitialAd(AdCloseListener listener) {
        listener.onAdClosed();
    }

    public interface AdCloseListener {
        void onAdClosed();
    }
}
