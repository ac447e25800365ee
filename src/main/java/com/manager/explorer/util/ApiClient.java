package com.manager.explorer.util;

import com.manager.explorer.pop.AppSettings2;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the web API services of the app's own server (Retrofit). The server is the one the
 * "api_base_url" setting names; with none set it is this device, where no server answers, so
 * calls fail and the callers keep their local state.
 */
public class ApiClient {
    private static Retrofit retrofit;
    private static String baseUrl;

    private static synchronized Retrofit retrofit() {
        String url = AppSettings2.getInstance().getString("api_base_url", "http://localhost/");
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        if (retrofit == null || !url.equals(baseUrl)) {
            baseUrl = url;
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static <T> T create(Class<T> service) {
        return retrofit().create(service);
    }
}
