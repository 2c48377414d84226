package com.pelrotra.cameraandmicblocker.utils;

/**
 * One sector of the SemiCircle chart; its value sets the sector's share of the half ring.
 */
public class ChartData {

    private float sectorValue;

    public float getSectorValue() {
        return sectorValue;
    }

    public void setSectorValue(float sectorValue) {
        this.sectorValue = sectorValue;
    }
}
