/*
 * Resets the audio route when a headset is plugged in or out, or a Bluetooth device connects or
 * disconnects, as the application registers it. It acts only while mic blocking runs with the
 * alternative implementation. The route follows the output found: Bluetooth A2DP turns on SCO and
 * turns off the speaker, a wired headset turns off both, and otherwise the speaker is turned on.
 */
package com.pelrotra.cameraandmicblocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.pelrotra.cameraandmicblocker.sharedpref.MySharedPreference;
import com.pelrotra.cameraandmicblocker.utils.MicBlockingService;
import com.pelrotra.cameraandmicblocker.utils.state.BlockingSettings;

public class HeadsetPlugInOutReceiver extends BroadcastReceiver {
  
    @Override  
    public void onReceive(Context context, Intent intent) {
  
      AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      // The settings are read from the app's shared preferences on each broadcast, so the current
      // implementation choice is used.
      BlockingSettings blockingSettings = BlockingSettings.getInstance(MySharedPreference.getInstance(context).getSharedPref());

      //check if microphone blocking is ongoing
      if(audioManager != null && MicBlockingService.isMicBlockingActive()
              && blockingSettings.getCurrentMicBlockingImplementation() == BlockingSettings.MIC_BLOCK_ALTERNATIVE_IMPLEMENTATION) {
        //reset audio settings if the headset/bluetooth device is disconnected/connected
        if (audioManager.isBluetoothA2dpOn()) {
          audioManager.startBluetoothSco();
          audioManager.setBluetoothScoOn(true);
          audioManager.setSpeakerphoneOn(false);
        } else if (audioManager.isWiredHeadsetOn()) {
          audioManager.stopBluetoothSco();
          audioManager.setBluetoothScoOn(false);
          audioManager.setSpeakerphoneOn(false);
        } else {
          audioManager.stopBluetoothSco();
          audioManager.setBluetoothScoOn(false);
          audioManager.setSpeakerphoneOn(true);
        }
      }
    }  
}
