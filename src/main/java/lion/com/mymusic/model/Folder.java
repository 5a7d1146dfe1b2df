package lion.com.mymusic.model;

/**
 * A directory that holds songs: its name as title and its full path as url.
 */
public class Folder {

    private final String title;
    private final String url;

    public Folder(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
