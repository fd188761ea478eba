package hundred.five.tools.ads;

import android.app.Activity;

import audio.tools.pro.bassbooster.AppRater;

/**
 * Stand-in for the maker's ad library, an ad service that is not rebuilt here: it shows no splash
 * and no ads, with only the members the app calls.
 */
public class HfAds {
    public interface OnSplashClose {
        void onSplashClose();
    }

    private final OnSplashClose onSplashClose;

    public HfAds(Activity activity, OnSplashClose onSplashClose) {
        this.onSplashClose = onSplashClose;
    }

    /** No splash to show, so it is closed at once. */
    public void onCreate() {
        onSplashClose.onSplashClose();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void showAppOfTheDay() {
    }

    public void loadAppNext() {
    }

    /** Lets the rater prompt first; back may close the activity only when it did not. */
    public boolean onBackPressed(AppRater appRater) {
        return appRater.doRate();
    }
}
