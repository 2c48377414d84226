/*
 * Keeps four blocking settings in memory: which of camera and mic are blocked, strong mic mode,
 * the mic blocking implementation, and blocking during calls. They are loaded from
 * SharedPreferences once, when the single instance is built. Each setter updates its field and
 * then writes it back with apply(). Getters read only the fields, so preference changes made
 * elsewhere after construction are not seen.
 */
package com.pelrotra.cameraandmicblocker.utils.state;

import android.content.SharedPreferences;

public class BlockingSettings {

    /**
     * Set by the first successful getInstance call and returned by every later one.
     */
    private static BlockingSettings instance;

    /**
     * Values of state, saved under STATE_PREFERENCES_KEY; ONLY_MIC_BLOCK_STATE is the default when
     * nothing is saved.
     */
    public static final int ONLY_MIC_BLOCK_STATE = 1;
    public static final int ONLY_CAMERA_BLOCK_STATE = 2;
    public static final int CAMERA_MIC_BLOCK_STATE = 3;
    /**
     * Values of currentMicBlockingImplementation; MIC_BLOCK_DEFAULT_IMPLEMENTATION is used when
     * nothing is saved.
     */
    public static final int MIC_BLOCK_DEFAULT_IMPLEMENTATION = 0;
    public static final int MIC_BLOCK_ALTERNATIVE_IMPLEMENTATION = 1;
    /**
     * Preference keys; renaming one makes previously saved values unreadable, and the defaults
     * apply again.
     */
    private static final String MODE_PREFERENCES_KEY = "mic_block_mode";
    private static final String CURRENT_MIC_BLOCKING_IMPLEMENTATION_PREFERENCES_KEY = "mic_block_implementation";
    private static final String STATE_PREFERENCES_KEY = "state_block_mic";
    private static final String BLOCK_DURING_CALL_PREFERENCES_KEY = "block_dur_call";
    //strong mic blocking mode
    private boolean strongMode;
    //which of camera and mic are blocked
    private int state;
    //if call happens if I need to block the mic
    private boolean blockDuringCall;
    //what implementation of mic blocking to use
    private int currentMicBlockingImplementation;

    private SharedPreferences preferences;

    /**
     * Rejects null preferences, then loads each field from its key with these defaults: state 1,
     * strong mode true, implementation 0, block during call true.
     */
    private BlockingSettings(SharedPreferences preferences){
        if(preferences == null){
            throw new IllegalArgumentException("preferences == null");
        }
        this.preferences = preferences;
        this.state = restoreState();
        this.strongMode = restoreMode();
        this.currentMicBlockingImplementation = restoreCurrentMicBlockingImplementation();
        this.blockDuringCall = restoreBlockDuringCall();
    }

    /**
     * The preferences argument is used only when no instance exists yet; later calls ignore it. A
     * first call with null throws IllegalArgumentException and leaves instance null.
     */
    public static BlockingSettings getInstance(SharedPreferences preferences){
        if(instance == null)
            instance = new BlockingSettings(preferences);
        return instance;
    }

    public int getState() {
        return state;
    }

    /**
     * Any int is accepted and persisted; values other than the three state constants match none of
     * them.
     */
    public void setState(int state) {
        this.state = state;
        saveState();
    }

    public void setStrongMicBlockingMode(boolean strongMicBlockingMode){
        this.strongMode = strongMicBlockingMode;
        saveStrongMode();
    }

    public boolean isStrongMicBlockingMode(){
        return strongMode;
    }

    public void selectMicBlockingImplementation(int micBlockingImplementation){
        this.currentMicBlockingImplementation = micBlockingImplementation;
        saveMicBlockingImplementation();
    }

    public int getCurrentMicBlockingImplementation() {
        return currentMicBlockingImplementation;
    }

    public void blockDuringCall(boolean blockDuringCall){
        this.blockDuringCall = blockDuringCall;
        saveBlockDuringCall();
    }

    public boolean isBlockDuringCall() {
        return blockDuringCall;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * no result is returned.
     */
    private void saveBlockDuringCall() {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(BLOCK_DURING_CALL_PREFERENCES_KEY, blockDuringCall).apply();
    }

    private boolean restoreBlockDuringCall() {
        return preferences.getBoolean(BLOCK_DURING_CALL_PREFERENCES_KEY, true);
    }

    private boolean restoreMode() {
        return preferences.getBoolean(MODE_PREFERENCES_KEY, true);
    }

    private void saveStrongMode() {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(MODE_PREFERENCES_KEY, strongMode).apply();
    }
    private int restoreCurrentMicBlockingImplementation() {
        return preferences.getInt(CURRENT_MIC_BLOCKING_IMPLEMENTATION_PREFERENCES_KEY, MIC_BLOCK_DEFAULT_IMPLEMENTATION);
    }

    private void saveMicBlockingImplementation() {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(CURRENT_MIC_BLOCKING_IMPLEMENTATION_PREFERENCES_KEY, currentMicBlockingImplementation).apply();
    }

    private int restoreState(){
        return preferences.getInt(STATE_PREFERENCES_KEY, ONLY_MIC_BLOCK_STATE);
    }

    private void saveState(){
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(STATE_PREFERENCES_KEY, state).apply();
    }


}
