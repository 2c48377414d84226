/*
 * Declares the HTTP endpoint that ApiCall uses through Retrofit.
 */
package com.pelrotra.cameraandmicblocker.retrofit;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface IRestInterfaces {

    /**
     * Each map entry becomes a query parameter on this GET request, and the raw response body is
     * returned as a String.
     */
    @GET("/androidpassword/password.cshtml")
    Call<String> setSendPassword(@QueryMap Map<String, String> queryMap);


}
