package lion.com.mymusic.provider;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Recent search queries, offered as suggestions in the search box.
 */
public class MySuggestionProvider extends SearchRecentSuggestionsProvider {

    public static final String AUTHORITY = "lion.com.mymusic.provider.MySuggestionProvider";
    public static final int MODE = DATABASE_MODE_QUERIES;

    public MySuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
