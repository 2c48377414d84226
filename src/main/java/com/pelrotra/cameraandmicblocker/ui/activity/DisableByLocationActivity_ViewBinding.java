/*
 * Binds DisableByLocationActivity's views using ButterKnife. The constructor finds the header,
 * three edit fields, three row views and two buttons under the given root and stores them in the
 * activity's fields. Each edit field gets a focus listener that forwards the view and its focus
 * flag to onFocusChange. The back icon and the location button get debouncing click listeners that
 * call onBackClick and onSetCurrentLocation. Every view that receives a listener is also kept
 * privately so unbind can detach it. unbind may run only once.
 */
package com.pelrotra.cameraandmicblocker.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrotra.cameraandmicblocker.R;

public class DisableByLocationActivity_ViewBinding implements Unbinder {
  private DisableByLocationActivity target;

  /**
   * The five views holding listeners: three edit fields, the back icon and the set-location
   * button.
   */
  private View view7f08006d;

  private View view7f08006e;

  private View view7f080070;

  private View view7f080093;

  private View view7f08004d;

  public DisableByLocationActivity_ViewBinding(DisableByLocationActivity target) {
    // The decor view is the search root, so the ids are found anywhere in the window.
    this(target, target.getWindow().getDecorView());
  }

  public DisableByLocationActivity_ViewBinding(final DisableByLocationActivity target, View source) {
    this.target = target;

    View view;
    target.tvHeaderTitle = Utils.findRequiredViewAsType(source, R.id.tv_header_title, "field 'tvHeaderTitle'", TextView.class);
    // The view is fetched once as a plain View and then cast. The same object serves both as the
    // field and as the focus-listener target. castView throws if the view is not an EditText.
    view = Utils.findRequiredView(source, R.id.et_latitude, "field 'etLatitude' and method 'onFocusChange'");
    target.etLatitude = Utils.castView(view, R.id.et_latitude, "field 'etLatitude'", EditText.class);
    view7f08006d = view;
    // Focus listeners are not debounced, so every focus change reaches onFocusChange.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_longitude, "field 'etLongitude' and method 'onFocusChange'");
    target.etLongitude = Utils.castView(view, R.id.et_longitude, "field 'etLongitude'", EditText.class);
    view7f08006e = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_radius, "field 'etRadius' and method 'onFocusChange'");
    target.etRadius = Utils.castView(view, R.id.et_radius, "field 'etRadius'", EditText.class);
    view7f080070 = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });
    // The row views are stored as plain Views, so they need no cast. They only toggle their
    // selected state.
    target.vLatitude = Utils.findRequiredView(source, R.id.rl_latitude, "field 'vLatitude'");
    target.vLongitude = Utils.findRequiredView(source, R.id.rl_longitude, "field 'vLongitude'");
    target.vRadius = Utils.findRequiredView(source, R.id.rl_radius, "field 'vRadius'");
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBackClick'");
    view7f080093 = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks before calling the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_set_current_location, "method 'onSetCurrentLocation'");
    view7f08004d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetCurrentLocation();
      }
    });
  }

  @Override
  public void unbind() {
    DisableByLocationActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to the views.
    target.tvHeaderTitle = null;
    target.etLatitude = null;
    target.etLongitude = null;
    target.etRadius = null;
    target.vLatitude = null;
    target.vLongitude = null;
    target.vRadius = null;

    // Detaching each stored listener stops the views from calling into the activity after unbind.
    view7f08006d.setOnFocusChangeListener(null);
    view7f08006d = null;
    view7f08006e.setOnFocusChangeListener(null);
    view7f08006e = null;
    view7f080070.setOnFocusChangeListener(null);
    view7f080070 = null;
    view7f080093.setOnClickListener(null);
    view7f080093 = null;
    view7f08004d.setOnClickListener(null);
    view7f08004d = null;
  }
}
