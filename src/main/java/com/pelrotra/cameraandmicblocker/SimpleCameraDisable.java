/*
 * Main screen of a blocker that stops the camera and microphone through device administration, in
 * one of three modes: manual, by time or by location. A touch on the three-sector semicircle sets
 * currentMenuSelected. rotateCircleView then turns the arrow and starts or stops that mode's
 * blocking, while setCameraAspects and setBlockingViewState redraw icons and texts from the stored
 * state. Shared state lives in the static arrays FileUtils.appState, passAndRate and daytimeState,
 * which are written back to text files after changes, and the blocking kind lives in
 * BlockingSettings. Local broadcasts from services and other screens refresh the view, and any
 * password other than the noPassword sentinel locks mode changes, settings and uninstalling.
 */
package com.pelrotra.cameraandmicblocker;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelrotra.cameraandmicblocker.adapter.LeftMenuAdapter;
import com.pelrotra.cameraandmicblocker.interfaces.IASCommon;
import com.pelrotra.cameraandmicblocker.receiver.GarbageCollectorAlarmReceiver;
import com.pelrotra.cameraandmicblocker.services.CameraDisableService;
import com.pelrotra.cameraandmicblocker.services.ToggleWidgetService;
import com.pelrotra.cameraandmicblocker.sharedpref.MySharedPreference;
import com.pelrotra.cameraandmicblocker.ui.activity.AboutActivity;
import com.pelrotra.cameraandmicblocker.ui.activity.BaseActivity;
import com.pelrotra.cameraandmicblocker.ui.activity.DisableByLocationActivity;
import com.pelrotra.cameraandmicblocker.ui.activity.DisableByTimeActivity;
import com.pelrotra.cameraandmicblocker.ui.activity.LanguageActivity;
import com.pelrotra.cameraandmicblocker.ui.activity.SetPasswordActivity;
import com.pelrotra.cameraandmicblocker.ui.activity.SettingsActivity;
import com.pelrotra.cameraandmicblocker.ui.activity.WhiteListActivity;
import com.pelrotra.cameraandmicblocker.ui.views.SemiCircle;
import com.pelrotra.cameraandmicblocker.utils.AppUtils;
import com.pelrotra.cameraandmicblocker.utils.ChartData;
import com.pelrotra.cameraandmicblocker.utils.FileUtils;
import com.pelrotra.cameraandmicblocker.utils.Logger;
import com.pelrotra.cameraandmicblocker.utils.state.BlockingSettings;

import java.util.Calendar;

public class SimpleCameraDisable extends BaseActivity implements IASCommon {


    /**
     * Static switch, checked together with AppUtils' emulator test, that makes onCreate use the
     * GPS provider instead of the network provider for location blocking.
     */
    public static Boolean isEmulatorMode = false;
    static final String LOG_TAG = "::CameraDisableService";
    public static final String LOG_ERROR = "::WidgetError";
    /**
     * Sentinel stored in FileUtils.passAndRate[0] when no password is set; every gate in this
     * class compares against it, so any other value locks the guarded controls.
     */
    public static final String noPassword = "NoPasswordForMeToday";
    static final String TAG = "Camera Disable";
    /**
     * Request codes for onActivityResult and onRequestPermissionsResult; each must differ from the
     * others and from the literal 10 and SET_LOCATION_REQUEST handled there.
     */
    private static final int PURCHASE_POPUP_REQUEST_CODE = 43;
    private static final int FINE_LOCATION_REQUEST_CODE = 42;
    private static final int PHONE_STATE_PERMISSION_CODE = 44;
    private static final int RECORD_AUDIO_PERMISSION_CODE = 45;
    private final int BLOCK_LOC_REQ = 1234;
    private final int BLOCK_TIME_REQ = 1235;

