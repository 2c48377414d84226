/*
 * Hooks a debounced click listener on rl_view to HintUsageAccessActivity.onViewClick and keeps
 * that view so unbind can detach it. No activity fields are set, so unbind only clears the
 * listener and the stored view. A second call throws IllegalStateException, because the first call
 * nulls target.
 */
package com.pelrotra.cameraandmicblocker.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrotra.cameraandmicblocker.R;

public class HintUsageAccessActivity_ViewBinding implements Unbinder {
    private HintUsageAccessActivity target;

    private View view7f0800f1;

    public HintUsageAccessActivity_ViewBinding(HintUsageAccessActivity target) {
        // Views are looked up from the window's decor view, so setContentView must already have
        // run.
        this(target, target.getWindow().getDecorView());
    }

    public HintUsageAccessActivity_ViewBinding(final HintUsageAccessActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.rl_view, "method 'onViewClick'");
        view7f0800f1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        HintUsageAccessActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        view7f0800f1.setOnClickListener(null);
        view7f0800f1 = null;
    }
}
