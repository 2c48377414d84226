package com.pelrotra.cameraandmicblocker.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.pelrotra.cameraandmicblocker.R;
import com.pelrotra.cameraandmicblocker.application.SimpleCameraDisableApp;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the password server's client. The server's address is the password_server_url setting.
 */
public class RestClient {

    public static IRestInterfaces getClient() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SimpleCameraDisableApp.getInstance().getString(R.string.password_server_url))
                .addConverterFactory(ScalarsConverterFactory.create())
                // Replies are handed to the screens on the main thread.
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        new Handler(Looper.getMainLooper()).post(command);
                    }
                })
                .build();
        return retrofit.create(IRestInterfaces.class);
    }
}
