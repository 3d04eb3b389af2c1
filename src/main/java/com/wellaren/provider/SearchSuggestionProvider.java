/*
 * Keeps the user's recent search queries as a recent-suggestions provider; the constructor
 * registers AUTHORITY in query-only mode, so each saved entry holds just the query text.
 */
package com.wellaren.provider;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Recent search queries, at authority "<package>.suggestion.provider" (SettingsFragment clears them).
 */
public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {
    public static final String AUTHORITY = "com.las.ratitas.fans.suggestion.provider";
    public static final int MODE = DATABASE_MODE_QUERIES;

    public SearchSuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
