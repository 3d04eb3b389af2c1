/*
 * The body of a Feedly feed search reply: the list of feeds found.
 */
package com.wellaren.feedly;

import java.util.List;

public class FeedlySearchResponse {
    private List<FeedlySearchResult> results;

    public List<FeedlySearchResult> getResults() {
        return results;
    }
}
