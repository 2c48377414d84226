/*
 * Keeps one SQLiteOpenHelper per process for the app database at schema version 1. The first
 * getDataBaseHelper call creates the instance, and later calls return it whatever name they pass.
 * open() caches a writable database in a field that every query method uses, so it must be called
 * first. onCreate builds the white-list table, and onUpgrade does nothing.
 */
package com.pelrotra.cameraandmicblocker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelrotra.cameraandmicblocker.database.tables.WhiteListAppTable;
import com.pelrotra.cameraandmicblocker.utils.Logger;

public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Public and static. The first creation wins for the whole process.
     */
    public static DataBaseHelper mInstance = null;
    private SQLiteDatabase db;

    private static final String DB_NAME = "simple_camera_disable_db.db";

    private DataBaseHelper(Context context, String name) {
        // No cursor factory, and the schema version is fixed at 1, so onUpgrade is never reached
        // with a higher version from here.
        super(context, name, null, 1);
    }


    /**
     * The name matters only on the first call. A later call with "other.db" still returns the
     * existing helper.
     */
    public static DataBaseHelper getDataBaseHelper(Context context, String dbname) {
        if (mInstance == null) {
            mInstance = new DataBaseHelper(context, dbname);
        }
        return mInstance;
    }

    public static DataBaseHelper getDataBaseHelperInstance() {
        return mInstance;
    }

    @Override
    public void close() {
        super.close();
    }

    public void open() {
        // On the first open of a new file, getWritableDatabase calls onCreate before this
        // assignment finishes.
        db = mInstance.getWritableDatabase();
    }

    public boolean isOpen() {

        // The db field is null until open() has run.
        return db.isOpen();
    }

    public SQLiteDatabase getDatabaseObject() {

        return db;
    }

    /**
     * Falls back to DB_NAME when nothing has been created yet.
     */
    public static DataBaseHelper getDataBaseHelper(Context context) {
        if (mInstance == null)
            return getDataBaseHelper(context, DB_NAME);
        else
            return mInstance;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // create all the tables here
        Logger.e("OnCreate Called....");

        createTables(db);

    }

    public void createTables(SQLiteDatabase db) {
        execSQL(db, WhiteListAppTable.createTable());

    }

    /**
     * Takes the database as a parameter because onCreate runs inside open() before the field is
     * assigned. Any exception is logged and reported as false instead of being thrown.
     */
    public boolean execSQL(SQLiteDatabase db, String query) {
        try {
            Logger.e("Create Table:- >" + query);
            db.execSQL(query);
        } catch (Exception e) {
            Logger.e(e.getLocalizedMessage());
            return false;
        }
        return true;
    }

    /**
     * Same as the variant above but uses the cached field, so it needs open() first.
     */
    public boolean execSQL(String query) {
        try {
            Logger.e("Create Table:- >" + query);
            db.execSQL(query);
        } catch (Exception e) {
            Logger.e(e.getLocalizedMessage());
            return false;
        }
        return true;
    }

    /**
     * Takes no bind arguments, so any values must already be in the query text. The caller owns
     * the returned cursor and must close it.
     */
    public Cursor execRawSQL(String rawQuery) {
        return db.rawQuery(rawQuery, null);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }


    /**
     * Returns the new row id, or -1 when the insert fails. A constraint exception that reaches
     * this method is logged and also yields -1.
     */
    public long insertQuery(String tableName, ContentValues values) {


        try {
            return db.insert(tableName, null, values);
        } catch (SQLiteConstraintException exception) {
            Logger.e(exception.getLocalizedMessage());
        }

        return -1;
    }

    /**
     * Returns the number of rows changed, or -1 on a constraint exception. This keeps a failure
     * apart from a match of 0 rows.
     */
    public int updateQuery(String tableName, ContentValues values, String where, String whereArgs[]) {
        try {
            return db.update(tableName, values, where, whereArgs);
        } catch (SQLiteConstraintException exception) {
            exception.printStackTrace();
            Logger.e(exception.getLocalizedMessage());
        }
        return -1;
    }

    /**
     * Returns the number of rows deleted, or -1 when a constraint exception is caught.
     */
    public int deleteQuery(String tableName, String where, String whereArgs[]) {
        try {
            return db.delete(tableName, where, whereArgs);
        } catch (SQLiteConstraintException exception) {
            Logger.e(exception.getLocalizedMessage());
        }
        return -1;
    }
}
