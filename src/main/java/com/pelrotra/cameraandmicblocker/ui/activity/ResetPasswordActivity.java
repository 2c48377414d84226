/*
 * Lets the user clear the saved password by typing the current one. onCreate inflates the layout
 * and tints the field. resetPasswordButton then compares the entry with FileUtils.passAndRate[0].
 * On a match it writes the "NoPasswordForMeToday" marker back to the password file, then either
 * closes or returns to SimpleCameraDisable, depending on the "source" extra.
 */
package com.pelrotra.cameraandmicblocker.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrotra.cameraandmicblocker.R;
import com.pelrotra.cameraandmicblocker.SimpleCameraDisable;
import com.pelrotra.cameraandmicblocker.utils.FileUtils;

public class ResetPasswordActivity extends Activity {

    EditText passwordET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reset_password);

        passwordET = findViewById(R.id.my_password);

        passwordET.getBackground().setColorFilter(Color.parseColor("#c33d50"), PorterDuff.Mode.SRC_ATOP);

    }


    public void resetPasswordButton(View view) {
        // The entry is compared exactly as typed, without trimming, so surrounding spaces must
        // match the stored value too.
        if (String.valueOf(passwordET.getText()).equals(FileUtils.passAndRate[0])) {
            FileUtils.passAndRate[0] = "NoPasswordForMeToday";
            FileUtils.getInstance().updatePasswordTxtFile(this, FileUtils.passAndRate);
            String starterApp = getIntent().getStringExtra("source");
            // A launch from the widget only closes this screen. Any other source, including a
            // missing extra, brings SimpleCameraDisable forward, and FLAG_ACTIVITY_CLEAR_TOP drops
            // activities above an existing instance.
            if (starterApp != null && starterApp.equals("widget")) {
                finish();
            } else {
                Intent serviceIntent = new Intent(this, SimpleCameraDisable.class);
                serviceIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(serviceIntent);
            }
        } else {
            Toast.makeText(this, R.string.msg_wrong_password, Toast.LENGTH_LONG).show();
            // Clearing the field after a wrong entry makes the next try start empty.
            passwordET.setText("");
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.reset_password, menu);
        return true;
    }

}
