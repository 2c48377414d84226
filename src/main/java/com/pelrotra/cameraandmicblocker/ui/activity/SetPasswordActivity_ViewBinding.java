/*
 * Connects SetPasswordActivity's fields to views by id and wires two click handlers: the
 * send-password text calls onForgotPassword and the back view calls onBackClick. unbind clears
 * every field and detaches both listeners, and it may be called only once.
 */
package com.pelrotra.cameraandmicblocker.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrotra.cameraandmicblocker.R;

public class SetPasswordActivity_ViewBinding implements Unbinder {
  private SetPasswordActivity target;

  /**
   * Holds the send-password view so unbind can detach its listener.
   */
  private View view7f080167;

  /**
   * Holds the back view for the same reason.
   */
  private View view7f080093;

  public SetPasswordActivity_ViewBinding(SetPasswordActivity target) {
    // Uses the window's decor view as the search root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public SetPasswordActivity_ViewBinding(final SetPasswordActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws with the quoted description when the id is absent or the view
    // has another type, and the first failure stops binding.
    target.llSetPassword = Utils.findRequiredViewAsType(source, R.id.ll_set_password, "field 'llSetPassword'", LinearLayout.class);
    target.llUnlockPasswords = Utils.findRequiredViewAsType(source, R.id.ll_unlock_password, "field 'llUnlockPasswords'", LinearLayout.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    target.etRetypePassword = Utils.findRequiredViewAsType(source, R.id.et_retype_password, "field 'etRetypePassword'", EditText.class);
    target.etRecoveryEMail = Utils.findRequiredViewAsType(source, R.id.et_recovery_mail, "field 'etRecoveryEMail'", EditText.class);
    target.etUnlockPassword = Utils.findRequiredViewAsType(source, R.id.et_unlock_password, "field 'etUnlockPassword'", EditText.class);
    target.tvHeaderTitle = Utils.findRequiredViewAsType(source, R.id.tv_header_title, "field 'tvHeaderTitle'", TextView.class);
    // One lookup serves both the tvSendPassword field and its click handler; castView then checks
    // that the view is a TextView.
    view = Utils.findRequiredView(source, R.id.tv_send_password, "field 'tvSendPassword' and method 'onForgotPassword'");
    target.tvSendPassword = Utils.castView(view, R.id.tv_send_password, "field 'tvSendPassword'", TextView.class);
    view7f080167 = view;
    // Debouncing drops rapid repeat clicks, so a double tap launches ForgotPasswordActivity once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgotPassword(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBackClick'");
    view7f080093 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    SetPasswordActivity target = this.target;
    // Calling unbind twice throws, since the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llSetPassword = null;
    target.llUnlockPasswords = null;
    target.etPassword = null;
    target.etRetypePassword = null;
    target.etRecoveryEMail = null;
    target.etUnlockPassword = null;
    target.tvHeaderTitle = null;
    target.tvSendPassword = null;

    // Removing the listeners lets the views drop their references to the activity.
    view7f080167.setOnClickListener(null);
    view7f080167 = null;
    view7f080093.setOnClickListener(null);
    view7f080093 = null;
  }
}
