/*
 * Wires DisableByTimeActivity's fields and click handlers to views found under a source view,
 * which is the window's decor view by default. Required lookups fail at once, naming the quoted
 * field, when an id is missing or has the wrong type. Click listeners are debounced and forward to
 * the activity's methods. unbind clears the listeners and fields once; a second call throws
 * IllegalStateException.
 */
package com.pelrotra.cameraandmicblocker.ui.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrotra.cameraandmicblocker.R;

/**
 * ButterKnife binding for DisableByTimeActivity: the two time fields, the seven day boxes and the
 * back click.
 */
public class DisableByTimeActivity_ViewBinding implements Unbinder {
  private static final int[] DAY_IDS = {R.id.cb_sun, R.id.cb_mon, R.id.cb_tue, R.id.cb_wed,
      R.id.cb_thu, R.id.cb_fri, R.id.cb_sat};

  private DisableByTimeActivity target;

  /**
   * The clicked views are kept so unbind can remove their listeners after the target's fields are
   * cleared. The back view has no field on the target, so this is its only reference.
   */
  private View viewStartTime;

  private View viewEndTime;

  private View viewBack;

  public DisableByTimeActivity_ViewBinding(DisableByTimeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DisableByTimeActivity_ViewBinding(final DisableByTimeActivity target, View source) {
    this.target = target;

    View view;
    target.tvHeaderTitle = Utils.findRequiredViewAsType(source, R.id.tv_header_title, "field 'tvHeaderTitle'", TextView.class);
    // One view serves as both field and click source, so it is looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.tv_start_time, "field 'tvStartTime' and method 'onStartTimeClick'");
    target.tvStartTime = Utils.castView(view, R.id.tv_start_time, "field 'tvStartTime'", TextView.class);
    viewStartTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartTimeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_end_time, "field 'tvEndTime' and method 'onEndTimeClick'");
    target.tvEndTime = Utils.castView(view, R.id.tv_end_time, "field 'tvEndTime'", TextView.class);
    viewEndTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEndTimeClick();
      }
    });
    CheckBox[] days = new CheckBox[DAY_IDS.length];
    for (int i = 0; i < DAY_IDS.length; i++) {
      days[i] = Utils.findRequiredViewAsType(source, DAY_IDS[i], "field 'dayViews' and method 'onDayClick'", CheckBox.class);
      days[i].setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // The clicked box is passed through so onDayClick can find its day by position in
          // dayViews.
          target.onDayClick(p0);
        }
      });
    }
    // Each lookup above is required and throws instead of yielding null, so the list keeps all
    // seven boxes in order.
    target.dayViews = Utils.listFilteringNull(days);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBackClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    DisableByTimeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the work below, so a repeated unbind fails at the check above.
    this.target = null;

    // The day listeners are removed through the target's list before that list is set to null.
    for (CheckBox day : target.dayViews) {
      day.setOnClickListener(null);
    }
    target.tvHeaderTitle = null;
    target.tvStartTime = null;
    target.tvEndTime = null;
    target.dayViews = null;

    viewStartTime.setOnClickListener(null);
    viewStartTime = null;
    viewEndTime.setOnClickListener(null);
    viewEndTime = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
