/*
 * Wires ForgotPasswordActivity to its layout. The constructor looks up the email field and the
 * header title and stores them in the activity's fields. It also attaches debounced click
 * listeners to the send button and the back image, which call onRequestSend and onBackClick.
 * unbind undoes all of this, and because it clears target first, a second call throws
 * IllegalStateException.
 */
package com.pelrotra.cameraandmicblocker.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrotra.cameraandmicblocker.R;

public class ForgotPasswordActivity_ViewBinding implements Unbinder {
    private ForgotPasswordActivity target;

    private View view7f08004c;

    private View view7f080093;

    public ForgotPasswordActivity_ViewBinding(ForgotPasswordActivity target) {
        // This form searches the window's decor view, so the activity's content must be set before
        // the binding is built. Each findRequired lookup fails if its view is absent.
        this(target, target.getWindow().getDecorView());
    }

    public ForgotPasswordActivity_ViewBinding(final ForgotPasswordActivity target, View source) {
        this.target = target;

        View view;
        target.etEmailId = Utils.findRequiredViewAsType(source, R.id.et_email_id, "field 'etEmailId'", EditText.class);
        target.tvHeaderTitle = Utils.findRequiredViewAsType(source, R.id.tv_header_title, "field 'tvHeaderTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_send, "method 'onRequestSend'");
        // The send button is kept in a field so unbind can remove its listener later.
        view7f08004c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRequestSend(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBackClick'");
        view7f080093 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ForgotPasswordActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etEmailId = null;
        target.tvHeaderTitle = null;

        // Each listener is removed before its field is nulled, so the views stop holding anonymous
        // classes that reference the activity.
        view7f08004c.setOnClickListener(null);
        view7f08004c = null;
        view7f080093.setOnClickListener(null);
        view7f080093 = null;
    }
}
