/*
 * Binds PluginActivity's header title and attaches debounced click listeners to the block, unblock
 * and back views, which call onBlockClick, onUnBlockClick and onBackClick. Each clickable view is
 * kept in its own field so unbind can detach its listener. unbind clears target first and throws
 * IllegalStateException if called again.
 */
package com.pelrotra.cameraandmicblocker.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrotra.cameraandmicblocker.R;

public class PluginActivity_ViewBinding implements Unbinder {
    private PluginActivity target;

    private View view7f080049;

    private View view7f08004f;

    private View view7f080093;

    public PluginActivity_ViewBinding(PluginActivity target) {
        // The binding is built only from the branch of onCreate that sets the layout. On a window
        // without that layout the required lookups would fail.
        this(target, target.getWindow().getDecorView());
    }

    public PluginActivity_ViewBinding(final PluginActivity target, View source) {
        this.target = target;

        View view;
        target.tvHeaderTitle = Utils.findRequiredViewAsType(source, R.id.tv_header_title, "field 'tvHeaderTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_block_camera, "method 'onBlockClick'");
        view7f080049 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBlockClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_unblock_camera, "method 'onUnBlockClick'");
        view7f08004f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onUnBlockClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBackClick'");
        view7f080093 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // onBackClick takes no view, so p0 is dropped.
                target.onBackClick();
            }
        });
    }

    @Override
    public void unbind() {
        PluginActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvHeaderTitle = null;

        // Each listener is removed before its field is nulled, since a nulled field could no
        // longer reach the view.
        view7f080049.setOnClickListener(null);
        view7f080049 = null;
        view7f08004f.setOnClickListener(null);
        view7f08004f = null;
        view7f080093.setOnClickListener(null);
        view7f080093 = null;
    }
}
