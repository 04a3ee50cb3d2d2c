/*
 * Stand-in for the content-screen base activity of the maker's library net.vaoday.mylibrary,
 * which no registry serves.
 */
package net.vaoday.mylibrary.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Base for content screens: the status bar height and the store page of an app.
 */
public abstract class AloAppContentActivity extends AloAppActivity {

    /**
     * The system's status_bar_height dimension in pixels, 0 where there is none.
     */
    protected int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Opens the store page of the package: the market: link, or the web page where no app takes it.
     */
    protected void rateApp(String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
