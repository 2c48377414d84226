/*
 * Connects SetLocationActivity's fields to views by id and routes clicks on the back view to
 * onBackPress; unbind undoes both. The one-argument constructor searches the window's decor view.
 */
package com.pelrotra.cameraandmicblocker.ui.activity;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrotra.cameraandmicblocker.R;

public class SetLocationActivity_ViewBinding implements Unbinder {
  private SetLocationActivity target;

  /**
   * Kept so unbind can remove the click listener from the back view.
   */
  private View view7f080093;

  public SetLocationActivity_ViewBinding(SetLocationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SetLocationActivity_ViewBinding(final SetLocationActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws with the quoted description when the view is absent or of another type.
    target.myProgressBar = Utils.findRequiredViewAsType(source, R.id.progressbar_horizontal, "field 'myProgressBar'", ProgressBar.class);
    target.tvHeaderTitle = Utils.findRequiredViewAsType(source, R.id.tv_header_title, "field 'tvHeaderTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBackPress'");
    view7f080093 = view;
    // DebouncingOnClickListener drops repeated clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPress();
      }
    });
  }

  @Override
  public void unbind() {
    SetLocationActivity target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myProgressBar = null;
    target.tvHeaderTitle = null;

    view7f080093.setOnClickListener(null);
    view7f080093 = null;
  }
}
