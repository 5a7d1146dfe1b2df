package lion.com.mymusic.ads;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the ad service's full-screen ads. The ad service is not part of this build: load
 * fetches nothing, so getInterstitial stays null and no ad is ever shown.
 */
public class ActivityHelper {

    public ActivityHelper(Context context) {
    }

    public void load() {
    }

    /**
     * The loaded ad, or null while none is loaded (always, here).
     */
    public Interstitial getInterstitial() {
        return null;
    }

    public static class Interstitial {

        public void show(Activity activity) {
        }
    }
}
