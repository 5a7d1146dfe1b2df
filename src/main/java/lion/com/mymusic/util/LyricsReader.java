package lion.com.mymusic.util;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;

/**
 * Reads the lyrics stored in an audio file's tag.
 */
public class LyricsReader {

    /**
     * The lyrics of the file, or null when it has none or cannot be read.
     */
    public static String readLyrics(File file) {
        if (!file.isFile()) return null;
        try {
            Tag tag = AudioFileIO.read(file).getTag();
            if (tag == null) return null;
            String lyrics = tag.getFirst(FieldKey.LYRICS);
            return lyrics == null || lyrics.isEmpty() ? null : lyrics;
        } catch (Exception e) {
            return null;
        }
    }
}
