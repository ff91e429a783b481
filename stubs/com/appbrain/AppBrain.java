package com.appbrain;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the AppBrain ad SDK (not served by any registry): the calls the free edition makes,
 * with no ads fetched or shown.
 */
public class AppBrain {
    private static final AppBrain ads = new AppBrain();

    public static void init(Context context) {
    }

    public static AppBrain getAds() {
        return ads;
    }

    public void showInterstitial(Activity activity) {
    }
}
