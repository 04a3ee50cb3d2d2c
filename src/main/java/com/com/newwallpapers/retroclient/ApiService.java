/*
 * Retrofit declaration of the wallpaper API's three list endpoints, each returning one Photos page
 * chosen by limit and offset; for example, limit 30 with offset 30 asks for the second page of
 * thirty.
 */
package com.com.newwallpapers.retroclient;

import com.com.newwallpapers.model.Photos;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The wallpaper API. Width and height are the screen size that the adapted images are made for.
 */
public interface ApiService {

    /**
     * Only this endpoint takes a sort, passed by the caller as an order name.
     */
    @GET("images")
    Call<Photos> getImages(@Query("width") int width, @Query("height") int height, @Query("sort") String sort,
                           @Query("limit") int limit, @Query("offset") int offset);

    @GET("images/random")
    Call<Photos> getRandomImages(@Query("width") int width, @Query("height") int height,
                                 @Query("limit") int limit, @Query("offset") int offset);

    @GET("categories/images")
    Call<Photos> getImagesByCategories(@Query("width") int width, @Query("height") int height, @Query("category") int categoryId,
                                       @Query("limit") int limit, @Query("offset") int offset);
}
