/*
 * Stores a few app settings in one private SharedPreferences file behind a lazily created
 * singleton. getInstance must be called before any instance method. The first call's Context opens
 * the file, and the file and a single shared Editor are kept in static fields, so later calls
 * reuse them whatever context they pass. Each setter puts one value through the shared editor and
 * commits it synchronously. Each getter reads its key with a fixed default.
 */
package com.pelrotra.cameraandmicblocker.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPreference {

    /**
     * Option codes. getLastSelectedOptionNormal folds the stored index into this 0–2 range.
     */
    public static final int BLOCK_BY_DAY_OPTION = 0;
    public static final int BLOCK_MANUALLY_OPTION = 1;
    public static final int BLOCK_BY_LOC_OPTION = 2;

    private static MySharedPreference uniqInstance;

    private static SharedPreferences mPreferences;
    /**
     * One Editor serves every write. Each put is committed straight away, so no change is left
     * pending for the next setter to flush.
     */
    private static SharedPreferences.Editor editor;
    private static Context _context;
    // Shared preferences file name
    private static final String PREF_NAME = "cameraless";
    private static final int PRIVATE_MODE = Context.MODE_PRIVATE;

    private MySharedPreference() {
    }

    /**
     * Being synchronized keeps two threads from both seeing null and opening the file twice. Only
     * the first caller's context is stored.
     */
    public static synchronized MySharedPreference getInstance(Context context) {
        if (uniqInstance == null) {
            _context = context;
            mPreferences = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
            editor = mPreferences.edit();
            uniqInstance = new MySharedPreference();
        }
        return uniqInstance;
    }

    public SharedPreferences getSharedPref() {
        return mPreferences;
    }

    public void resetAll() {
        // Clearing and then committing removes every key in the file, so afterwards each getter
        // returns its default.
        editor.clear();
        editor.commit();
    }

    public void setLastSelectedOption(int index) {
        editor.putInt("select_option", index);
        editor.commit();
    }

    public int getLastSelectedOption() {
        // When nothing is stored this returns 1, which equals BLOCK_MANUALLY_OPTION.
        return mPreferences.getInt("select_option", 1);
    }

    public int getLastSelectedOptionNormal(){
        // The stored index is reduced modulo 3. For example, a stored 4 gives 4 % 3 = 1.
        return getLastSelectedOption() % 3;
    }

    public void setAppVersion(String status) {
        editor.putString("app_version", status);
        editor.commit();
    }

    public String getAppVersion() {
        // Returns "old" until a version string has been saved.
        return mPreferences.getString("app_version", "old");
    }

    public void setTimeOptions(boolean notification) {
        editor.putBoolean("time_option", notification);
        editor.commit();
    }

    public boolean getTimeOptions() {
        // Defaults to true when the key was never written.
        return mPreferences.getBoolean("time_option", true);
    }

    public void setOpenWhitelistApp(String packageName) {
        editor.putString("white_list_app_package", packageName);
        editor.commit();
    }

    public String getWhiteListApp() {
        // Returns an empty string when no package has been saved.
        return mPreferences.getString("white_list_app_package", "");
    }

    public void setOpenWhiteListAppCount(int count) {
        editor.putInt("white_list_open_count", count);
        editor.commit();
    }

    /**
     * Reads the count that setOpenWhiteListAppCount writes, or 0 if none is stored.
     */
    public int getOpenWhiteListApp() {
        return mPreferences.getInt("white_list_open_count", 0);
    }

    public void setAdsState(int count) {
        editor.putInt("ads_state", count);
        editor.commit();
    }

    public int getAdsState() {
        // Defaults to 0 when setAdsState has never run.
        return mPreferences.getInt("ads_state", 0);
    }

}
