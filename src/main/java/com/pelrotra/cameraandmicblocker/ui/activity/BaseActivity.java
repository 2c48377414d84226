package com.pelrotra.cameraandmicblocker.ui.activity;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrotra.cameraandmicblocker.utils.LocaleHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Parent of the app's screens: each one shows the chosen language and the Application's default
 * font.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(LocaleHelper.onAttach(newBase)));
    }
}
