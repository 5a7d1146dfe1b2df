package lion.com.mymusic.model;

/**
 * A playlist: a stored one (id 0 or more) or an automatic one (-1 favourites, -2 last added,
 * -3 recommended).
 */
public class Playlist {

    public long id;
    public String name;

    public Playlist(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
