/*
 * Connects SettingsActivity to its inflated layout in Butter Knife's binder form. The constructor
 * looks up six views by id and stores them in the activity's fields, then puts click listeners on
 * five row views that forward to the activity's handler methods. unbind undoes all of this. The
 * one-argument constructor searches from the window's decor view, so it only works after
 * setContentView has inflated the layout.
 */
package com.pelrotra.cameraandmicblocker.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrotra.cameraandmicblocker.R;

public class SettingsActivity_ViewBinding implements Unbinder {
   /**
    * unbind clears this, and a null target marks the binding as already released.
    */
   private SettingsActivity target;

   /**
    * These are kept only so unbind can remove the listeners set here.
    */
   private View viewWidgetDelay;
   private View viewMicBlockingPower;
   private View viewMicBlockingImplementation;
   private View viewLocationNotification;
   private View viewBack;

   @UiThread
   public SettingsActivity_ViewBinding(SettingsActivity activity) {
      this(activity, activity.getWindow().getDecorView());
   }

   @UiThread
   public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
      this.target = target;
      // Each required lookup throws, naming the field, if the id is missing or the view has
      // another type. A layout change therefore fails at bind time rather than as a later null.
      target.tvHeaderTitle = Utils.findRequiredViewAsType(source, R.id.tv_header_title, "field 'tvHeaderTitle'", TextView.class);
      target.tvWWDelay =  Utils.findRequiredViewAsType(source, R.id.text_ww_delay, "field 'tvWWDelay'", TextView.class);
      target.tvNotificationStatus = Utils.findRequiredViewAsType(source, R.id.tv_notification_status, "field 'tvNotificationStatus'", TextView.class);
      target.switchBlockingDuringCalls = Utils.findRequiredViewAsType(source, R.id.switch_blocking_during_calls, "field 'switchBlockingDuringCalls'", SwitchCompat.class);
      target.tvBlockingMode = Utils.findRequiredViewAsType(source, R.id.tv_mic_blocking_mode, "field 'tvBlockingMode'", TextView.class);
      target.tvMicBlockingImplementationMode = Utils.findRequiredViewAsType(source, R.id.tv_mic_blocking_implementation_mode, "field 'tvMicBlockingImplementationMode'", TextView.class);

      viewWidgetDelay = Utils.findRequiredView(source, R.id.rl_widget_delay, "method 'onWidgetDelayClicked'");
      // DebouncingOnClickListener ignores further clicks until the current one has been handled,
      // so a quick double tap is less likely to open two dialogs.
      viewWidgetDelay.setOnClickListener(new DebouncingOnClickListener() {
         @Override public void doClick(View p0) {
            target.onWidgetDelayClicked();
         }
      });

      viewMicBlockingPower = Utils.findRequiredView(source, R.id.rl_mic_blocking_power, "method 'onMicBlockingPowerClick'");
      viewMicBlockingPower.setOnClickListener(new DebouncingOnClickListener() {
         @Override public void doClick(View p0) {
            target.onMicBlockingPowerClick();
         }
      });

      viewMicBlockingImplementation = Utils.findRequiredView(source, R.id.rl_mic_blocking_implementation, "method 'onMicBlockingImplementationClick'");
      viewMicBlockingImplementation.setOnClickListener(new DebouncingOnClickListener() {
         @Override public void doClick(View p0) {
            target.onMicBlockingImplementationClick();
         }
      });

      viewLocationNotification = Utils.findRequiredView(source, R.id.rl_location_notification, "method 'setNotification'");
      viewLocationNotification.setOnClickListener(new DebouncingOnClickListener() {
         @Override public void doClick(View p0) {
            target.setNotification();
         }
      });

      viewBack = Utils.findRequiredView(source, R.id.iv_back, "method 'onBackClick'");
      viewBack.setOnClickListener(new DebouncingOnClickListener() {
         @Override public void doClick(View p0) {
            target.onBackClick();
         }
      });

   }

   @Override public void unbind() {
      SettingsActivity target = this.target;
      // A second unbind throws instead of quietly doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      this.target = null;

      // Nulling the activity's fields and removing the listeners lets the views and the activity
      // be released separately after unbind.
      target.tvHeaderTitle = null;
      target.tvWWDelay = null;
      target.tvNotificationStatus = null;
      target.switchBlockingDuringCalls = null;
      target.tvBlockingMode = null;
      target.tvMicBlockingImplementationMode = null;

      viewWidgetDelay.setOnClickListener(null);
      viewWidgetDelay = null;
      viewMicBlockingPower.setOnClickListener(null);
      viewMicBlockingPower = null;
      viewMicBlockingImplementation.setOnClickListener(null);
      viewMicBlockingImplementation= null;
      viewLocationNotification.setOnClickListener(null);
      viewLocationNotification = null;
      viewBack.setOnClickListener(null);
      viewBack = null;
   }
}
