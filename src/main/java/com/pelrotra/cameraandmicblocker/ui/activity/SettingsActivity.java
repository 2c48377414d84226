/*
 * Shows and edits the app's blocking settings: the widget delay, blocking during calls, the
 * microphone blocking mode and implementation, and the notification status. onCreate reads current
 * values from BlockingSettings, which is built on MySharedPreference's shared preferences, and
 * from the static arrays in FileUtils. Each row click opens a single-choice dialog whose handler
 * writes the new value and refreshes the matching label. The widget delay is kept in
 * FileUtils.passAndRate[2] as a minutes string and saved with updatePasswordTxtFile. Turning call
 * blocking off needs READ_PHONE_STATE, and onRequestPermissionsResult either completes that change
 * or reverts it.
 */
package com.pelrotra.cameraandmicblocker.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelrotra.cameraandmicblocker.R;
import com.pelrotra.cameraandmicblocker.sharedpref.MySharedPreference;
import com.pelrotra.cameraandmicblocker.utils.AppUtils;
import com.pelrotra.cameraandmicblocker.utils.FileUtils;
import com.pelrotra.cameraandmicblocker.utils.state.BlockingSettings;

public class SettingsActivity extends BaseActivity {

   @BindView(R.id.tv_header_title)
   TextView tvHeaderTitle;
   @BindView(R.id.text_ww_delay)
   TextView tvWWDelay;
   @BindView(R.id.tv_notification_status)
   TextView tvNotificationStatus;
   @BindView(R.id.switch_blocking_during_calls)
   SwitchCompat switchBlockingDuringCalls;
   @BindView(R.id.tv_mic_blocking_mode)
   TextView tvBlockingMode;
   @BindView(R.id.tv_mic_blocking_implementation_mode)
   TextView tvMicBlockingImplementationMode;

