/*
 * On each broadcast it receives, such as the repeating alarm from
 * BatteryMonitoringScheduleReceiver, it starts BatteryChangeService under a wake lock, and
 * AutoCleanService too when both the license and auto-clean settings are on. Any exception is
 * printed and dropped.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.service;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import tr.com.pelvedor.mobilesecurity.batterysaver.helpers.PelvedorSettings;

public class BatteryMonitoringReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

             startWakefulService(context, new Intent(context, BatteryChangeService.class));

            if (PelvedorSettings.getInstance().isLicenseKeyActivated() && PelvedorSettings.getInstance().getAutoCleanActive()){
                 startWakefulService(context, new Intent(context, AutoCleanService.class));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
