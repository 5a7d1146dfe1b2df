/*
 * Immutable pair of a media store genre id and its name, as GenreLoader builds it.
 */
package lion.com.mymusic.model;

/**
 * One genre of the media store.
 */
public class Genre {

    private final int id;
    private final String title;

    public Genre(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