   /**
    * Set in onCreate before any listener or dialog can fire; the labels are always read back
    * through it after a write.
    */
   private BlockingSettings blockingSettings;
   /**
    * Lets onRequestPermissionsResult tell that a result belongs to the call-blocking switch's
    * permission request.
    */
   private static final int PHONE_STATE_PERMISSION_CODE = 42;
   /**
    * True while switch changes come from the user. onRequestPermissionsResult sets it false just
    * before reverting the switch, so the listener skips saving once and then sets it true again.
    */
   private boolean fromUserChecked = true;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_settings);
      // Binding must come after setContentView, because the views are looked up in the inflated
      // layout.
      ButterKnife.bind(this);

      MySharedPreference mySharedPreference = MySharedPreference.getInstance(this);
      blockingSettings = BlockingSettings.getInstance(mySharedPreference.getSharedPref());

      tvHeaderTitle.setText(R.string.configuration_menu);


      // passAndRate[2] holds the delay in minutes as a string; for example "5" shows "5 minutes".
      // Any value other than 0, 1, 5 or 15 leaves the label as the layout set it, and a
      // non-numeric string makes Integer.valueOf throw.
      switch (Integer.valueOf(FileUtils.passAndRate[2])) {
         case 0:
            tvWWDelay.setText(getString(R.string.widget_delay_info, "immediately"));
            break;
         case 1:
            tvWWDelay.setText(getString(R.string.widget_delay_info, "1 minute"));
            break;
         case 5:
            tvWWDelay.setText(getString(R.string.widget_delay_info, "5 minutes"));
            break;
         case 15:
            tvWWDelay.setText(getString(R.string.widget_delay_info, "15 minutes"));
            break;
      }

      switchBlockingDuringCalls.setChecked(blockingSettings.isBlockDuringCall());
      switchBlockingDuringCalls.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only user-driven changes are saved. A programmatic revert lands in the else branch,
            // which only sets the flag back to true.
            if (fromUserChecked) {
               if (!isChecked) {
                  // Turning blocking off without READ_PHONE_STATE saves nothing yet: the
                  // permission is requested and onRequestPermissionsResult decides. Turning it on
                  // is saved straight away.
                  if (ContextCompat.checkSelfPermission(SettingsActivity.this, Manifest.permission.READ_PHONE_STATE)
                          != PackageManager.PERMISSION_GRANTED) {
                     ActivityCompat.requestPermissions(
                             SettingsActivity.this, new String[] {Manifest.permission.READ_PHONE_STATE}, PHONE_STATE_PERMISSION_CODE);

                     return;
                  }
               }

               blockingSettings.blockDuringCall(isChecked);
            } else {
               fromUserChecked = true;
            }

         }
      });

      tvBlockingMode.setText(blockingSettings.isStrongMicBlockingMode() ? R.string.settings_strong :
              R.string.settings_battery_saver);

      // Any value other than the two known implementations leaves the label unchanged.
      switch (blockingSettings.getCurrentMicBlockingImplementation()) {
         case BlockingSettings.MIC_BLOCK_DEFAULT_IMPLEMENTATION:
            tvMicBlockingImplementationMode.setText(R.string.settings_default);
            break;
         case BlockingSettings.MIC_BLOCK_ALTERNATIVE_IMPLEMENTATION:
            tvMicBlockingImplementationMode.setText(R.string.settings_alternative);
            break;
      }

   }

   @Override
   public void onRequestPermissionsResult(int requestCode,
                                          @NonNull String permissions[],
                                          @NonNull int[] grantResults) {
      // If granted, the switch's current state is saved, which is the off position the user chose.
      // If denied or cancelled (empty grantResults), the switch is set back on with
      // fromUserChecked false, so the listener fires once without saving and the stored setting
      // stays on.
      if (requestCode == PHONE_STATE_PERMISSION_CODE) {
         if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            blockingSettings.blockDuringCall(switchBlockingDuringCalls.isChecked());
         } else {
            fromUserChecked = false;
            switchBlockingDuringCalls.setChecked(true);
         }
      }
   }

   @Override
   protected void onStart() {
      super.onStart();
      // Done in onStart so the label refreshes when the user returns from the system page opened
      // by setNotification.
      tvNotificationStatus.setText(NotificationManagerCompat.from(this).areNotificationsEnabled() ?
              R.string.active : R.string.deactivated);
   }

   @OnClick(R.id.rl_widget_delay)
   public void onWidgetDelayClicked() {
      // Converts the stored minutes to the dialog's row index: 0→0, 1→1, 5→2, 15→3. Any other
      // stored value keeps index 0.
      int selectedDelay = 0;
      switch (Integer.valueOf(FileUtils.passAndRate[2])) {
         case 0:
            tvWWDelay.setText(getString(R.string.widget_delay_info, "immediately"));
            selectedDelay = 0;
            break;
         case 1:
            tvWWDelay.setText(getString(R.string.widget_delay_info, "1 minute"));
            selectedDelay = 1;
            break;
         case 5:
            tvWWDelay.setText(getString(R.string.widget_delay_info, "5 minutes"));
            selectedDelay = 2;
            break;
         case 15:
            tvWWDelay.setText(getString(R.string.widget_delay_info, "15 minutes"));
            selectedDelay = 3;
            break;
      }


      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.widget_delay_title);
      // A tap dismisses the dialog and passes the row index to onItemSelected, which maps it back
      // to minutes; for example row 2 becomes "5".
      builder.setSingleChoiceItems(getResources().getStringArray(R.array.delay_array), selectedDelay, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            onItemSelected(which);
         }
      });

      builder.show();
   }

   @OnClick(R.id.rl_mic_blocking_power)
   public void onMicBlockingPowerClick() {

      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      // Row 0 is battery saver and row 1 is strong, the same order as the two strings below.
      int currentlyChecked = blockingSettings.isStrongMicBlockingMode() ? 1 : 0;
      builder.setSingleChoiceItems(
              new String[]{getString(R.string.settings_battery_saver), getString(R.string.settings_strong)},
              currentlyChecked, new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onBlockingModeSelected(which);
                    // After the mode is saved, blockDevice runs again with the on/off flag from
                    // FileUtils.appState[1]; any value other than "0" counts as on.
                    AppUtils.getInstance().blockDevice(SettingsActivity.this, !FileUtils.appState[1].equals("0"));

                 }
              });

      builder.show();
   }

   @OnClick(R.id.rl_mic_blocking_implementation)
   public void onMicBlockingImplementationClick() {

      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      // The stored implementation value is used directly as the checked row, and the tapped row is
      // stored back as the implementation. Row index and stored value are therefore the same
      // number.
      int currentlyChecked = blockingSettings.getCurrentMicBlockingImplementation();
      builder.setSingleChoiceItems(
              new String[]{getString(R.string.settings_default), getString(R.string.settings_alternative)},
              currentlyChecked, new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onMicBlockingModeImplementationSelected(which);
                 }
              });

      builder.show();
   }

   private void onBlockingModeSelected(int pos) {
      // Row 0 turns strong mode off and row 1 turns it on. The dialog offers only these two rows,
      // so any other pos throws.
      if (pos == 0) {
         BlockingSettings.getInstance(MySharedPreference.getInstance(this).getSharedPref()).setStrongMicBlockingMode(false);
      } else if (pos == 1){
         BlockingSettings.getInstance(MySharedPreference.getInstance(this).getSharedPref()).setStrongMicBlockingMode(true);
      } else {
         throw new IllegalArgumentException("Unknown position, pos != 0 && pos != 1");
      }

      // The label is read back from the settings after the write, not taken from pos.
      tvBlockingMode.setText(blockingSettings.isStrongMicBlockingMode() ? R.string.settings_strong :
              R.string.settings_battery_saver);
   }

   private void onMicBlockingModeImplementationSelected(int pos) {
      if (pos < 0 || pos > 1) {
         throw new IllegalArgumentException("Unknown position, pos != 0 && pos != 1");
      }

      BlockingSettings.getInstance(MySharedPreference.getInstance(this).getSharedPref()).selectMicBlockingImplementation(pos);

      switch (blockingSettings.getCurrentMicBlockingImplementation()) {
         case BlockingSettings.MIC_BLOCK_DEFAULT_IMPLEMENTATION:
            tvMicBlockingImplementationMode.setText(R.string.settings_default);
            break;
         case BlockingSettings.MIC_BLOCK_ALTERNATIVE_IMPLEMENTATION:
            tvMicBlockingImplementationMode.setText(R.string.settings_alternative);
            break;
      }

   }

   @OnClick(R.id.rl_location_notification)
   public void setNotification() {
      Intent intent = new Intent();
      // Opens the system details page for this package, where notifications can be switched;
      // onStart updates the status label when the user comes back.
      intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
      intent.setData(Uri.fromParts("package", getPackageName(), null));
      startActivity(intent);
   }

   @OnClick(R.id.iv_back)
   public void onBackClick() {
      finish();
   }

   @Override
   public void onPause() {
      super.onPause();

   }

   @Override
   public void onResume() {
      super.onResume();

   }

   @Override
   public void onDestroy() {
      super.onDestroy();
   }

   public void onNothingSelected(AdapterView<?> adapterView) {
   }

   /**
    * Maps a delay dialog row to minutes (0→"0", 1→"1", 2→"5", 3→"15") and updates the shared
    * FileUtils.passAndRate array and the label. It then writes the whole array to the file; an
    * unknown row changes nothing but the file is still rewritten.
    */
   public void onItemSelected(int pos) {
      switch (pos) {
         case 0:
            FileUtils.passAndRate[2] = "0";
            tvWWDelay.setText(getString(R.string.widget_delay_info,"immediately"));
            break;
         case 1:
            FileUtils.passAndRate[2] = "1";
            tvWWDelay.setText(getString(R.string.widget_delay_info, "1 minute"));
            break;
         case 2:
            FileUtils.passAndRate[2] = "5";
            tvWWDelay.setText(getString(R.string.widget_delay_info, "5 minutes"));
            break;
         case 3:
            FileUtils.passAndRate[2] = "15";
            tvWWDelay.setText(getString(R.string.widget_delay_info, "15 minutes"));
            break;
      }
      FileUtils.getInstance().updatePasswordTxtFile(this, FileUtils.passAndRate);
   }
}
