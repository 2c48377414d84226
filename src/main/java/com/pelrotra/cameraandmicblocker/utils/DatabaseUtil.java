/*
 * Keeps whitelisted apps in the "white_list_app" table through one shared instance that uses the
 * application's DataBaseHelper. getInstance must first be called with the SimpleCameraDisableApp
 * context; after that, every call returns the same object whatever context it passes. Insert,
 * update and delete catch every exception and only log it, while the two read methods let
 * exceptions reach the caller. Rows are matched by package_name, whose value is quoted with
 * DatabaseUtils.sqlEscapeString before it is joined into the SQL text.
 */
package com.pelrotra.cameraandmicblocker.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotra.cameraandmicblocker.application.SimpleCameraDisableApp;
import com.pelrotra.cameraandmicblocker.database.DataBaseHelper;
import com.pelrotra.cameraandmicblocker.model.WhiteListAppBean;

import java.util.ArrayList;
import java.util.List;

import org.chalup.microorm.MicroOrm;

public class DatabaseUtil {

    private static DatabaseUtil dbDatabaseUtil = null;
    /**
     * Static, so every caller shares the helper set by the single constructor run.
     */
    private static DataBaseHelper dataBaseHelper = null;


    private DatabaseUtil(Context context) {
        dataBaseHelper = ((SimpleCameraDisableApp) context).getDatabaseHelper();
    }

    public static DatabaseUtil getInstance(Context context) {
        // Until an application context is passed this returns null, and a later call with the
        // right context can still create the instance.
        if (dbDatabaseUtil == null) {
            if (context instanceof SimpleCameraDisableApp) {
                dbDatabaseUtil = new DatabaseUtil(context);

            }
        }
        return dbDatabaseUtil;
    }

    public DataBaseHelper getDataBaseHelper() {
        return dataBaseHelper;
    }


    public long addWhiteListApp(WhiteListAppBean whiteListAppBean) {
        // Stays -1 when the insert throws, so callers can tell a failure from a returned row id.
        long result = -1;
        try {
            ContentValues cValues = new ContentValues();
            cValues.put("app_name", whiteListAppBean.getName());
            cValues.put("package_name", whiteListAppBean.getPackageName());
            cValues.put("selection", whiteListAppBean.getIsSel());
            // The time column holds the current epoch milliseconds written as a decimal string.
            cValues.put("time", System.currentTimeMillis() + "");
            result = dataBaseHelper.insertQuery("white_list_app", cValues);
            Logger.e("Value Of Insert Result:-" + result);
            return result;
        } catch (Exception e) {
            Logger.e(e.getLocalizedMessage());
        }
        return result;
    }

    public List<WhiteListAppBean> getWhiteAppList() {
        List<WhiteListAppBean> mLst;
        mLst = new ArrayList<WhiteListAppBean>();
        String selectAll = "select * from white_list_app";
        Cursor cursor = dataBaseHelper.execRawSQL(selectAll);
        // With no rows the new empty list is returned without mapping; the cursor is closed in
        // both cases.
        if (cursor.getCount() > 0) {
            MicroOrm microOrm = new MicroOrm();
            mLst = microOrm.listFromCursor(cursor, WhiteListAppBean.class);
        }
        cursor.close();
        return mLst;
    }

    public int getWhiteListAppCount(String packageName) {
        // String.valueOf turns a null package into the text "null", so the query then matches only
        // rows stored with that literal value.
        String selectAll = "select * from white_list_app where package_name = "
                + DatabaseUtils.sqlEscapeString(String.valueOf(packageName));
        Cursor cursor = dataBaseHelper.execRawSQL(selectAll);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public void updateWhiteListApp(WhiteListAppBean whiteListAppBean) {

        try {
            ContentValues cValues = new ContentValues();
            cValues.put("selection", whiteListAppBean.getIsSel());
            // Changes only the selection column, on every row that has this package name.
            long result = dataBaseHelper.updateQuery("white_list_app", cValues,
                    "package_name = " + DatabaseUtils.sqlEscapeString(String.valueOf(whiteListAppBean.getPackageName())), null);
            Logger.e("Upate Row Id:-->" + result);

        } catch (Exception e) {
            Logger.e(e.getLocalizedMessage());
        }
    }

    public void deleteWhiteListApp(String packageName) {
        try {
            long result = dataBaseHelper.deleteQuery("white_list_app", "package_name = "
                    + DatabaseUtils.sqlEscapeString(String.valueOf(packageName)), null);
            Logger.e("Upate Row Id:-->" + result);

        } catch (Exception e) {
            Logger.e(e.getLocalizedMessage());
        }
    }
}
