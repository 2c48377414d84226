/*
 * Holds the table and column names for the white-list table and builds the SQL that DataBaseHelper
 * runs to create it.
 */
package com.pelrotra.cameraandmicblocker.database.tables;

public class WhiteListAppTable extends BaseTable {
    public static final String TABLE_NAME = "white_list_app";
    public static final String COL_PACKAGE_NAME = "package_name";
    public static final String COL_APP_NAME = "app_name";
    public static final String COL_SEL = "selection";
    public static final String COL_TIME = "time";


    /**
     * Package name is the primary key, so each package has at most one row. App name and selection
     * are required, and time may be null. IF NOT EXISTS makes running it again harmless.
     */
    public static String createTable() {
        String createTable = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COL_PACKAGE_NAME + " TEXT PRIMARY KEY NOT NULL, "
                + COL_APP_NAME + " TEXT NOT NULL, "
                + COL_SEL + " INTEGER NOT NULL, "
                + COL_TIME + " TEXT)";

        return createTable;
    }


}
