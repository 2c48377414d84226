/*
 * When the alarm fires, hands the work to UseCameraNowService through enqueueWork, marking it as
 * an alarm and passing the alarm intent's oldState extra on as originalAppState1.
 */
package com.pelrotra.cameraandmicblocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelrotra.cameraandmicblocker.services.UseCameraNowService;

public class TakePicAlarmReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        //THIS CODE EXECUTES WHEN THE ALARM IS DUE
        Log.d("::WidgetError", "#12 Alarm Reciever was called");

        Intent serviceIntent = new Intent(context, UseCameraNowService.class);

        // setFlags replaces any earlier flags; the sum in addFlags equals a bitwise OR because the
        // two flags are distinct single bits.
        serviceIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK + Intent.FLAG_ACTIVITY_NEW_TASK);
        serviceIntent.putExtra("ThisIsAnAlarm","YES");
        serviceIntent.putExtra("originalAppState1",intent.getStringExtra("oldState"));

        UseCameraNowService.enqueueWork(context, serviceIntent);


    }
}
