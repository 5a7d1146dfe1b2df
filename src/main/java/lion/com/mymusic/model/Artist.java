package lion.com.mymusic.model;

/**
 * One artist of the media store, with the number of albums and songs it has.
 */
public class Artist {

    public long id;
    public String name;
    public int albumCount;
    public int songCount;

    public Artist(long id, String name, int albumCount, int songCount) {
        this.id = id;
        this.name = name;
        this.albumCount = albumCount;
        this.songCount = songCount;
    }
}
