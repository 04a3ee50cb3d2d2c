package com.com.newwallpapers.retroclient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit client for the app. The API's address is the system property api.url.
 */
public class RetrofitClient {
    /**
     * Built on first use. api.url must be set before that, because later changes are not seen.
     */
    private static ApiService apiService;

    public static ApiService getApiService() {
        if (apiService == null) {
            apiService = new Retrofit.Builder()
                    .baseUrl(System.getProperty("api.url", "http://localhost:8080/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }
}
