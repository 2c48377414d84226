package com.pelrotra.cameraandmicblocker.interfaces;

/**
 * Interface to notify user of response
 */
public interface IASCommon {

    /**
     * Delivers a result together with the request object that produced it.
     */
    void onResponse(Object response, Object objectRequest);

}
