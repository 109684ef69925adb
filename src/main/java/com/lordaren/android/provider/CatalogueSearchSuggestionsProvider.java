/*
 * Keeps recent catalogue search queries for the platform's recent-suggestions search, registered
 * under a fixed authority string.
 */
package com.lordaren.android.provider;

import android.content.SearchRecentSuggestionsProvider;

public class CatalogueSearchSuggestionsProvider extends SearchRecentSuggestionsProvider
{

    public final static String AUTHORITY = "com.lordaren.android.provider.CatalogueSearchSuggestionsProvider";
    /**
     * Query mode plus two-line mode, so each saved suggestion can carry a second line of text.
     */
    public final static int MODE = DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES;

    public CatalogueSearchSuggestionsProvider()
    {
        setupSuggestions(AUTHORITY, MODE);
    }

}
