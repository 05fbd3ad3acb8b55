/*
 * Either cancels a notification, for an intent whose action is "KILL_NOTIFICATION", or, for any
 * other or null intent, starts ServiceLove with the action made of the package name plus
 * "showadmob".
 */
package com.cydanix.iphone8.system.broadcast;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydanix.iphone8.system.service.ServiceLove;

public class BroadcastKillMe extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals("KILL_NOTIFICATION")) {
                int idNoti = intent.getIntExtra("data", 1);
                NotificationManager noti = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The id cancelled is the "data" extra plus 19; without the extra it defaults to
                // 1, so id 20 is cancelled.
                noti.cancel(idNoti + 19);
                return;
            }
        }
        Intent i = new Intent(context, ServiceLove.class);
        i.setAction(context.getPackageName() + "showadmob");
        context.startService(i);
    }
}
