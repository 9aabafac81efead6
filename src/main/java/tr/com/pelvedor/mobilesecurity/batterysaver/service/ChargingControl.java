/*
 * Broadcast receiver that, for any intent it gets, starts the battery-change service. When the
 * license is activated and auto-clean is enabled, it also starts the auto-clean service. It then
 * reads the battery thresholds from the saver-mode settings. On API 26 and above both starts use
 * startForegroundService, and below that plain startService. A new DAO is built on each broadcast
 * and kept in a field, so checking must only run after onReceive has set it.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;

import tr.com.pelvedor.mobilesecurity.batterysaver.SaverModeDAO;
import tr.com.pelvedor.mobilesecurity.batterysaver.helpers.PelvedorSettings;

public class ChargingControl extends BroadcastReceiver {
    private SaverModeDAO saverModeDAO;
    String txtLowBattery, txtHighBattery;
    Boolean charger = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("Charging Control Receiver");
        this.saverModeDAO = new SaverModeDAO(context);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            context.startService(new Intent(context, BatteryChangeService.class));

            if (PelvedorSettings.getInstance().isLicenseKeyActivated() && PelvedorSettings.getInstance().getAutoCleanActive()) {
                context.startService(new Intent(context, AutoCleanService.class));
            }
        } else {
            context.startForegroundService(new Intent(context, BatteryChangeService.class));

            if (PelvedorSettings.getInstance().isLicenseKeyActivated() && PelvedorSettings.getInstance().getAutoCleanActive()) {
                context.startForegroundService(new Intent(context, AutoCleanService.class));
            }
        }

        checking(context, charger);
    }

    public void checking(Context context, Boolean is_charging) {

        // Every row is read, so the fields end up holding columns 5 and 6 of the last row. An
        // empty table leaves them unchanged, which is null on a new instance.
        Cursor cr = saverModeDAO.getAllSettings();
        try {
            while (cr.moveToNext()) {
                txtLowBattery = cr.getString(5);
                txtHighBattery = cr.getString(6);
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
        // The close runs after the catch, so a failed read still releases the cursor.
        cr.close();


        // A missing or empty threshold becomes "0".
        if (txtLowBattery == null || txtLowBattery.isEmpty()) {
            txtLowBattery = "0";
        }

        if (txtHighBattery == null || txtHighBattery.isEmpty()) {
            txtHighBattery = "0";
        }
    }
}
