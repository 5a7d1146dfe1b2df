package lion.com.mymusic.model;

import java.io.Serializable;

/**
 * One track of the media store. Serializable, so lists of songs can travel in intents and
 * fragment arguments.
 */
public class Song implements Serializable {

    public long id;
    public String title;
    public String artistName;
    public String albumName;
    public long artistId;
    public long albumId;
    public String filePath;
    /**
     * Length in milliseconds.
     */
    public long duration;

    /**
     * Ticked state in the multi-select lists.
     */
    private boolean selected;

    public Song(long id, String title, String artistName, String albumName, long artistId,
                long albumId, String filePath, long duration) {
        this.id = id;
        this.title = title;
        this.artistName = artistName;
        this.albumName = albumName;
        this.artistId = artistId;
        this.albumId = albumId;
        this.filePath = filePath;
        this.duration = duration;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