    static final int SET_LOCATION_REQUEST = 11;
    private static final int CAM_MIC_BLOCK = 1;
    private static final int CAM_BLOCK = 2;
    private static final int MIC_BLOCK = 0;
    /**
     * Index of each mode's icon and label for selectCircleItem; the values match
     * currentMenuSelected: 0 for time, 1 for manual, 2 for location.
     */
    private static final int BLOCK_MANUALLY_CIRCLE_ITEM_POS = 1;
    private static final int BLOCK_BY_TIME_CIRCLE_ITEM_POS = 0;
    private static final int BLOCK_BY_LOCATION_CIRCLE_ITEM_POS = 2;
    /**
     * Launch count taken from FileUtils.createAndCheckFiles in onCreate; onResume shows the rating
     * prompt when it equals 4.
     */
    int launchNum;
    @BindView(R.id.semi_circle_chart)
    SemiCircle semiCircle;
    @BindView(R.id.ic_arrow)
    ImageView icArrow;
    @BindView(R.id.rl_arrow)
    RelativeLayout rlArrow;
    @BindView(R.id.rl_icon_text_circle)
    RelativeLayout rlIconTextCircle;
    @BindView(R.id.ic_icon)
    ImageView icCircleIcon;
    @BindView(R.id.tv_bbl)
    TextView tvBlockByLocation;
    @BindView(R.id.tv_bm)
    TextView tvBlockManually;
    @BindView(R.id.tv_block_by_time)
    TextView tvBlockByTime;
    @BindView(R.id.iv_bbl)
    ImageView ivBlockByLocation;
    @BindView(R.id.iv_bm)
    ImageView ivBlockManually;
    @BindView(R.id.iv_bbt)
    ImageView ivBlockByTime;
    @BindView(R.id.tv_cam_and_mic)
    TextView tvCamAndMicBlockingState;
    @BindView(R.id.tv_cam)
    TextView tvCamBlockingState;
    @BindView(R.id.tv_mic)
    TextView tvMicBlockingState;
    @BindView(R.id.iv_bbl_pro)
    ImageView ivCircleProImage;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.iv_uninstall)
    ImageView ivUninstall;
    @BindView(R.id.tv_uninstall_text)
    TextView tvUninstallText;
    @BindView(R.id.iv_circle_state)
    ImageView ivCircleState;
    @BindView(R.id.tv_circle_status)
    TextView tvCircleStatus;
    @BindView(R.id.navigation_drawer_menu)
    ListView mDrawerMenu;
    @BindView(R.id.navigation_drawer)
    FrameLayout mDrawerView;
    @BindView(R.id.navigation_drawer_scrim)
    View mDrawerScrim;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.iv_camera_block)
    ImageView ivCameraDisable;
    @BindView(R.id.tv_camera_is)
    TextView tvBlockingDevice;
    @BindView(R.id.tv_camera_status)
    TextView tvCameraStatus;
    @BindView(R.id.rl_circle_bg)
    RelativeLayout rlCircleBg;
    @BindView(R.id.seek_bar)
    SeekBar seekBar;
    @BindView(R.id.toolbar_title)
    TextView tvToolBarTitle;
    @BindView(R.id.dialog_rate)
    View dialogRate;
    private MenuItem cart;
    /**
     * Arrow size in pixels for the layout params that rotateArrowView sets; first read from
     * dimension resources, then refreshed from the arrow's measured size on each touch-down.
     */
    private int arrowWidth;
    private int arrowHeight;
    /**
     * Selected mode: 0 time, 1 manual, 2 location. Touches can store 3, 4 or 5 for the other three
     * chart regions, and rotateCircleView folds these back to 0, 1 or 2 when it runs, before
     * saving the value to preferences.
     */
    private int currentMenuSelected = 1;

    private UpdateCameraStatus updateCameraStatusBR;
    private BlockAndUnBlockPassBR blockAndUnBlockPassBR;
    private CameraStateUpdate cameraStateUpdateBroadcast;
    private LeftMenuAdapter leftMenuAdapter;
    private ActionBarDrawerToggle mDrawerToggle;
    private FinishBroadcastReceiver finishBroadcastReceiver;

    private LanguageUpdateBroadcast languageUpdateBroadcast;
    private LocationManager locationManager;
    /**
     * Provider handed to disableCameraByLocation and checkLocationSetting; onCreate switches it to
     * GPS on emulators.
     */
    private String networkProvider = LocationManager.NETWORK_PROVIDER;
    /**
     * Registered in onResume and removed in onPause for "widget-change-camera-state"; the
     * "message" extra must be an integer string, or parseInt throws NumberFormatException.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String checkedStatus = intent.getStringExtra("message");
            int integer = Integer.parseInt(checkedStatus);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_simple_camera_disable);
        ButterKnife.bind(this);

        // Setup up to the last receiver runs inside one try, so an exception skips every later
        // step, including receiver registration, while initSeekBar below still runs.
        try {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setNavigationIcon(R.drawable.ic_menu_new_1);

            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Resizes the drawer once the toolbar has real bounds; the all-zero check skips
                // the pass that comes before layout.
                toolbar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v,
                                               int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (left != 0 || top != 0 || right != 0
                                || bottom != 0) {
                            DisplayMetrics dm = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(dm);
                            float dpWidth = dm.density;

                            // The drawer takes 2.5/3 of the screen width
                            DrawerLayout.LayoutParams fl = (DrawerLayout.LayoutParams) mDrawerView.getLayoutParams();
                            // For a screen 1080 pixels wide the drawer becomes 1080 × 2.5 / 3 =
                            // 900 pixels.
                            fl.width = (int) (dm.widthPixels * 2.5 / 3);
                            mDrawerView.setLayoutParams(fl);
                        }
                    }

                });
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                mDrawerView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(View view,
                                                            WindowInsets windowInsets) {
                        // The scrim's height equals the top system window inset, so it fills only
                        // the strip under the status bar; the insets are returned unchanged for
                        // other views.
                        mDrawerScrim.setLayoutParams(new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                windowInsets.getSystemWindowInsetTop()));
                        return windowInsets;
                    }
                });
            }

            // The activity also serves as the IASCommon listener; drawer menu taps come back
            // through onResponse under the "left_menu" tag.
            leftMenuAdapter = new LeftMenuAdapter(this, this);
            mDrawerMenu.setAdapter(leftMenuAdapter);

            // The toggle is used only in onOptionsItemSelected; the toolbar's navigation listener
            // below opens and closes the drawer itself.
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                }
            };


            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDrawerLayout.isDrawerOpen(mDrawerView)) {
                        mDrawerLayout.closeDrawer(mDrawerView);
                    } else {
                        mDrawerLayout.openDrawer(mDrawerView);
                    }
                }
            });

            drawBottomView();

            AppUtils.getInstance().initDevicePolicyManager(this);

            if (AppUtils.getInstance().isEmulator() || isEmulatorMode) {
                networkProvider = LocationManager.GPS_PROVIDER;
            }
            // createAndCheckFiles returns an array; when it has exactly two entries and the second
            // is not null, that entry is the launch count.
            Object[] filesMode = FileUtils.getInstance().createAndCheckFiles(this);
            if (filesMode.length == 2 && filesMode[1] != null) {
                launchNum = (int) filesMode[1];
            }
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            // Restores the mode saved by rotateCircleView, so the arrow and the blocking logic
            // resume in the mode last used.
            currentMenuSelected = MySharedPreference.getInstance(getApplicationContext()).getLastSelectedOption();

            // Local broadcasts reach only receivers in this process; each receiver registered here
            // is unregistered in onDestroy. updateCameraStatusBR is registered for three actions
            // and tells them apart by the intent's action.
            cameraStateUpdateBroadcast = new CameraStateUpdate();
            LocalBroadcastManager.getInstance(this).registerReceiver(cameraStateUpdateBroadcast,
                    new IntentFilter("camera_update_by_loc"));

            blockAndUnBlockPassBR = new BlockAndUnBlockPassBR();
            LocalBroadcastManager.getInstance(this).registerReceiver(blockAndUnBlockPassBR,
                    new IntentFilter("password_update"));


            updateCameraStatusBR = new UpdateCameraStatus();
            LocalBroadcastManager.getInstance(this).registerReceiver(updateCameraStatusBR,
                    new IntentFilter("camera_state_change"));
            LocalBroadcastManager.getInstance(this).registerReceiver(updateCameraStatusBR,
                    new IntentFilter("camera_widget_state_change"));
            LocalBroadcastManager.getInstance(this).registerReceiver(updateCameraStatusBR,
                    new IntentFilter("app_update"));

            languageUpdateBroadcast = new LanguageUpdateBroadcast();
            LocalBroadcastManager.getInstance(this).registerReceiver(languageUpdateBroadcast,
                    new IntentFilter("app_language_update"));


            // Initial arrow size, read before rotateCircleView calls rotateArrowView with these
            // values.
            arrowHeight = getResources().getDimensionPixelSize(R.dimen.d_home_circle_height);
            arrowWidth = getResources().getDimensionPixelSize(R.dimen.d_home_circle_width);

            // Applies the restored mode at start; this can change blocking, alarms and location
            // updates, not only the view.
            rotateCircleView();

            startBootService();

            MySharedPreference.getInstance(this).setAdsState(0);
            finishBroadcastReceiver = new FinishBroadcastReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(finishBroadcastReceiver,
                    new IntentFilter("finish_main_view"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Kept outside the try, so the seek bar's listener and position are set even if setup
        // above failed.
        initSeekBar();
    }

    /**
     * Sets up the three-position blocking-kind slider. Progress 0 is microphone only, 1 is camera
     * and microphone, 2 is camera only; the stored BlockingSettings state maps back as 1→0, 2→2,
     * 3→1. Only moves made by the user write a new state, but every change, including a
     * setProgress call here that alters the value, recolours the labels and reapplies blocking
     * through changeBlockingState. A stored state outside 1..3 leaves the bar where it is.
     */
    private void initSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Clearing all three colours first leaves exactly one label highlighted after a
                // change to progress 0, 1 or 2.
                unselectAllSeekBarTextViews();
                switch (progress) {
                    case 0: {
                        if (fromUser) {
                            BlockingSettings.getInstance(MySharedPreference.getInstance(SimpleCameraDisable.this)
                                    .getSharedPref()).setState(BlockingSettings.ONLY_MIC_BLOCK_STATE);
                        }
                        tvMicBlockingState.setTextColor(ContextCompat.getColor(SimpleCameraDisable.this,
                                R.color.colorSelectedBlockingState));
                        break;
                    }
                    case 1: {
                        if (fromUser) {
                            BlockingSettings.getInstance(MySharedPreference.getInstance(SimpleCameraDisable.this)
                                    .getSharedPref()).setState(BlockingSettings.CAMERA_MIC_BLOCK_STATE);
                        }
                        tvCamAndMicBlockingState.setTextColor(ContextCompat.getColor(SimpleCameraDisable.this,
                                R.color.colorSelectedBlockingState));
                        break;
                    }
                    case 2: {
                        if (fromUser) {
                            BlockingSettings.getInstance(MySharedPreference.getInstance(SimpleCameraDisable.this)
                                    .getSharedPref()).setState(BlockingSettings.ONLY_CAMERA_BLOCK_STATE);
                        }
                        tvCamBlockingState.setTextColor(ContextCompat.getColor(SimpleCameraDisable.this,
                                R.color.colorSelectedBlockingState));
                        break;
                    }
                }
                // Also runs after programmatic changes, so restoring the position at startup or
                // after a password update reapplies blocking for the current mode.
                changeBlockingState();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        int state = BlockingSettings.getInstance(MySharedPreference.getInstance(this)
                .getSharedPref()).getState();
        switch (state) {
            case 1: {
                seekBar.setProgress(0);
                break;
            }
            case 2: {
                seekBar.setProgress(2);
                break;
            }
            case 3: {
                seekBar.setProgress(1);
                break;
            }
        }
    }

    /**
     * Resets all three mode labels and icons to the normal colour, then tints the one at position;
     * any other position leaves all three plain.
     */
    private void selectCircleItem(int position) {
        unselectAllCircleItems();
        int color = ContextCompat.getColor(this, R.color.colorSemiItemSelected);
        switch (position) {
            case BLOCK_MANUALLY_CIRCLE_ITEM_POS: {
                ivBlockManually.setColorFilter(color);
                tvBlockManually.setTextColor(color);
                break;
            }
            case BLOCK_BY_LOCATION_CIRCLE_ITEM_POS: {
                ivBlockByLocation.setColorFilter(color);
                tvBlockByLocation.setTextColor(color);
                break;
            }
            case BLOCK_BY_TIME_CIRCLE_ITEM_POS: {
                ivBlockByTime.setColorFilter(color);
                tvBlockByTime.setTextColor(color);
                break;
            }
        }
    }

    private void unselectAllCircleItems() {
        int color = ContextCompat.getColor(this, R.color.colorSemiItem);
        ivBlockByTime.setColorFilter(color);
        tvBlockByTime.setTextColor(color);
        ivBlockManually.setColorFilter(color);
        tvBlockManually.setTextColor(color);
        ivBlockByLocation.setColorFilter(color);
        tvBlockByLocation.setTextColor(color);

    }

    /**
     * Refreshes the notification and the home-screen widget, then picks texts and icons from the
     * blocked flag and the BlockingSettings state (1 microphone, 2 camera, 3 both, as the chosen
     * icons show). While blocked, the circle shows the unblock action, and while unblocked it
     * shows the block action, so it offers the opposite of the current state. A state outside 1..3
     * leaves the device label and icons unchanged.
     */
    private void setBlockingViewState(boolean isBlocked) {
        AppUtils.getInstance().setNotificationView(this, isBlocked);
        ToggleWidgetService.updateWidgetIcon(this);

        int state = BlockingSettings.getInstance(MySharedPreference.getInstance(this).getSharedPref()).getState();

        ivCameraDisable.setSelected(isBlocked);
        ivCircleState.setSelected(isBlocked);
        if (isBlocked) {
            tvCircleStatus.setText(R.string.txt_unblock_camera);
            tvCameraStatus.setText(R.string.txt_blocked);
            switch (state) {
                case 1: {
                    icCircleIcon.setImageResource(R.drawable.ic_button_mic_unblocked);
                    tvBlockingDevice.setText(R.string.txt_microphone_is);
                    ivCameraDisable.setImageResource(R.drawable.ic_mic_blocked);
                    break;
                }
                case 2: {
                    icCircleIcon.setImageResource(R.drawable.ic_button_cam_unblocked);
                    tvBlockingDevice.setText(R.string.txt_camera_is);
                    ivCameraDisable.setImageResource(R.drawable.ic_cam_blocked);
                    break;
                }
                case 3: {
                    icCircleIcon.setImageResource(R.drawable.ic_button_cam_mic_unblocked);
                    tvBlockingDevice.setText(R.string.txt_cam_and_mic_are);
                    ivCameraDisable.setImageResource(R.drawable.ic_cam_mic_blocked);
                    break;
                }
            }

        } else {
            tvCircleStatus.setText(R.string.txt_block_camera);
            tvCameraStatus.setText(R.string.txt_unblocked);
            switch (state) {
                case 1: {
                    tvBlockingDevice.setText(R.string.txt_microphone_is);
                    icCircleIcon.setImageResource(R.drawable.ic_button_mic_blocked);
                    ivCameraDisable.setImageResource(R.drawable.ic_mic_unblocked);
                    break;
                }
                case 2: {
                    tvBlockingDevice.setText(R.string.txt_camera_is);
                    icCircleIcon.setImageResource(R.drawable.ic_button_cam_blocked);
                    ivCameraDisable.setImageResource(R.drawable.ic_cam_unblocked);
                    break;
                }
                case 3: {
                    tvBlockingDevice.setText(R.string.txt_cam_and_mic_are);
                    icCircleIcon.setImageResource(R.drawable.ic_button_cam_mic_blocked);
                    ivCameraDisable.setImageResource(R.drawable.ic_cam_mic_unblocked);
                    break;
                }
            }
        }
    }

    /**
     * Reapplies blocking after the blocking kind changed, by calling blockDevice according to the
     * mode and FileUtils.appState[1], then redraws through setCameraAspects. When appState[0] is
     * "0", blocking is turned off first. Example: in manual mode, appState[1] "1" blocks again and
     * "0" unblocks. Both entries are parsed as integers, so a non-numeric value throws
     * NumberFormatException.
     */
    private void changeBlockingState() {
        final int menuSelected = currentMenuSelected;
        final int prevSelection = Integer.parseInt(FileUtils.appState[1]);
        if (Integer.parseInt(FileUtils.appState[0]) == 0) {
            AppUtils.getInstance().blockDevice(this, false);
        }
        if (menuSelected == 1) {

            switch (prevSelection) {
                case 1: {
                    AppUtils.getInstance().blockDevice(this, true);
                    break;
                }
                case 0: {
                    AppUtils.getInstance().blockDevice(this, false);
                    break;
                }
            }

        } else if (menuSelected == 2) {

            if (prevSelection == 0) {
                AppUtils.getInstance().blockDevice(this, false);

            } else {
                // Location mode with a nonzero state: a service state that has not been loaded is
                // first read from ServiceStateFile.txt. The device is then blocked if airplane
                // mode is on and a password is set, or if the service state is "2" and either a
                // location provider is on or a password is set; in every other case it is
                // unblocked.
                if (CameraDisableService.serviceState == null || CameraDisableService.serviceState[1] == null) {
                    CameraDisableService.serviceState = CameraDisableService.getServiceStateFromTxtFile(getApplicationContext(), "ServiceStateFile.txt");
                    if ((AppUtils.isAirplaneModeOn(this)) && FileUtils.passAndRate[0].equals(noPassword) == false) {
                        AppUtils.getInstance().blockDevice(this, true);
                    } else if (CameraDisableService.serviceState[0].equals("2") && (AppUtils.getInstance().isLocationProviderOn(this) ||
                            FileUtils.passAndRate[0].equals(noPassword) == false)) {
                        AppUtils.getInstance().blockDevice(this, true);
                    } else if (CameraDisableService.serviceState[0].equals("2") && AppUtils.getInstance().isLocationProviderOn(this) == false) {
                        AppUtils.getInstance().blockDevice(this, false);
                    } else {
                        AppUtils.getInstance().blockDevice(this, false);
                    }
                } else {
                    if ((AppUtils.isAirplaneModeOn(this)) && FileUtils.passAndRate[0].equals(noPassword) == false) {
                        AppUtils.getInstance().blockDevice(this, true);
                    } else if (CameraDisableService.serviceState[0].equals("2") && (AppUtils.getInstance().isLocationProviderOn(this) ||
                            FileUtils.passAndRate[0].equals(noPassword) == false)) {
                        AppUtils.getInstance().blockDevice(this, true);
                    } else if (CameraDisableService.serviceState[0].equals("2") && AppUtils.getInstance().isLocationProviderOn(this) == false) {
                        AppUtils.getInstance().blockDevice(this, false);
                    } else {
                        AppUtils.getInstance().blockDevice(this, false);
                    }
                }
            }

        } else {
            // Time mode: state 1 blocks, 0 unblocks, and 3 blocks only while menuSelected is
            // exactly 0.
            if (prevSelection == 1) {
                AppUtils.getInstance().blockDevice(this, true);
            } else if (prevSelection == 0) {
                AppUtils.getInstance().blockDevice(this, false);
            } else if (menuSelected == 0 && prevSelection == 3) {
                AppUtils.getInstance().blockDevice(this, true);
            }
        }
        // Reads appState[1] again, because a call above may have changed it.
        setCameraAspects(currentMenuSelected, Integer.parseInt(FileUtils.appState[1]));
    }

    /**
     * Greys all three blocking-kind labels so that the seek bar listener can highlight just one.
     */
    private void unselectAllSeekBarTextViews() {
        tvMicBlockingState.setTextColor(ContextCompat.getColor(this,
                R.color.colorUnselectedBlockingState));
        tvCamAndMicBlockingState.setTextColor(ContextCompat.getColor(this,
                R.color.colorUnselectedBlockingState));
        tvCamBlockingState.setTextColor(ContextCompat.getColor(this,
                R.color.colorUnselectedBlockingState));
    }

    @Override
    protected void onResume() {
        // Each return to the screen registers the widget receiver, which onPause removes, and
        // redraws from stored state, since other screens or services may have changed it in the
        // meantime.
        super.onResume();
        Logger.e("OnResume..........");
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("widget-change-camera-state"));


        setCameraAspects(currentMenuSelected, Integer.parseInt(FileUtils.appState[1]));

        if (launchNum == 4) {
            // Raising launchNum to 5 means the rating prompt shows at most once per activity
            // instance.
            launchNum++;
            showVotingDialog();
        }

        Intent intent = getIntent();
        // Only this app may ask for the reset; another app's launch is not honoured.
        if (getPackageName().equals(getCallingPackage()) && intent.getStringExtra("unInstallCode") != null && intent.getStringExtra("unInstallCode").equals("Please UnInstallNow")) {
            // Setting the password entry to the sentinel and saving the password file lifts the
            // password lock; the screen then finishes.
            FileUtils.passAndRate[0] = noPassword;
            FileUtils.getInstance().updatePasswordTxtFile(this, FileUtils.passAndRate);
            Toast toast = Toast.makeText(this, R.string.msg_password_reset, Toast.LENGTH_LONG);
            toast.show();

            finish();
        }

        // A password locks uninstalling: the icon is drawn at half opacity and both controls are
        // disabled. A null entry counts as no password here.
        if (FileUtils.passAndRate[0] != null && !FileUtils.passAndRate[0].equals(noPassword)) {
            ivUninstall.setAlpha(0.5f);
            ivUninstall.setEnabled(false);
            tvUninstallText.setEnabled(false);
        } else {
            ivUninstall.setAlpha(1f);
            ivUninstall.setEnabled(true);
            tvUninstallText.setEnabled(true);
        }


    }

    @Override
    protected void onPause() {
        // Removes the receiver added in onResume, records the chart angle and saves appState, so
        // the state survives the activity going away.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

        semiCircle.setCurrentAngle();

        super.onPause();
        FileUtils.getInstance().updateStateTxtFile(this, FileUtils.appState);

        if ((BlockingSettings.getInstance(MySharedPreference.getInstance(this)
                .getSharedPref()).isStrongMicBlockingMode() == false) && FileUtils.appState[1].equals("1")) {
        }
    }


    /**
     * Returning false means no options menu is shown; the call only hides the pro badge on the
     * circle.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ivCircleProImage.setVisibility(View.GONE);
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // When the purchase screen returns OK, the cart item (if present) and the pro badge
            // are hidden.
            case PURCHASE_POPUP_REQUEST_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    if (cart != null) {
                        cart.setVisible(false);
                    }
                    ivCircleProImage.setVisibility(View.GONE);
                }
                break;
            }

            // Request code 10 returning OK marks the app enabled (appState[0] "1") and unblocked
            // (appState[1] "0") and saves that, then starts the current mode: manual blocks at
            // once, location needs fine-location permission and opens DisableByLocationActivity,
            // and time opens DisableByTimeActivity. Any other result marks the app disabled and
            // unblocked.
            case 10: {
                if (resultCode == RESULT_OK) {
                    FileUtils.appState[0] = "1";
                    FileUtils.appState[1] = "0";

                    FileUtils.getInstance().updateStateTxtFile(this, FileUtils.appState);
                    if (currentMenuSelected == 1) {

                        AppUtils.getInstance().blockDevice(this, false);
                        ToggleWidgetService.updateWidgetIcon(this);
                        AppUtils.getInstance().disableCamera(this, true, "1");
                        setBlockingViewState(true);

                    } else if (currentMenuSelected == 2) {

                        // Without the permission, its answer arrives in
                        // onRequestPermissionsResult, which finishes the same steps when it is
                        // granted.
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                            blockByLocation();
                            AppUtils.getInstance().launchActivityForResult(this, DisableByLocationActivity.class, BLOCK_LOC_REQ);

                        } else {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    FINE_LOCATION_REQUEST_CODE);

                        }

                    } else if (currentMenuSelected == 0) {
                        if (FileUtils.appState[1].equals("0")) {
                            AppUtils.getInstance().disableCameraTime(this, 1);
                        }
                        AppUtils.getInstance().launchActivityForResult(this, DisableByTimeActivity.class, BLOCK_TIME_REQ);
                    }

                } else {
                    FileUtils.appState[0] = "0";
                    FileUtils.appState[1] = "0";
                    FileUtils.getInstance().updateStateTxtFile(this, FileUtils.appState);
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
            // A picked location is used only while appState[1] is "2". Coordinates go to
            // appState[2] and [3] only when the accuracy extra is below 3000; for example, 25 is
            // stored and saved, while 4000 only shows a toast.
            case SET_LOCATION_REQUEST: {

                if (FileUtils.appState[1].equals("2")) {
                    if (resultCode == Activity.RESULT_OK) {

                        if (data.getStringExtra("locationResult").equals("dataReceived")) {

                            if (data.getFloatExtra("setLocationAccuracy", 0) < 3000) {
                                FileUtils.appState[2] = String.valueOf(data.getDoubleExtra("setLocationLat", 0));
                                FileUtils.appState[3] = String.valueOf(data.getDoubleExtra("setLocationLon", 0));
                                FileUtils.getInstance().updateStateTxtFile(this, FileUtils.appState);
                                Toast.makeText(getApplicationContext(), "Your location has been successfully updated", Toast.LENGTH_LONG).show();

                            } else {
                                Toast.makeText(getApplicationContext(), "Location is not accurate. Wait for a minute and try again.", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "Location is not available. Check your network connection and wait for a minute.", Toast.LENGTH_LONG).show();
                        }

                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Location was not updated", Toast.LENGTH_LONG).show();
                }

                break;

            }
            // Returning from either mode's settings screen only redraws the chart angle.
            case BLOCK_LOC_REQ:
            case BLOCK_TIME_REQ: {
                semiCircle.setCurrentAngle();
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Each request in this class asks for a single permission, so grantResults[0] holds the
        // answer, and an empty array counts as denied. A location denial undoes blocking and falls
        // back to manual mode through unblockAll. A phone-state grant reruns the circle click, and
        // a microphone grant goes on to the admin rights check.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(LOG_TAG, "onRequestPermissionsResult, requestCode - " + requestCode);

        switch (requestCode) {

            case FINE_LOCATION_REQUEST_CODE: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (currentMenuSelected == 2) {
                        blockByLocation();
                        AppUtils.getInstance().launchActivityForResult(this, DisableByLocationActivity.class, BLOCK_LOC_REQ);

                    }
                } else {
                    unblockAll();
                }

                break;
            }
            case PHONE_STATE_PERMISSION_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onCircleClicked();
                }
                break;
            }
            case RECORD_AUDIO_PERMISSION_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppUtils.getInstance().isAdminRights(this);
                }
                break;
            }
        }

    }


    protected static void sendBroadcast(Context context, String[] addressState) {
        // Sends the given state array as the "appStateChanged" extra under action
        // "lat_lon_changed" through LocalBroadcastManager, so only receivers in this process get
        // it.
        Intent intent = new Intent("lat_lon_changed");
        intent.putExtra("appStateChanged", addressState);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    @Override
    public void onDestroy() {
        // Unregisters the five receivers from onCreate, then sets a wake-up alarm about 7000 ms
        // later that broadcasts to GarbageCollectorAlarmReceiver. Request code 1 with the same
        // intent gives the same PendingIntent, so a later destroy replaces a pending alarm instead
        // of adding another.
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(blockAndUnBlockPassBR);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cameraStateUpdateBroadcast);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateCameraStatusBR);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(languageUpdateBroadcast);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishBroadcastReceiver);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarm != null) {
            alarm.set(

                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + 7000,
                    PendingIntent.getBroadcast(getApplicationContext(), 1, new Intent(getApplicationContext(), GarbageCollectorAlarmReceiver.class), 0)
            );
        }


    }

    /*
   ----------------------- VOTING & RATE DIALOG--------------------------------------------------------------------------------
     */
    private void showVotingDialog() {
        // The rating prompt is a view inside the layout, shown by making it visible rather than as
        // a separate dialog window.
        dialogRate.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.text_view_later)
    public void onDialogLaterClick() {
        // Later resets the stored rating counter in passAndRate[1] to "0"; No only hides the
        // prompt and leaves the counter as it is.
        updateLaunchCounter();
        dialogRate.setVisibility(View.GONE);
    }

    @OnClick(R.id.text_view_no)
    public void onDialogNoClick() {
        dialogRate.setVisibility(View.GONE);
    }

    @OnClick({R.id.text_view_now, R.id.text_view_symbol})
    public void onDialogRateNowClick() {
        // Rate now increments the counter and opens the market link from resources.
        increaseLaunchCounter();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_link))));
        dialogRate.setVisibility(View.GONE);
    }

    private void increaseLaunchCounter() {
        // passAndRate[1] must hold an integer string, or parseInt throws; for example, "2" becomes
        // "3", and the whole array is written back to the password file.
        FileUtils.passAndRate[1] = Integer.toString((Integer.parseInt(FileUtils.passAndRate[1]) + 1));
        FileUtils.getInstance().updatePasswordTxtFile(this, FileUtils.passAndRate);
    }

    private void updateLaunchCounter() {
        FileUtils.passAndRate[1] = "0";
        FileUtils.getInstance().updatePasswordTxtFile(this, FileUtils.passAndRate);
    }

    private void drawBottomView() {

        // Builds the semicircle from three equal sectors, each with value 1, for time, manual and
        // location.
        ChartData chartData = new ChartData();
        chartData.setSectorValue(1);
        semiCircle.addSector(chartData);

        ChartData chartData1 = new ChartData();
        chartData1.setSectorValue(1);
        semiCircle.addSector(chartData1);

        ChartData chartData2 = new ChartData();
        chartData2.setSectorValue(1);
        semiCircle.addSector(chartData2);


        // Hit-tests each touch-down against semiCircle.regionList: region 0 or 3 selects time, 1
        // or 4 manual, 2 or 5 location, and rotateCircleView then applies the choice. With a
        // password set, a touch only shows a toast. The listener returns true for every event, so
        // the chart consumes all touches.
        semiCircle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Refreshes the arrow size from the measured view, so rotateArrowView keeps
                    // the size it is drawn at.
                    arrowWidth = icArrow.getWidth();
                    arrowHeight = icArrow.getHeight();
                    if (FileUtils.passAndRate[0].equals(noPassword)) {

                        for (int i = 0; i < semiCircle.regionList.size(); i++) {
                            if (semiCircle.regionList.get(i).contains((int) motionEvent.getX(), (int) motionEvent.getY())) {

                                switch (i) {
                                    case 0:
                                    case 3: {
                                        currentMenuSelected = i;
                                        semiCircle.setCurrentAngle();
                                        break;
                                    }
                                    case 1:
                                    case 4: {
                                        // A tap on manual while already in manual only stores the
                                        // index and returns, so a repeated tap leaves blocking as
                                        // it is.
                                        if (currentMenuSelected == 1 || currentMenuSelected == 4) {
                                            currentMenuSelected = i;
                                            return true;

                                        }
                                        // Switching to manual from another mode first enables the
                                        // camera, sets appState[1] to "0", saves it and removes
                                        // the notification, so manual mode starts unblocked from
                                        // this path.
                                        currentMenuSelected = i;
                                        AppUtils.getInstance().enableCamera(SimpleCameraDisable.this, true);
                                        FileUtils.appState[1] = "0";
                                        FileUtils.getInstance().updateStateTxtFile(view.getContext(), FileUtils.appState);
                                        ivCameraDisable.setSelected(false);
                                        Log.d("RemoveNotification", "SimpleCameraDisable : 889");
                                        AppUtils.getInstance().removeNotification(SimpleCameraDisable.this);
                                        break;
                                    }
                                    case 2:
                                    case 5: {
                                        currentMenuSelected = i;
                                        semiCircle.setCurrentAngle();
                                        break;
                                    }
                                }

                                rotateCircleView();
                                return true;
                            }
                        }

                    } else {
                        Toast.makeText(SimpleCameraDisable.this, R.string.msg_password_block, Toast.LENGTH_SHORT).show();

                    }
                    return true;

                }
                return true;
            }
        });

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    private void rotateCircleView() {
        // Applies currentMenuSelected: turns the arrow to -70, 0 or 70 degrees, recolours the
        // chart and labels, writes the "Alarm" preference, and starts or stops that mode's
        // blocking work. It then saves the folded mode (0, 1 or 2) as the last selected option.
        if (currentMenuSelected == 0 || currentMenuSelected == 3) {
            // The "Alarm" preference holds "cancel" in time and location modes and "Active" in
            // manual mode.
            setTakePicAlarmType("cancel");
            currentMenuSelected = 0;
            semiCircle.resetColorValues(currentMenuSelected);
            tvCircleStatus.setText(R.string.action_settings);
            rotateArrowView(-70);
            rlIconTextCircle.setSelected(true);
            ivCircleState.setSelected(true);
            icCircleIcon.setImageResource(R.drawable.ic_button_settings);


            boolean isAdminRights = AppUtils.getInstance().isAdminRights(this);
            Logger.e("IsAdminRights:--.", "isAdminRights=------>" + isAdminRights);
            // With admin rights, time mode stops location updates. A location block (state "2") is
            // lifted and saved as "0", and a time block (state "1") is re-evaluated for today by
            // blockOrNotByTime. The notification then follows whether the device policy reports
            // the camera disabled.
            if (isAdminRights) {
                AppUtils.getInstance().removeLocationUpdates(this);

                if (FileUtils.appState[1].equals("2")) {
                    AppUtils.getInstance().removeLocationUpdates(this);
                    AppUtils.getInstance().enableCamera(this, true);
                    setBlockingViewState(false);
                    FileUtils.appState[1] = "0";
                    FileUtils.getInstance().updateStateTxtFile(this, FileUtils.appState);

                } else if (FileUtils.appState[1].equals("1")) {
                    blockOrNotByTime();
                }
                AppUtils.getInstance().disableCameraTime(this, 1);
                AppUtils.getInstance().setNotificationView(this, AppUtils.getInstance().getDevicePolicyManager(this)
                        .getCameraDisabled(AppUtils.getInstance().getAdminComponentName(this)));

            }
            selectCircleItem(BLOCK_BY_TIME_CIRCLE_ITEM_POS);

        } else if (currentMenuSelected == 1 || currentMenuSelected == 4) {
            try {

                // Manual mode removes the notification, location updates and both time alarms (ids
                // from daytimeState[9] and [10]), then redraws from ivCameraDisable's selected
                // state, which keeps whatever the user last set by hand.
                currentMenuSelected = 1;
                rotateArrowView(0);
                ivCircleState.setSelected(false);

                semiCircle.resetColorValues(currentMenuSelected);


                icCircleIcon.setImageResource(R.drawable.sel_camera_circle);
                Log.d("RemoveNotification", "SimpleCameraDisable : 956");
                AppUtils.getInstance().removeNotification(this);
                AppUtils.getInstance().removeLocationUpdates(this);
                AppUtils.getInstance().cancelAlarm(this, Integer.parseInt(FileUtils.daytimeState[9]), 1, false);
                AppUtils.getInstance().cancelAlarm(this, Integer.parseInt(FileUtils.daytimeState[10]), 2, false);
                setTakePicAlarmType("Active");

                if (ivCameraDisable.isSelected()) {
                    setBlockingViewState(true);
                } else {
                    setBlockingViewState(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            selectCircleItem(BLOCK_MANUALLY_CIRCLE_ITEM_POS);

        } else if (currentMenuSelected == 2 || currentMenuSelected == 5) {

            try {
                // Location mode first runs the same clean-up as manual mode, clearing time alarms
                // and the notification, and then switches to the location view with the arrow at
                // 70 degrees.
                currentMenuSelected = 1;
                rotateArrowView(0);
                ivCircleState.setSelected(false);

                semiCircle.resetColorValues(currentMenuSelected);


                icCircleIcon.setImageResource(R.drawable.sel_camera_circle);

                AppUtils.getInstance().removeNotification(this);
                AppUtils.getInstance().removeLocationUpdates(this);
                AppUtils.getInstance().cancelAlarm(this, Integer.parseInt(FileUtils.daytimeState[9]), 1, false);
                AppUtils.getInstance().cancelAlarm(this, Integer.parseInt(FileUtils.daytimeState[10]), 2, false);
                setTakePicAlarmType("Active");
                if (ivCameraDisable.isSelected()) {
                    setBlockingViewState(true);
                } else {
                    setBlockingViewState(false);
                }

                setTakePicAlarmType("cancel");
                currentMenuSelected = 2;
                tvCircleStatus.setText(R.string.action_settings);
                rotateArrowView(70);
                semiCircle.resetColorValues(currentMenuSelected);
                ivCircleState.setSelected(true);
                icCircleIcon.setImageResource(R.drawable.ic_button_settings);
                rlIconTextCircle.setSelected(true);

                boolean isAdminRights = AppUtils.getInstance().isAdminRights(this);
                Logger.e("IsAdminRights:--.", "isAdminRights=------>" + isAdminRights);
                // Location blocking starts only with admin rights and fine-location permission;
                // without the permission, the answer continues in onRequestPermissionsResult.
                if (isAdminRights) {
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                        blockByLocation();

                    } else {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                FINE_LOCATION_REQUEST_CODE);

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            selectCircleItem(BLOCK_BY_LOCATION_CIRCLE_ITEM_POS);

        }
        // Saving here lets onCreate and the widget broadcast restore the folded mode later.
        MySharedPreference.getInstance(getApplicationContext()).setLastSelectedOption(currentMenuSelected);


    }

    private void setTakePicAlarmType(String alarmType) {
        // Stores the string under the key "Alarm" in the default shared preferences; apply updates
        // the in-memory values at once and writes them to disk in the background.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("Alarm", alarmType);
        editor.apply();

    }

    private void blockOrNotByTime() {

        // Blocks when today's flag from TimeFile.txt is "1". Calendar.DAY_OF_WEEK runs from 1
        // (Sunday) to 7 (Saturday), and the flag sits at index day + 1; for example, Wednesday (4)
        // reads timeMode[5], so the file must give at least 9 entries. The result goes to
        // appState[1] as "1" or "0" and is saved.
        Calendar now = Calendar.getInstance();
        Boolean isBlockTime;
        int day = now.get(Calendar.DAY_OF_WEEK);
        String[] timeMode = FileUtils.getInstance().getTimeFromTxtFile(this, "TimeFile.txt");
        isBlockTime = timeMode[day + 1].equals("1");
        if (isBlockTime) {
            AppUtils.getInstance().disableCamera(this, true, "1");
            setBlockingViewState(true);
            FileUtils.appState[1] = "1";

        } else {
            AppUtils.getInstance().enableCamera(this, true);
            setBlockingViewState(false);
            FileUtils.appState[1] = "0";
        }

        FileUtils.getInstance().updateStateTxtFile(this, FileUtils.appState);

    }

    private void blockByLocation() {

        // Cancels both time alarms, turns a time-based block (state "3" or "1") back to "0", and
        // starts location-based disabling only from state "0". A state that is already "2" is left
        // alone, so an active location block is not restarted. The state is saved at the end.
        AppUtils.getInstance().cancelAlarm(this, Integer.parseInt(FileUtils.daytimeState[9]), 1, false);
        AppUtils.getInstance().cancelAlarm(this, Integer.parseInt(FileUtils.daytimeState[10]), 2, false);

        if (FileUtils.appState[1].equals("3")) {
            Logger.e("Time is enabled but now disabled");
            Log.d("RemoveNotification", "SimpleCameraDisable : 1055");
            AppUtils.getInstance().removeNotification(this);
            AppUtils.getInstance().enableCamera(this, true);
            FileUtils.appState[1] = "0";
        } else if (FileUtils.appState[1].equals("1")) {
            AppUtils.getInstance().enableCamera(this, true);
            setBlockingViewState(false);
            FileUtils.appState[1] = "0";
        }

        if (FileUtils.appState[1].equals("0")) {

            AppUtils.getInstance().disableCameraByLocation(this, locationManager, networkProvider);
        }
        FileUtils.getInstance().updateStateTxtFile(this, FileUtils.appState);

    }


    private void checkLocationSetting() {
        // Shows the dialog to turn on the location provider when the chosen provider is off.
        if (!locationManager.isProviderEnabled(networkProvider))
            AppUtils.getInstance().showEnableProviderDialog(this);
    }


    @OnClick(R.id.rl_circle_bg)
    public void onCircleClicked() {
        // Works only without a password. Phone-state and then microphone permission are requested
        // one at a time, each returning early; a phone-state grant calls this method again. In
        // manual mode, state 0 blocks only when openCameraManagerSetting returns true, states 1
        // and 3 unblock and clear the notification and alarms, and state 2 toggles on
        // ivCameraDisable's selected state.
        if (FileUtils.passAndRate[0].equals(noPassword)) {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                        PHONE_STATE_PERMISSION_CODE);
                return;
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO
                }, RECORD_AUDIO_PERMISSION_CODE);
                return;
            }

            if (currentMenuSelected == 1) {
                final int prevSelection = Integer.parseInt(FileUtils.appState[1]);
                switch (prevSelection) {
                    case 0: {

                        if (AppUtils.getInstance().openCameraManagerSetting(this)) {
                            AppUtils.getInstance().disableCamera(this, true, "1");
                            setBlockingViewState(true);
                        }
                        break;
                    }
                    case 1: {
                        AppUtils.getInstance().enableCamera(this, true);
                        setBlockingViewState(false);
                        Log.d("RemoveNotification", "SimpleCameraDisable : 1086");
                        AppUtils.getInstance().removeNotification(this);
                        AppUtils.getInstance().cancelAlarm(this, Integer.parseInt(FileUtils.daytimeState[9]), 1, false);
                        AppUtils.getInstance().cancelAlarm(this, Integer.parseInt(FileUtils.daytimeState[10]), 2, false);
                        break;
                    }
                    case 2: {
                        if (ivCameraDisable.isSelected()) {
                            AppUtils.getInstance().enableCamera(this, true);
                            setBlockingViewState(false);
                            AppUtils.getInstance().cancelAlarm(this, Integer.parseInt(FileUtils.daytimeState[9]), 1, false);
                            AppUtils.getInstance().cancelAlarm(this, Integer.parseInt(FileUtils.daytimeState[10]), 2, false);
                        } else {
                            if (AppUtils.getInstance().openCameraManagerSetting(this)) {
                                AppUtils.getInstance().disableCamera(this, true, "1");
                                setBlockingViewState(true);
                            }
                        }
                        break;
                    }
                    case 3: {
                        AppUtils.getInstance().enableCamera(this, true);
                        setBlockingViewState(false);
                        Log.d("RemoveNotification", "SimpleCameraDisable : 1109");
                        AppUtils.getInstance().removeNotification(this);
                        AppUtils.getInstance().cancelAlarm(this, Integer.parseInt(FileUtils.daytimeState[9]), 1, false);
                        AppUtils.getInstance().cancelAlarm(this, Integer.parseInt(FileUtils.daytimeState[10]), 2, false);
                        break;
                    }
                }
            } else if (currentMenuSelected == 2) {

                boolean isAdminRights = AppUtils.getInstance().isAdminRights(this);
                if (isAdminRights) {
                    // Location blocking starts only from the unblocked state "0"; the location
                    // screen opens in any case, with BLOCK_LOC_REQ, so returning redraws the
                    // chart.
                    if (FileUtils.appState[1].equals("0")) {

                        AppUtils.getInstance().disableCameraByLocation(this, locationManager, networkProvider);
                    }

                    AppUtils.getInstance().launchActivityForResult(this, DisableByLocationActivity.class, BLOCK_LOC_REQ);

                }
            } else if (currentMenuSelected == 0) {
                boolean isAdminRights = AppUtils.getInstance().isAdminRights(this);
                if (isAdminRights) {
                    // Time blocking likewise starts only from state "0" before the time screen
                    // opens with BLOCK_TIME_REQ.
                    if (FileUtils.appState[1].equals("0")) {
                        AppUtils.getInstance().disableCameraTime(this, 1);
                    }
                    AppUtils.getInstance().launchActivityForResult(this, DisableByTimeActivity.class, BLOCK_TIME_REQ);

                }
            }
        } else {
            Toast.makeText(this, R.string.msg_password_block, Toast.LENGTH_SHORT).show();
        }

    }

    private void unblockAll() {
        // Draws the unblocked view, saves manual as the last option, and runs rotateCircleView in
        // manual mode, which also stops location updates and removes the time alarms.
        tvCameraStatus.setTextColor(getResources().getColor(R.color.c_white));
        tvCameraStatus.setText(R.string.txt_unblocked);

        ivCameraDisable.setSelected(false);
        ivCircleState.setSelected(false);
        tvCircleStatus.setText(R.string.txt_block_camera);
        icCircleIcon.setSelected(false);

        tvCircleStatus.setSelected(false);
        rlIconTextCircle.setSelected(false);
        MySharedPreference.getInstance(getApplicationContext()).setLastSelectedOption(MySharedPreference.BLOCK_MANUALLY_OPTION);

        currentMenuSelected = 1;
        rotateCircleView();

    }

    private void setCameraAspects(int camMode, int camState) {

        // Redraws the view rather than calling blockDevice. When appState[0] is "0", manual mode
        // is forced, which runs rotateCircleView. Mode 2 follows the same rule as
        // changeBlockingState and can show the provider dialog. Other modes treat state 1 as
        // blocked, 0 as unblocked, and 3 as blocked only for mode 0; any other value leaves the
        // view as it is.
        if (Integer.parseInt(FileUtils.appState[0]) == 0) {
            setBlockingViewState(false);
            MySharedPreference.getInstance(getApplicationContext()).setLastSelectedOption(MySharedPreference.BLOCK_MANUALLY_OPTION);
            currentMenuSelected = 1;
            rotateCircleView();
            return;
        }

        if (camMode == 1) {

            switch (camState) {

                case 0: {
                    setBlockingViewState(false);
                    break;
                }
                case 1: {
                    setBlockingViewState(true);
                    break;
                }

            }

        } else if (camMode == 2) {
            if (camState == 0) {
                setBlockingViewState(false);
            } else {
                if (CameraDisableService.serviceState == null || CameraDisableService.serviceState[1] == null) {
                    CameraDisableService.serviceState = CameraDisableService.getServiceStateFromTxtFile(getApplicationContext(), "ServiceStateFile.txt");
                    if ((AppUtils.isAirplaneModeOn(this)) && FileUtils.passAndRate[0].equals(noPassword) == false) {
                        setBlockingViewState(true);
                    } else if (CameraDisableService.serviceState[0].equals("2") && (AppUtils.getInstance().isLocationProviderOn(this)
                            || FileUtils.passAndRate[0].equals(noPassword) == false)) {
                        setBlockingViewState(true);
                    } else if (CameraDisableService.serviceState[0].equals("2") && AppUtils.getInstance().isLocationProviderOn(this) == false) {
                        AppUtils.getInstance().showEnableProviderDialog(this);
                        setBlockingViewState(false);
                    } else {
                        setBlockingViewState(false);
                    }
                } else {

                    if ((AppUtils.isAirplaneModeOn(this)) && FileUtils.passAndRate[0].equals(noPassword) == false) {
                        setBlockingViewState(true);
                    } else if (CameraDisableService.serviceState[0].equals("2") && (AppUtils.getInstance().isLocationProviderOn(this)
                            || FileUtils.passAndRate[0].equals(noPassword) == false)) {
                        setBlockingViewState(true);
                    } else if (CameraDisableService.serviceState[0].equals("2") && AppUtils.getInstance().isLocationProviderOn(this) == false) {
                        AppUtils.getInstance().showEnableProviderDialog(this);
                        setBlockingViewState(false);
                    } else {
                        setBlockingViewState(false);
                    }
                }
            }
        } else {
            switch (camState) {
                case 1: {
                    setBlockingViewState(true);
                    break;
                }
                case 0: {
                    setBlockingViewState(false);
                    break;
                }
                case 3: {
                    if (camMode == 0) {
                        setBlockingViewState(true);
                    }
                    break;
                }
            }
        }
    }

    private void rotateArrowView(int angle) {

        // Turns the arrow holder by angle and tilts the icon 2 degrees the other way for non-zero
        // angles; for example, 70 gives a holder at 70 and an icon at -2. The new layout params
        // keep the stored width and height.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(arrowWidth, arrowHeight);
        if (angle == 0) {
            icArrow.setRotation(0);
        } else if (angle > 0) {
            icArrow.setRotation(-2);
        } else if (angle < 0) {
            icArrow.setRotation(2);
        }
        icArrow.setLayoutParams(layoutParams);
        rlArrow.setRotation(angle);
    }

    @OnClick({R.id.iv_uninstall, R.id.tv_uninstall_text})
    public void onUninstall() {
        // Unblocks first. With an active admin, it resets appState to "0" and "0", saves it, flags
        // the uninstall intent and gives up admin rights. Otherwise it opens this app's system
        // details screen, which offers uninstalling.
        AppUtils.getInstance().blockDevice(this, false);

        boolean isAdmin = AppUtils.getInstance().getDevicePolicyManager(this).isAdminActive(AppUtils.getInstance().getAdminComponentName(this));
        if (isAdmin) {
            FileUtils.appState[1] = "0";
            FileUtils.appState[0] = "0";
            FileUtils.getInstance().updateStateTxtFile(this, FileUtils.appState);

            AppUtils.getInstance().setUninstallAppIntent(true);

            AppUtils.getInstance().getDevicePolicyManager(this)
                    .removeActiveAdmin(AppUtils.getInstance().getAdminComponentName(this));
        } else {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", this.getPackageName(), null);
            intent.setData(uri);
            this.startActivity(intent);
        }

    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer before it leaves the screen.
        if (mDrawerLayout.isDrawerOpen(mDrawerView)) {
            mDrawerLayout.closeDrawer(mDrawerView);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the drawer for any item, then lets the toggle or the superclass handle the item.
        mDrawerLayout.openDrawer(GravityCompat.START);
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onResponse(Object fromTag, Object value) {
        // Drawer menu actions: settings, language and whitelist are refused with a toast while a
        // password is set, while about, share and password stay available, so the password can
        // still be changed.
        if (fromTag.toString().equals("left_menu")) {
            if (value.toString().equals("about")) {
                Bundle bundle = new Bundle();
                bundle.putString("fromWhere", "LaunchActivity");
                AppUtils.getInstance().launchActivity(this, AboutActivity.class, bundle);
                mDrawerLayout.closeDrawer(mDrawerView);
            } else if (value.toString().equals("settings")) {

                if (FileUtils.passAndRate[0].equals(noPassword)) {
                    AppUtils.getInstance().launchActivity(this, SettingsActivity.class);
                    mDrawerLayout.closeDrawer(mDrawerView);
                } else {
                    Toast.makeText(this, R.string.msg_password_block, Toast.LENGTH_SHORT).show();
                }
            } else if (value.toString().equals("share")) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.msg_sharing) +
                        getString(R.string.sharing_link));
                startActivity(Intent.createChooser(share, getString(R.string.header_invite_message)));
                mDrawerLayout.closeDrawer(mDrawerView);
            } else if (value.toString().equals("language")) {
                if (FileUtils.passAndRate[0].equals(noPassword)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("fromWhere", "LaunchActivity");
                    AppUtils.getInstance().launchActivity(this, LanguageActivity.class, bundle);
                    mDrawerLayout.closeDrawer(mDrawerView);
                } else {
                    Toast.makeText(this, R.string.msg_password_block, Toast.LENGTH_SHORT).show();
                }
            } else if (value.toString().equals("password")) {
                AppUtils.getInstance().launchActivity(this, SetPasswordActivity.class);
                mDrawerLayout.closeDrawer(mDrawerView);
            } else if (value.toString().equals("whitelist")) {
                if (FileUtils.passAndRate[0].equals(noPassword)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("fromWhere", "LaunchActivity");
                    AppUtils.getInstance().launchActivity(this, WhiteListActivity.class, bundle);
                    mDrawerLayout.closeDrawer(mDrawerView);
                } else {
                    Toast.makeText(this, R.string.msg_password_block, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void startBootService() {
    }

    private class CameraStateUpdate extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For "camera_update_by_loc": a "state" extra, given as an integer string, redraws
            // location mode through setCameraAspects. Otherwise, a false "location_provider" extra
            // shows the unblocked view, but only when no password is set.
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("state")) {
                setCameraAspects(2, Integer.parseInt(intent.getExtras().getString("state")));
            } else {
                if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("location_provider")) {
                    if (!intent.getExtras().getBoolean("location_provider") && FileUtils.passAndRate[0].equals(noPassword)) {
                        tvCameraStatus.setTextColor(getResources().getColor(R.color.c_white));
                        tvCameraStatus.setText(R.string.txt_unblocked);
                        ivCameraDisable.setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * Enables or disables the blocking mode seek bar when the password changes.
     */
    private class BlockAndUnBlockPassBR extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (FileUtils.passAndRate[0].equals(noPassword)) {
                seekBar.setEnabled(true);
                // Reinitialising also moves the bar back to the stored state, which can reapply
                // blocking through changeBlockingState.
                initSeekBar();
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    private class UpdateCameraStatus extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The widget action reloads the saved mode and reruns rotateCircleView, and app_update
            // reloads it and only redraws. Any other action shows unblocked for state "0" and
            // otherwise blocked, with setCameraAspects(0, 3) picking the blocked icons.
            if (intent.getAction().equals("camera_widget_state_change")) {
                currentMenuSelected = MySharedPreference.getInstance(getApplicationContext()).getLastSelectedOption();
                rotateCircleView();
            } else if (intent.getAction().equals("app_update")) {
                currentMenuSelected = MySharedPreference.getInstance(getApplicationContext()).getLastSelectedOption();
                setCameraAspects(currentMenuSelected, Integer.parseInt(FileUtils.appState[1]));
            } else {
                if (FileUtils.appState[1].equals("0")) {
                    tvCameraStatus.setTextColor(getResources().getColor(R.color.c_white));
                    tvCameraStatus.setText(R.string.txt_unblocked);
                    ivCameraDisable.setSelected(false);
                } else {
                    tvCameraStatus.setTextColor(getResources().getColor(R.color.c_blocked_color));
                    tvCameraStatus.setText(R.string.txt_blocked);
                    ivCameraDisable.setSelected(true);
                    setCameraAspects(0, 3);
                }
            }
        }
    }

    private class LanguageUpdateBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Starts a fresh instance of this screen and finishes this one, so layout and strings
            // are loaded again after a language change.
            final Intent callIntent = new Intent(SimpleCameraDisable.this, SimpleCameraDisable.class);
            startActivity(callIntent);
            finish();
        }
    }

    private class FinishBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Lets another component close this screen by sending "finish_main_view".
            finish();
        }
    }

}
