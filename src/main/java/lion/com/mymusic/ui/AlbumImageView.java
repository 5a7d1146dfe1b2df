package lion.com.mymusic.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The album art of a row or a header; Picasso and Glide load into it like any ImageView.
 */
public class AlbumImageView extends ImageView {

    public AlbumImageView(Context context) {
        super(context);
    }

    public AlbumImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
