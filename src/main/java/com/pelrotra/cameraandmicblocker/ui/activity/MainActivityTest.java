/*
 * Test screen with a toolbar, a left navigation drawer and a semicircle chart of three sectors.
 * onCreate binds the views and makes the toolbar the action bar. It then sizes the drawer to a
 * share of the screen width once the toolbar is laid out, and sizes the scrim strip to the top
 * window inset. LeftMenuAdapter fills the drawer list and receives this activity as its IASCommon
 * callback. Chart touches are hit-tested against the chart's regionList.
 */
package com.pelrotra.cameraandmicblocker.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelrotra.cameraandmicblocker.R;
import com.pelrotra.cameraandmicblocker.adapter.LeftMenuAdapter;
import com.pelrotra.cameraandmicblocker.interfaces.IASCommon;
import com.pelrotra.cameraandmicblocker.ui.views.SemiCircle;
import com.pelrotra.cameraandmicblocker.utils.ChartData;
import com.pelrotra.cameraandmicblocker.utils.Logger;

public class MainActivityTest extends BaseActivity implements IASCommon {

    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.navigation_drawer_menu)
    ListView mDrawerMenu;
    @BindView(R.id.navigation_drawer)
    FrameLayout mDrawerView;
    @BindView(R.id.navigation_drawer_scrim)
    View mDrawerScrim;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_title)
    TextView tvToolBarTitle;
    @BindView(R.id.semi_circle_chart)
    SemiCircle semiCircle;

    private LeftMenuAdapter leftMenuAdapter;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scd_test);

        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar has run, so these
        // two lines must stay in this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_menu_new);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            toolbar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // An all-zero layout means the toolbar has no size yet, so the drawer is left
                    // alone until a real layout pass.
                    if (left == 0 && top == 0 && right == 0 && bottom == 0) {
                        return;
                    }
                    // Drawer takes 2.5/3 of the screen width
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    float pxHeight = metrics.density;
                    DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerView.getLayoutParams();
                    // For example, a 1080-pixel-wide screen gives 1080 * 2.5 / 3 = 900 pixels, and
                    // the cast drops any fraction.
                    params.width = (int) ((metrics.widthPixels * 2.5) / 3);
                    mDrawerView.setLayoutParams(params);
                }
            });
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            mDrawerView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                    // The scrim's height follows the top system-window inset. The insets are
                    // returned unchanged.
                    mDrawerScrim.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            insets.getSystemWindowInsetTop()));
                    return insets;
                }
            });
        }

        leftMenuAdapter = new LeftMenuAdapter(this, this);
        mDrawerMenu.setAdapter(leftMenuAdapter);

        // onOptionsItemSelected depends on this toggle, so it must exist before any menu press
        // arrives.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }
        };
        drawBottomView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the toggle handles the item, the superclass never sees it.
        return mDrawerToggle.onOptionsItemSelected(item) ||
                super.onOptionsItemSelected(item);
    }

    @Override
    public void onResponse(Object position, Object object) {


    }

    private void drawBottomView() {
        ChartData cd = new ChartData();
        // Each sector gets its own new ChartData with value 1, so no two sectors share an object.
        cd.setSectorValue(1);
        semiCircle.addSector(cd);

        cd = new ChartData();
        cd.setSectorValue(1);
        semiCircle.addSector(cd);

        cd = new ChartData();
        cd.setSectorValue(1);
        semiCircle.addSector(cd);
        semiCircle.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // Only ACTION_DOWN is hit-tested: regions are checked in list order and the first
                // one containing the point is logged. Every path returns true, so the chart
                // consumes the whole gesture, including touches outside every region.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    for (int pos = 0; pos < semiCircle.regionList.size(); pos++) {
                        // Coordinates are truncated for the test. For example, a touch at (120.7,
                        // 40.2) is checked as (120, 40).
                        boolean isClicked = semiCircle.regionList.get(pos).contains((int) event.getX(), (int) event.getY());
                        if (isClicked) {
                            Logger.e("Touchhh" + pos);
                            return true;
                        }
                    }
                } else {
                    return true;
                }
                return true;
            }

        });
    }
}
