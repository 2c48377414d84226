/*
 * Reports a password to a web endpoint and hands the result back through a callback. getInstance
 * builds one shared instance together with the Retrofit service, so it must run before
 * setSendPassword is used.
 */
package com.pelrotra.cameraandmicblocker.retrofit;

import com.pelrotra.cameraandmicblocker.utils.Logger;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiCall<Req,Res> {
    private static ApiCall apiCall;
    private static IRestInterfaces service;

    private ApiCall() {

    }

    public static ApiCall getInstance()
    {
        // The service is created in the same step as the instance, so both are set on the first
        // call and reused after that.
        if(apiCall == null)
        {
            apiCall=new ApiCall();
            service=RestClient.getClient();
        }
        return apiCall;
    }

    public void setSendPassword(Map<String, String> queryMap, final String type, final IApiCallback iApiCallback) {

        // The call is queued to run asynchronously. Exactly one of the two callbacks below fires
        // later, and it does not run on this thread.
        service.setSendPassword(queryMap).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                Logger.d("MainActivity", "Status Code = " + response.code());
                // Retrofit calls onResponse for any HTTP status, and the body is null when the
                // response is unsuccessful. type is passed back unchanged so the caller can tell
                // its calls apart.
                iApiCallback.onSuccess(type,response.body());
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // This runs on network or conversion failure, and the message passed along may be
                // null.
                iApiCallback.onFailure(t.getMessage());

            }
        });
    }
}
