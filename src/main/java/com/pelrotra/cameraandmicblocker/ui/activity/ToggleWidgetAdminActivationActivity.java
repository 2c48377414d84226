/*
 * Asks the user to activate the app's device admin receiver and records the answer in the state
 * file. onResume starts the system activation screen for CameraDeviceAdminReceiver with an
 * explanation string. onActivityResult reads StateFile.txt, sets entries 0 and 1 to "1" if the
 * user accepted or "0" otherwise, writes the file back, and copies the array into
 * FileUtils.appState. On acceptance it also turns blocking on and refreshes the widget icon, and
 * the activity then finishes.
 */
package com.pelrotra.cameraandmicblocker.ui.activity;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.pelrotra.cameraandmicblocker.CameraDeviceAdminReceiver;
import com.pelrotra.cameraandmicblocker.R;
import com.pelrotra.cameraandmicblocker.services.ToggleWidgetService;
import com.pelrotra.cameraandmicblocker.utils.AppUtils;
import com.pelrotra.cameraandmicblocker.utils.FileUtils;

public class ToggleWidgetAdminActivationActivity extends Activity {
   DevicePolicyManager devicePolicyManager;
   ComponentName myDeviceAdmin;
   /**
    * onActivityResult matches this code to the activation result; any other code goes straight to
    * finish.
    */
   static final int ACTIVATION_REQUEST = 20; // The request code
   /**
    * Starts as an empty 16-slot array and is replaced by the array read from the file on each
    * activation result.
    */
   static String[] appState = new String[16];

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_toggle_widget_admin_activation);
   }

   @Override
   protected void onResume() {
      super.onResume();
      devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
      myDeviceAdmin = new ComponentName(this, CameraDeviceAdminReceiver.class);
      Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
      intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, myDeviceAdmin);
      intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.device_admin_message));
      startActivityForResult(intent, ACTIVATION_REQUEST);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      switch (requestCode) {
         case ACTIVATION_REQUEST:
            if (resultCode == Activity.RESULT_OK) {
               // The array is read fresh from the file so only entries 0 and 1 change. Entry 1 is
               // the flag SettingsActivity passes to blockDevice, where anything but "0" means on.
               appState = FileUtils.getInstance().getStateFromTxtFile(ToggleWidgetAdminActivationActivity.this, "StateFile.txt");
               appState[0] = "1";
               appState[1] = "1";
               FileUtils.getInstance().updateStateTxtFile(ToggleWidgetAdminActivationActivity.this, appState);
               // Keeping the in-memory copy equal to the file lets other code that reads
               // FileUtils.appState see the new flags.
               FileUtils.appState = appState;
               AppUtils.getInstance().blockDevice(ToggleWidgetAdminActivationActivity.this, true);
               ToggleWidgetService.updateWidgetIcon(ToggleWidgetAdminActivationActivity.this);
            } else {
               appState = FileUtils.getInstance().getStateFromTxtFile(ToggleWidgetAdminActivationActivity.this, "StateFile.txt");
               appState[0] = "0";
               appState[1] = "0";
               FileUtils.getInstance().updateStateTxtFile(ToggleWidgetAdminActivationActivity.this, appState);
               FileUtils.appState = appState;
            }
            break;
         default:
            break;
      }
      // Runs for every request code, so the activity closes once the activation screen returns.
      finish();
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // Inflate the menu; this adds items to the action bar if it is present.
      getMenuInflater().inflate(R.menu.toggle_widget_admin_activation, menu);
      return true;
   }
}
