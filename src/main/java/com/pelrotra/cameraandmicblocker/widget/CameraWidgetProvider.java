/*
 * Redraws each home-screen widget instance: it picks the camera and mic button backgrounds from a
 * state text file and the BlockingSettings state, then attaches three buttons that open
 * activities. For every id passed to onUpdate, it builds RemoteViews from widget_layout, sets the
 * icons, binds a PendingIntent to each button and pushes the views with updateAppWidget. The
 * static appState array is shared by all ids and calls, and it keeps the last parsed contents of
 * the state file.
 */
package com.pelrotra.cameraandmicblocker.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.pelrotra.cameraandmicblocker.LaunchUseCamServiceActivity;
import com.pelrotra.cameraandmicblocker.R;
import com.pelrotra.cameraandmicblocker.services.CameraDisableService;
import com.pelrotra.cameraandmicblocker.sharedpref.MySharedPreference;
import com.pelrotra.cameraandmicblocker.ui.activity.TransparentWidgetCameraActivity;
import com.pelrotra.cameraandmicblocker.ui.activity.TransparentWidgetMicActivity;
import com.pelrotra.cameraandmicblocker.utils.FileUtils;
import com.pelrotra.cameraandmicblocker.utils.state.BlockingSettings;

/**
 * Implementation of App Widget functionality.
 */
public class CameraWidgetProvider extends AppWidgetProvider {
    /**
     * Request codes for the camera, mic and take-picture PendingIntents; each button uses its own.
     */
    private static final int FIRST_BUTTON_REQUEST_CODE = 23;
    private static final int SECOND_BUTTON_REQUEST_CODE = 27;
    private static final int THIRD_BUTTON_REQUEST_CODE = 26;



    /**
     * Only delegates to AppWidgetProvider, which dispatches widget broadcasts such as updates to
     * onUpdate.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

    }

    /**
     * Holds 16 null entries until the first time the state file exists and is parsed; after that
     * it references the array returned by getStateFromTxtFile.
     */
    static String[] appState = new String[16];

    @Override
    public void onUpdate(Context context,
                         AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {

            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);


            // Blocking icons are shown only if the state file exists, its first field is "1", its
            // second is not "0", and it is not "2" while serviceBlockingStatus is
            // DEVICE_STATUS_ENABLED; otherwise both icons show enabled. The file is parsed inside
            // this condition, so appState is refreshed only when the file exists.
            if ( ( context.getFileStreamPath("StateFile.txt").exists() )  && ( appState = FileUtils.getInstance().getStateFromTxtFile(context, "StateFile.txt") )[0].equals("1") && !appState[1].equals("0") && !(appState[1].equals("2") && CameraDisableService.serviceBlockingStatus == CameraDisableService.DEVICE_STATUS_ENABLED) ) {


                // The icons follow the saved state: 1 shows only the mic disabled, 2 only the
                // camera, 3 both. Any other value matches no case and keeps the layout's own
                // backgrounds.
                int state = BlockingSettings.getInstance(MySharedPreference.getInstance(context).getSharedPref()).getState();
                // set the camera and mic icons according to the blocking state
                switch (state) {
                    case BlockingSettings.ONLY_MIC_BLOCK_STATE:
                        rv.setInt(R.id.btn_cam, "setBackgroundResource", R.drawable.bg_widget_cam_en);
                        rv.setInt(R.id.btn_mic, "setBackgroundResource", R.drawable.bg_widget_mic_dis);
                        break;
                    case BlockingSettings.ONLY_CAMERA_BLOCK_STATE:
                        rv.setInt(R.id.btn_cam, "setBackgroundResource", R.drawable.bg_widget_cam_dis);
                        rv.setInt(R.id.btn_mic, "setBackgroundResource", R.drawable.bg_widget_mic_en);
                        break;
                    case BlockingSettings.CAMERA_MIC_BLOCK_STATE:
                        rv.setInt(R.id.btn_cam, "setBackgroundResource", R.drawable.bg_widget_cam_dis);
                        rv.setInt(R.id.btn_mic, "setBackgroundResource", R.drawable.bg_widget_mic_dis);
                        break;
                }
            }else {
                // File missing or condition false: both icons show the enabled drawables.
                rv.setInt(R.id.btn_cam, "setBackgroundResource", R.drawable.bg_widget_cam_en);
                rv.setInt(R.id.btn_mic, "setBackgroundResource", R.drawable.bg_widget_mic_en);
            }

            Intent cameraIntent = new Intent(context, TransparentWidgetCameraActivity.class);
            // Each widget's id goes with the tap under the key "appWidgetId".
            cameraIntent.putExtra("appWidgetId", appWidgetId);
            // setFlags replaces any flags with CLEAR_TOP, then NEW_TASK and CLEAR_TASK are added.
            // NEW_TASK is needed because the activity starts outside any existing activity, and
            // CLEAR_TASK clears the activity's existing task first.
            cameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // PendingIntents are matched by request code and intent, with extras not compared;
            // with flags 0, an existing match is returned unchanged.
            PendingIntent cameraPendingIntent = PendingIntent.getActivity(context, FIRST_BUTTON_REQUEST_CODE, cameraIntent, 0);
            rv.setOnClickPendingIntent(R.id.btn_cam, cameraPendingIntent);


            // Same setup for the mic button, with its own activity and request code.
            Intent micIntent = new Intent(context, TransparentWidgetMicActivity.class);
            micIntent.putExtra("appWidgetId", appWidgetId);
            micIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            micIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent micPendingIntent = PendingIntent.getActivity(context, SECOND_BUTTON_REQUEST_CODE, micIntent, 0);
            rv.setOnClickPendingIntent(R.id.btn_mic, micPendingIntent);



            //the take picture button opens LaunchUseCamServiceActivity
            Intent takePicIntent =  new Intent(context, LaunchUseCamServiceActivity.class);
            takePicIntent.putExtra("ThisIsAnAlarm", "NO");
            takePicIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            takePicIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Unlike the other two buttons, no widget id is attached, so every instance launches
            // the same intent.
            PendingIntent takePicPendingIntent = PendingIntent.getActivity(context, THIRD_BUTTON_REQUEST_CODE, takePicIntent,0);
            rv.setOnClickPendingIntent(R.id.btn_take_pic, takePicPendingIntent);

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, rv);

        }
    }
}
