package lion.com.mymusic.ads;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad service's banner. The ad service is not part of this build: nothing is
 * loaded and the container stays empty.
 */
public class BannerAdLoader {

    public BannerAdLoader(Activity activity, FrameLayout container) {
    }
}
