/*
 * On any broadcast it receives, it schedules an inexact repeating RTC_WAKEUP alarm that sends
 * BatteryMonitoringReceiver a broadcast about 5 seconds from now and then roughly every 600000 ms.
 * FLAG_CANCEL_CURRENT cancels the earlier PendingIntent for the same intent before the new one is
 * made.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class BatteryMonitoringScheduleReceiver extends BroadcastReceiver {

    private static final long REPEAT_TIME = 1000 * 60 * 10;
    @Override
    public void onReceive(Context context, Intent intent) {

        AlarmManager service = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent i = new Intent(context, BatteryMonitoringReceiver.class);

        PendingIntent pending = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar cal = Calendar.getInstance();
        // start in 5 seconds
        cal.add(Calendar.SECOND, 5);

        // fetch every 10 minutes
        // InexactRepeating allows Android to optimize the energy consumption

        service.setInexactRepeating(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis(),REPEAT_TIME, pending);

    }

}
