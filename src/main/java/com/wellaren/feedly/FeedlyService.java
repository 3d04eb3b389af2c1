package com.wellaren.feedly;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Feedly's feed search (GET v3/search/feeds), used by Explore to find feeds by a word.
 */
public interface FeedlyService {
    /**
     * No leading slash, so Retrofit resolves the path relative to the base URL's path.
     */
    @GET("v3/search/feeds")
    Call<FeedlySearchResponse> search(@Query("query") String query, @Query("count") String count);
}
