package lion.com.mymusic.activitys;

import lion.com.mymusic.R;

/**
 * Now-playing screen 4: screen 3's audio wave in its own layout, in a band under the cover.
 */
public class MusicPlayingActivity4 extends MusicPlayingActivity3 {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mainplaying4;
    }

    @Override
    protected int getWaveColor() {
        return getResources().getColor(R.color.theme4);
    }
}
