package com.wellaren.itunes;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The iTunes Search API (GET search?media=...&term=...), used by Explore to find podcasts.
 */
public interface ITunesService {
    /**
     * The relative path resolves against the client's base url. A null media or term is left out
     * of the query.
     */
    @GET("search")
    Call<ITunesSearchResponse> search(@Query("media") String media, @Query("term") String term);
}
