/*
 * Receives the outcome of an ApiCall request.
 */
package com.pelrotra.cameraandmicblocker.retrofit;

public interface IApiCallback {

    /**
     * type is the tag the caller passed in, and res is the response body.
     */
    void onSuccess(Object type, Object res);

    void onFailure(Object error);

}
