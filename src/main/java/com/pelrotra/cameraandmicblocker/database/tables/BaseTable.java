/*
 * Holds the shared id column name for the table classes that extend it.
 */
package com.pelrotra.cameraandmicblocker.database.tables;

public class BaseTable {
    public static final String COLUMN_ID = "id";
}
