/*
 * Plain stand-in for the banner ads of the maker's library net.vaoday.mylibrary: the ad service is
 * not rebuilt, and the banner container stays empty.
 */
package net.vaoday.mylibrary.util;

import android.app.Activity;

public class BannerAdsUtils {
    private static final BannerAdsUtils sharedInstance = new BannerAdsUtils();

    public static BannerAdsUtils getSharedInstance() {
        return sharedInstance;
    }

    public void showBannerAdsLayout(Activity activity, int containerId) {
    }
}
