package lion.com.mymusic.model;

/**
 * One album of the media store.
 */
public class Album {

    public long id;
    public String title;
    public String artistName;

    public Album(long id, String title, String artistName) {
        this.id = id;
        this.title = title;
        this.artistName = artistName;
    }
}
