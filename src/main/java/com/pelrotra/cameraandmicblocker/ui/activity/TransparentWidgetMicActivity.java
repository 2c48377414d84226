/*
 * Starts ToggleWidgetService with the microphone widget type in the intent and finishes within
 * onCreate, so the activity only hands the toggle to the service.
 */
package com.pelrotra.cameraandmicblocker.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelrotra.cameraandmicblocker.services.ToggleWidgetService;

public class TransparentWidgetMicActivity extends Activity {
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Log.d("TransparentWidget", "onCreate()");
      Intent intent = new Intent(this, ToggleWidgetService.class);
      // MIC_WIDGET tells ToggleWidgetService this is the microphone toggle.
      intent.putExtra(ToggleWidgetService.WIDGET_TYPE_CODE, ToggleWidgetService.MIC_WIDGET);
      startService(intent);
      Log.d("TransparentWidget", "after service started");

      // A started service keeps running after the activity that started it finishes.
      finish();
   }
}
