/*
 * Fills LanguageActivity's title, spinner and change-language fields from the view tree and sends
 * debounced taps on the back image to onBackPress. The spinner's item listener is attached by the
 * activity itself, not here. unbind nulls the three fields and detaches the back listener, and a
 * repeat call throws IllegalStateException.
 */
package com.pelrotra.cameraandmicblocker.ui.activity;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrotra.cameraandmicblocker.R;

public class LanguageActivity_ViewBinding implements Unbinder {
    private LanguageActivity target;

    private View view7f080093;

    public LanguageActivity_ViewBinding(LanguageActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public LanguageActivity_ViewBinding(final LanguageActivity target, View source) {
        this.target = target;

        View view;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_header_title, "field 'tvTitle'", TextView.class);
        target.spLanguage = Utils.findRequiredViewAsType(source, R.id.sp_language, "field 'spLanguage'", Spinner.class);
        target.tvChangeLanguage = Utils.findRequiredViewAsType(source, R.id.tv_change_language, "field 'tvChangeLanguage'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBackPress'");
        view7f080093 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // onBackPress takes no view, so the clicked view p0 is not passed on.
                target.onBackPress();
            }
        });
    }

    @Override
    public void unbind() {
        LanguageActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the activity's view fields are null, so updateViews must not run after
        // unbinding.
        target.tvTitle = null;
        target.spLanguage = null;
        target.tvChangeLanguage = null;

        view7f080093.setOnClickListener(null);
        view7f080093 = null;
    }
}
