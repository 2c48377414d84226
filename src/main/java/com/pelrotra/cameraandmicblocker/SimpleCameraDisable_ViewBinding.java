/*
 * Connects views from the SimpleCameraDisable layout to that activity's fields and wires seven
 * views' clicks to its handler methods, in ButterKnife's binding style. The constructor looks up
 * each id under the given root, failing if any is missing, and assigns the typed view to the
 * target field. For each click-bound view it also keeps a private reference and sets a debouncing
 * listener that forwards the click to the target. unbind may run only once: it nulls every target
 * field, then detaches the listeners through the saved references.
 */
package com.pelrotra.cameraandmicblocker;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrotra.cameraandmicblocker.ui.views.SemiCircle;

public class SimpleCameraDisable_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind uses null to detect a repeated call.
     */
    private SimpleCameraDisable target;

    /**
     * These seven references exist so unbind can remove the listeners. Four of the views (later,
     * no, now, symbol) have no target field, so these are the only references to them.
     */
    private View rlCircleBgView;
    private View ivUninstallView;
    private View tvUninstallTextView;
    private View textViewLaterView;
    private View textViewNoView;
    private View textViewNowView;
    private View textViewSymbolView;

    public SimpleCameraDisable_ViewBinding(SimpleCameraDisable target) {
        // The window's decor view is the root of the whole view hierarchy, so every id in the
        // activity's layout can be found from it.
        this(target, target.getWindow().getDecorView());
    }

    public SimpleCameraDisable_ViewBinding(SimpleCameraDisable target, View source) {
        this.target = target;

        // Reused for each view that needs a click listener, with or without a target field.
        View view;
        // findRequiredViewAsType throws an IllegalStateException naming the quoted description if
        // the id is absent or the view has the wrong class. A layout change that drops or retypes
        // any of these views therefore fails at bind time, not later.
        target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
        target.mDrawerMenu = Utils.findRequiredViewAsType(source, R.id.navigation_drawer_menu, "field 'mDrawerMenu'", ListView.class);
        target.mDrawerView = Utils.findRequiredViewAsType(source, R.id.navigation_drawer, "field 'mDrawerView'", FrameLayout.class);
        target.mDrawerScrim = Utils.findRequiredView(source, R.id.navigation_drawer_scrim, "field 'mDrawerScrim'");
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvToolBarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'tvToolBarTitle'", TextView.class);
        target.semiCircle = Utils.findRequiredViewAsType(source, R.id.semi_circle_chart, "field 'semiCircle'", SemiCircle.class);
        target.ivCameraDisable = Utils.findRequiredViewAsType(source, R.id.iv_camera_block, "field 'ivCameraDisable'", ImageView.class);
        target.ivCircleState = Utils.findRequiredViewAsType(source, R.id.iv_circle_state, "field 'ivCircleState'", ImageView.class);
        target.rlArrow = Utils.findRequiredViewAsType(source, R.id.rl_arrow, "field 'rlArrow'", RelativeLayout.class);
        target.tvCameraStatus = Utils.findRequiredViewAsType(source, R.id.tv_camera_status, "field 'tvCameraStatus'", TextView.class);
        target.tvCircleStatus = Utils.findRequiredViewAsType(source, R.id.tv_circle_status, "field 'tvCircleStatus'", TextView.class);
        // Looked up untyped first because the same view is also needed as a plain View for the
        // listener and for unbind; castView then checks the type for the field.
        view = Utils.findRequiredView(source, R.id.rl_circle_bg, "field 'rlCircleBg' and method 'onCircleClicked'");
        target.rlCircleBg = Utils.castView(view, R.id.rl_circle_bg, "field 'rlCircleBg'", RelativeLayout.class);
        rlCircleBgView = view;
        // ButterKnife's debouncing listeners share one enabled flag that is turned back on by a
        // post to the main thread. A second click on any of them before that runs is dropped, so a
        // double tap calls onCircleClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The listener captures the constructor's target parameter, not the field, so it
                // keeps the activity reachable until unbind clears the listener.
                target.onCircleClicked();
            }
        });
        target.icArrow = Utils.findRequiredViewAsType(source, R.id.ic_arrow, "field 'icArrow'", ImageView.class);
        target.icCircleIcon = Utils.findRequiredViewAsType(source, R.id.ic_icon, "field 'icCircleIcon'", ImageView.class);
        target.ivCircleProImage = Utils.findRequiredViewAsType(source, R.id.iv_bbl_pro, "field 'ivCircleProImage'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.iv_uninstall, "field 'ivUninstall' and method 'onUninstall'");
        target.ivUninstall = Utils.castView(view, R.id.iv_uninstall, "field 'ivUninstall'", ImageView.class);
        ivUninstallView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onUninstall();
            }
        });
        target.rlIconTextCircle = Utils.findRequiredViewAsType(source, R.id.rl_icon_text_circle, "field 'rlIconTextCircle'", RelativeLayout.class);
        // The uninstall icon and its label both call onUninstall, so either one starts the same
        // action.
        view = Utils.findRequiredView(source, R.id.tv_uninstall_text, "field 'tvUninstallText' and method 'onUninstall'");
        target.tvUninstallText = Utils.castView(view, R.id.tv_uninstall_text, "field 'tvUninstallText'", TextView.class);
        tvUninstallTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onUninstall();
            }
        });
        // Bound with findRequiredView, so no type check is made on this view.
        target.dialogRate = Utils.findRequiredView(source, R.id.dialog_rate, "field 'dialogRate'");
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'seekBar'", SeekBar.class);
        target.tvMicBlockingState = Utils.findRequiredViewAsType(source, R.id.tv_mic, "field 'tvMicBlockingState'", TextView.class);
        target.tvCamAndMicBlockingState = Utils.findRequiredViewAsType(source, R.id.tv_cam_and_mic, "field 'tvCamAndMicBlockingState'", TextView.class);
        target.tvCamBlockingState = Utils.findRequiredViewAsType(source, R.id.tv_cam, "field 'tvCamBlockingState'", TextView.class);
        target.ivBlockByTime = Utils.findRequiredViewAsType(source, R.id.iv_bbt, "field 'ivBlockByTime'", ImageView.class);
        target.tvBlockByTime = Utils.findRequiredViewAsType(source, R.id.tv_block_by_time, "field 'tvBlockByTime'", TextView.class);
        target.ivBlockManually = Utils.findRequiredViewAsType(source, R.id.iv_bm, "field 'ivBlockManually'", ImageView.class);
        target.tvBlockManually = Utils.findRequiredViewAsType(source, R.id.tv_bm, "field 'tvBlockManually'", TextView.class);
        target.ivBlockByLocation = Utils.findRequiredViewAsType(source, R.id.iv_bbl, "field 'ivBlockByLocation'", ImageView.class);
        target.tvBlockByLocation = Utils.findRequiredViewAsType(source, R.id.tv_bbl, "field 'tvBlockByLocation'", TextView.class);
        target.tvBlockingDevice = Utils.findRequiredViewAsType(source, R.id.tv_camera_is, "field 'tvBlockingDevice'", TextView.class);
        // Bound only for its click method; no target field receives this view.
        view = Utils.findRequiredView(source, R.id.text_view_later, "method 'onDialogLaterClick'");
        textViewLaterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDialogLaterClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.text_view_no, "method 'onDialogNoClick'");
        textViewNoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDialogNoClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.text_view_now, "method 'onDialogRateNowClick'");
        textViewNowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDialogRateNowClick();
            }
        });
        // The symbol view triggers the same handler as the "now" view.
        view = Utils.findRequiredView(source, R.id.text_view_symbol, "method 'onDialogRateNowClick'");
        textViewSymbolView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDialogRateNowClick();
            }
        });
    }

    @Override
    public void unbind() {
        // The field is copied and cleared before anything else, so a second unbind hits the null
        // check and throws instead of running again.
        SimpleCameraDisable target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, reading any of these fields on the activity gives null until a new binding
        // is made.
        target.mDrawerLayout = null;
        target.mDrawerMenu = null;
        target.mDrawerView = null;
        target.mDrawerScrim = null;
        target.toolbar = null;
        target.tvToolBarTitle = null;
        target.semiCircle = null;
        target.ivCameraDisable = null;
        target.ivCircleState = null;
        target.rlArrow = null;
        target.tvCameraStatus = null;
        target.tvCircleStatus = null;
        target.rlCircleBg = null;
        target.icArrow = null;
        target.icCircleIcon = null;
        target.ivCircleProImage = null;
        target.ivUninstall = null;
        target.rlIconTextCircle = null;
        target.tvUninstallText = null;
        target.dialogRate = null;
        target.seekBar = null;
        target.tvMicBlockingState = null;
        target.tvCamAndMicBlockingState = null;
        target.tvCamBlockingState = null;
        target.ivBlockByTime = null;
        target.tvBlockByTime = null;
        target.ivBlockManually = null;
        target.tvBlockManually = null;
        target.ivBlockByLocation = null;
        target.tvBlockByLocation = null;
        target.tvBlockingDevice = null;

        // Removing the listeners breaks each view's link back to the activity through the captured
        // target parameter.
        rlCircleBgView.setOnClickListener(null);
        rlCircleBgView = null;
        ivUninstallView.setOnClickListener(null);
        ivUninstallView = null;
        tvUninstallTextView.setOnClickListener(null);
        tvUninstallTextView = null;
        textViewLaterView.setOnClickListener(null);
        textViewLaterView = null;
        textViewNoView.setOnClickListener(null);
        textViewNoView = null;
        textViewNowView.setOnClickListener(null);
        textViewNowView = null;
        textViewSymbolView.setOnClickListener(null);
        textViewSymbolView = null;
    }
}
