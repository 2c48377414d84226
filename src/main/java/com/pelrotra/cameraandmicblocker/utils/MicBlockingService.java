/*
 * Mutes or unmutes the microphone through AudioManager, choosing the audio mode and routing by the
 * implementation number stored in BlockingSettings. A separate hard blocker held by
 * SimpleCameraDisableApp is switched alongside the mute: in strong mode it follows the request,
 * and otherwise it is released. When the audio service is unavailable the method changes nothing,
 * including the hard blocker.
 */
package com.pelrotra.cameraandmicblocker.utils;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.pelrotra.cameraandmicblocker.application.SimpleCameraDisableApp;
import com.pelrotra.cameraandmicblocker.sharedpref.MySharedPreference;
import com.pelrotra.cameraandmicblocker.utils.state.BlockingSettings;

public class MicBlockingService {

    public static void setMicrophoneDisabled(Context context, boolean disable) {
        BlockingSettings blockingSettings = BlockingSettings.getInstance(MySharedPreference.getInstance(context).getSharedPref());

        Log.w("blockDevice", "setMicrophoneDisabled() disable=" + disable);

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            if (disable) {
                // Implementation 0 only switches to MODE_IN_CALL, and implementation 1 also routes
                // the output; any other value changes neither mode nor routing, but the microphone
                // is still muted below.
                switch (blockingSettings.getCurrentMicBlockingImplementation()) {
                    case 0:
                        audioManager.setMode(AudioManager.MODE_IN_CALL);
                        break;
                    case 1:
                        if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        }
                        // Checked in order: Bluetooth A2DP first, then a wired headset, then the
                        // speaker, so a device with both Bluetooth and a headset active routes
                        // through Bluetooth SCO.
                        if (audioManager.isBluetoothA2dpOn()) {
                            // Adjust output for Bluetooth.
                            audioManager.startBluetoothSco();
                            audioManager.setBluetoothScoOn(true);
                            audioManager.setSpeakerphoneOn(false);
                        } else if (audioManager.isWiredHeadsetOn()) {
                            // Adjust output for headsets
                            audioManager.stopBluetoothSco();
                            audioManager.setBluetoothScoOn(false);
                            audioManager.setSpeakerphoneOn(false);
                        } else {
                            // Otherwise route audio through the speaker.
                            audioManager.stopBluetoothSco();
                            audioManager.setBluetoothScoOn(false);
                            audioManager.setSpeakerphoneOn(true);
                        }
                        disable = true;
                        break;
                }
            } else {
                // MODE_NORMAL is restored for every implementation; SCO and speaker routing are
                // turned off only when the setting equals MIC_BLOCK_ALTERNATIVE_IMPLEMENTATION.
                audioManager.setMode(AudioManager.MODE_NORMAL);
                if (blockingSettings.getCurrentMicBlockingImplementation() == BlockingSettings.MIC_BLOCK_ALTERNATIVE_IMPLEMENTATION) {
                    audioManager.stopBluetoothSco();
                    audioManager.setBluetoothScoOn(false);
                    audioManager.setSpeakerphoneOn(false);
                }
            }

            // The mute follows the request for every implementation and is applied after the mode
            // has been set.
            audioManager.setMicrophoneMute(disable);

            // In strong mode the hard blocker follows disable both ways; otherwise it is only ever
            // released, so switching to battery saver while blocked lets the microphone go.
            if (blockingSettings.isStrongMicBlockingMode()) {
                hardBlockMicro(disable);
            } else {
                hardBlockMicro(false);
            }

            Log.w("blockDevice", "setMicrophoneDisabled(), mode=" + audioManager.getMode() + ";muted=" + audioManager.isMicrophoneMute());
        }
    }

    private static void hardBlockMicro(boolean disable) {
        SimpleCameraDisableApp.getInstance().getHardMicroBlocker().disableMic(disable);
    }

    /**
     * Reports the hard blocker's state rather than AudioManager's mute flag, so after a call
     * outside strong mode it can be false while the microphone is muted.
     */
    public static boolean isMicBlockingActive() {
        return SimpleCameraDisableApp.getInstance().getHardMicroBlocker().isMicBlockingActive();
    }
}
