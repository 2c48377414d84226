/*
 * Lists installed apps that request camera or audio-recording permission, each with its stored
 * whitelist selection, and brings the stored whitelist in line with what is installed. onCreate
 * binds the views, starts a worker thread and attaches an adapter over mList. The thread reads the
 * stored entries and resets selections for apps without an enabled shortcut. It then scans
 * PackageManager, adds newly found apps to the database, deletes stored entries it did not find,
 * sorts the result by name and posts it to mHandler, which appends it to mList on the main thread.
 * When usage access is missing, the settings and hint screens open, and a later resume closes this
 * screen if access is still missing.
 */
package com.pelrotra.cameraandmicblocker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelrotra.cameraandmicblocker.R;
import com.pelrotra.cameraandmicblocker.adapter.WhiteListAppListAdapter;
import com.pelrotra.cameraandmicblocker.interfaces.IASCommon;
import com.pelrotra.cameraandmicblocker.model.WhiteListAppBean;
import com.pelrotra.cameraandmicblocker.utils.AppUtils;
import com.pelrotra.cameraandmicblocker.utils.DatabaseUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Passes itself to the adapter as its IASCommon listener.
 */
public class WhiteListActivity extends BaseActivity implements IASCommon {

    @BindView(R.id.rv_app_list)
    RecyclerView rvAppList;
    @BindView(R.id.tv_header_title)
    TextView tvHeaderTitle;

    /**
     * This is the one list instance the adapter displays. It must be changed in place, as mHandler
     * does with addAll, because assigning a new list here would leave the adapter showing the old
     * one.
     */
    private List<WhiteListAppBean> mList = new ArrayList<>();
    private WhiteListAppListAdapter whiteListAppListAdapter;

    /**
     * Created on the main thread, so handleMessage runs there; the loading thread posts its list
     * here because the adapter and mList may only be touched on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is the sorted list built by the loading thread. It is appended, not swapped
            // in, and only one load runs per onCreate, so the list is filled once.
            mList.addAll((List<WhiteListAppBean>) msg.obj);

            whiteListAppListAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_white_list);
        ButterKnife.bind(this);
        tvHeaderTitle.setText(R.string.txt_whitelist);
        // Starts a background load. The adapter below holds mList, which mHandler fills with the
        // loaded apps on the main thread before it refreshes the adapter.
        getInstalledApplication();

        // onCreate and handleMessage both run on the main thread, so the posted list is handled
        // only after onCreate returns, by which time the adapter is assigned here.
        whiteListAppListAdapter = new WhiteListAppListAdapter(this, mList, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvAppList.setLayoutManager(linearLayoutManager);
        rvAppList.setAdapter(whiteListAppListAdapter);

        // Both screens start only when a settings activity resolves. The hint screen starts
        // second, so it sits on top of settings and is seen first.
        if (AppUtils.getInstance().needsUsageStatsPermission(this)) {

            Intent i = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
            if (canPerformIntent(this, i)) {
                startActivity(i);
                Intent intent = new Intent(this, HintUsageAccessActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Returns true when at least one activity answers the intent under MATCH_DEFAULT_ONLY, the
     * same filter startActivity uses for implicit intents. With zero matches startActivity would
     * throw ActivityNotFoundException, so callers check first.
     */
    public static boolean canPerformIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Stays false until the first onResume completes, so the resume that follows onCreate, before
     * the user has visited settings, never closes the screen.
     */
    private boolean isCheckPermission;

    @Override
    protected void onResume() {
        super.onResume();

        // Close the screen when returning from settings without usage access granted
        if (isCheckPermission) {
            if (AppUtils.getInstance().needsUsageStatsPermission(this)) {
                finish();
            }
        }
        // Set after the check so that only later resumes, such as returning from the settings
        // screen, can finish the activity.
        isCheckPermission = true;
    }

    @OnClick(R.id.iv_back)
    public void onBackPress(){
        finish();
    }

