/*
 * Assigns the seven view fields of MainActivityTest from the view tree by id and checks each one's
 * type, except the scrim. A missing view or one of the wrong type makes binding fail. No click
 * listeners are set, so unbind only nulls the fields. unbind clears target first and throws
 * IllegalStateException on a second call.
 */
package com.pelrotra.cameraandmicblocker.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrotra.cameraandmicblocker.R;
import com.pelrotra.cameraandmicblocker.ui.views.SemiCircle;

public class MainActivityTest_ViewBinding implements Unbinder {
    private MainActivityTest target;

    public MainActivityTest_ViewBinding(MainActivityTest target) {
        this(target, target.getWindow().getDecorView());
    }

    public MainActivityTest_ViewBinding(MainActivityTest target, View source) {
        this.target = target;

        target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
        target.mDrawerMenu = Utils.findRequiredViewAsType(source, R.id.navigation_drawer_menu, "field 'mDrawerMenu'", ListView.class);
        target.mDrawerView = Utils.findRequiredViewAsType(source, R.id.navigation_drawer, "field 'mDrawerView'", FrameLayout.class);
        // The scrim is fetched as a plain View, since the activity only sets its layout params.
        target.mDrawerScrim = Utils.findRequiredView(source, R.id.navigation_drawer_scrim, "field 'mDrawerScrim'");
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvToolBarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'tvToolBarTitle'", TextView.class);
        target.semiCircle = Utils.findRequiredViewAsType(source, R.id.semi_circle_chart, "field 'semiCircle'", SemiCircle.class);
    }

    @Override
    public void unbind() {
        MainActivityTest target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Once target is nulled on the binding, these assignments drop the activity's references
        // to its views.
        target.mDrawerLayout = null;
        target.mDrawerMenu = null;
        target.mDrawerView = null;
        target.mDrawerScrim = null;
        target.toolbar = null;
        target.tvToolBarTitle = null;
        target.semiCircle = null;
    }
}
