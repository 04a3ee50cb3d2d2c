/*
 * Shared constants and helpers: an API client id, key names for JSON nodes such as photoset,
 * photo, server, farm, id, originalsecret and originalformat, several banner and full id strings,
 * and two methods that read the device's screen size.
 */
package com.melmedor.wallpapers.com.melmedor;

import android.content.res.Resources;

public class Utils {
    public static String API_CLIENT = "YOUR_API_CLIENT_ID";

    // JSON Node names
    public static String TAG_PHOTOSET = "photoset";
    public static String TAG_PAPULAR = "popular";
    public static String TAG_WALLPAPER = "wallpapers";
    public static String TAG_PHOTO = "photo";
    public static String TAG_SERVER = "server";
    public static String TAG_FARM = "farm";
    public static String TAG_ID = "id";
    public static String TAG_ORIGINALSECRET = "originalsecret";

    public static String TAG_ORIGINALFORMAT = "originalformat";

    public static String idBanner ="kfF7fOot1sQNNel2QsVZdXimdDofU/OmRJdZM87fZdrrGex67y8g3i6Q9mxIMKbq";
    public static String idBanner2 = "kfF7fOot1sQNNel2QsVZdRqIdl5+UYnmtmRucFn+A0ZV8ERyYL7g3CikoXb6nFnT";
    public static String idFull = "kfF7fOot1sQNNel2QsVZdTdin8G8Q010AYWHx6s0725fcgvRPBCy5pkpO5/ltWHI";
    public static String idFbBanner ="YOUR_FB_BANNER_PLACEMENT_ID";

    /**
     * Uses Resources.getSystem(), so no Context is needed; the result is the display width in
     * pixels.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Same source as getScreenWidth, returning the height in pixels.
     */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
