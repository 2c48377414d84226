/*
 * For the package named in the received intent's data, strips the "package:" prefix, looks up that
 * package's display name in the white-list database, then deletes its shortcut and its white-list
 * row.
 */
package com.pelrotra.cameraandmicblocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrotra.cameraandmicblocker.model.WhiteListAppBean;
import com.pelrotra.cameraandmicblocker.utils.AppUtils;
import com.pelrotra.cameraandmicblocker.utils.DatabaseUtil;
import com.pelrotra.cameraandmicblocker.utils.Logger;

import java.util.List;

public class UninstallAppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.e("Uninstall Application:-->", "" + intent.getDataString());
        String packageName = intent.getDataString();
        packageName = packageName.replace("package:", "");
        Logger.e("Uninstall Package:-->", "packageName:-->" + packageName);

        // Fallback name handed to deleteShortCut when no white-list entry matches the package.
        String application_name = "Aaaaaaaa";
        List<WhiteListAppBean> array_list = DatabaseUtil.getInstance(context).getWhiteAppList();
        // Every entry is scanned without breaking, so if a package appears more than once the last
        // match's name is used.
        for (WhiteListAppBean bean : array_list) {
            if (bean.getPackageName().equals(packageName)) {
                application_name = bean.getName();
            }
        }
        AppUtils.getInstance().deleteShortCut(context, packageName, application_name);
        // The row is removed only after its name was read above, since the lookup depends on it.
        DatabaseUtil.getInstance(context).deleteWhiteListApp(packageName);
    }
}