    /**
     * Builds the app list off the main thread from installed packages and the stored whitelist,
     * then removes stale stored entries and refreshes the list.
     */
    private void getInstalledApplication() {

        Thread thread = new Thread() {
            @Override
            public void run() {
                List<WhiteListAppBean> loadedList = new ArrayList<>();
                List<WhiteListAppBean> oldWhiteList = DatabaseUtil.getInstance(
                    WhiteListActivity.this).getWhiteAppList();
                List<String> oldWhiteListPackageNameList = null;
                // Package names are copied in the same order as oldWhiteList, so indexOf on this
                // list gives the matching index into oldWhiteList during the merge.
                oldWhiteListPackageNameList = new ArrayList<>();
                if (oldWhiteList != null) {
                    for (int i = 0; i < oldWhiteList.size(); i++) {
                        oldWhiteListPackageNameList.add(oldWhiteList.get(i).getPackageName());
                    }
                }
                if (oldWhiteList!=null) {

                    // Shortcut checks run only on API 25 and up. There, any stored app whose
                    // package has no enabled shortcut gets isSel set to 0 in the database and in
                    // the in-memory bean, so the merge below reads the reset value. A null
                    // shortcut list leaves every selection as stored.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                        List<String> enabledShortcutsPkgList = AppUtils
                            .getShortcutsPackages(WhiteListActivity.this);
                        for (WhiteListAppBean oldApplicationBean : oldWhiteList) {

                            if (enabledShortcutsPkgList != null &&
                                !enabledShortcutsPkgList.contains(oldApplicationBean
                                    .getPackageName())) {
                                oldApplicationBean.setIsSel(0);
                                DatabaseUtil.getInstance(WhiteListActivity.this)
                                    .updateWhiteListApp(oldApplicationBean);
                            }
                        }
                    }
                }
                final PackageManager pm = getPackageManager();
                List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
                List<String> allPackageNameList = new ArrayList<>();

                for (ApplicationInfo packageInfo : packages) {
                    // This app is left out of its own list and so is never stored.
                    if(packageInfo.packageName.equals(getPackageName())){
                        continue;
                    }
                    PackageInfo pinfo = null;
                    try {
                        pinfo = pm.getPackageInfo(packageInfo.packageName, PackageManager
                            .GET_PERMISSIONS);
                        String[] permissions = pinfo.requestedPermissions;//This array contains
                        // the requested permissions.
                        if (permissions != null) {
                            for (int i = 0; i < permissions.length; i++) {
                                // A package matches on any of these three strings. The break after
                                // the add lists a package that asks for both camera and audio only
                                // once.
                                if (permissions[i].equals("android.permission.CAMERA") ||
                                    permissions[i].equals("android.hardware.camera2") ||
                                    permissions[i].equals("android.permission.RECORD_AUDIO")) {
                                    WhiteListAppBean applicationBean = new WhiteListAppBean();
                                    applicationBean.setName(packageInfo.loadLabel(pm).toString());
                                    applicationBean.setPackageName(packageInfo.packageName);
                                    String pkgName = packageInfo.packageName;
                                    // Known packages keep their stored isSel. Unseen ones are
                                    // written to the database as new rows with the bean's default
                                    // selection.
                                    if (oldWhiteListPackageNameList.contains(pkgName)) {
                                        int isSel = oldWhiteList
                                            .get(oldWhiteListPackageNameList.indexOf(pkgName))
                                            .getIsSel();
                                        applicationBean.setIsSel(isSel);
                                    } else {
                                        DatabaseUtil.getInstance(WhiteListActivity.this)
                                            .addWhiteListApp(applicationBean);
                                    }
                                    allPackageNameList.add(pkgName);
                                    loadedList.add(applicationBean);
                                    break;
                                }
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // A package removed between the listing and this lookup is skipped. It is
                        // then missing from loadedList, so its stored row is deleted below.
                        e.printStackTrace();
                    }

                }

                // String.compareTo orders by character code, so the sort is case-sensitive: a
                // label "Zoom" comes before "camera" because 'Z' (90) is below 'c' (99).
                Collections.sort(loadedList, new Comparator<WhiteListAppBean>() {
                    @Override
                    public int compare(WhiteListAppBean applicationBean1, WhiteListAppBean
                        applicationBean2) {
                        return applicationBean1.getName().compareTo(applicationBean2.getName());
                    }
                });

                // Remove stored entries whose apps are no longer installed
                if(oldWhiteList!=null) {
                    // Linear search: index equals loadedList.size() only when no match is found.
                    // This removes the row and shortcut for uninstalled apps and also for
                    // installed apps that no longer request camera or audio.
                    for (WhiteListAppBean applicationBean : oldWhiteList) {
                        int index = 0;
                        for (index = 0; index < loadedList.size(); index++) {
                            if (loadedList.get(index).getPackageName().equals(applicationBean
                                .getPackageName())) {
                                break;
                            }
                        }
                        if (index == loadedList.size()) {
                            DatabaseUtil.getInstance(WhiteListActivity.this)
                                .deleteWhiteListApp(applicationBean.getPackageName());
                            AppUtils.getInstance().deleteShortCut(WhiteListActivity.this,
                                applicationBean.getPackageName(), applicationBean.getName());
                        }
                    }
                }
                // mHandler does not read the message code 0; the list itself travels to the main
                // thread as msg.obj.
                mHandler.obtainMessage(0, loadedList).sendToTarget();
            }
        };
        thread.start();
    }

    @Override
    public void onResponse(Object isSelect, Object model) {

    }
}
