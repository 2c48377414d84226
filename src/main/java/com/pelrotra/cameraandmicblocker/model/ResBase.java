/*
 * Empty class with no fields or methods.
 */
package com.pelrotra.cameraandmicblocker.model;

public class ResBase {
}
