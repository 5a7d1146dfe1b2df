package lion.com.mymusic.activitys;

import android.os.Bundle;

import lion.com.mymusic.R;

/**
 * Now-playing screen 1: the cover, the controls and the lyrics panel of BasePlayingActivity.
 */
public class MusicPlayingActivity1 extends BasePlayingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_mainplaying1);
    }
}
