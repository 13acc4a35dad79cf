/*
 * Passes each alarm broadcast, unchanged, to AlarmJobIntentService so the notification work runs
 * as a background job.
 */
package kr.co.tordetor.threelinediary.common.remind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmJobIntentService.enqueueWork(context, intent);
    }
}
