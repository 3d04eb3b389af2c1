/*
 * Holds the parsed body of an iTunes search reply: the list of matches.
 */
package com.wellaren.itunes;

import java.util.List;

public class ITunesSearchResponse {
    private List<ITunesSearchResult> results;

    public List<ITunesSearchResult> getResults() {
        return results;
    }
}
