/*
 * Robolectric tests of the background side. BatteryChangeService reacts to battery changes set
 * through Device helpers, and AutoCleanService kills apps through the KillRecorder shadow. The
 * receivers and WakefulService start these services again. Each test prepares settings or licence
 * state, drives battery levels, broadcasts or service lifecycles, then checks notifications,
 * killed packages, radio state, scheduled alarms and started services. Work that runs on other
 * threads is waited for with await or a short sleep before checking.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.display.DisplayManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Display;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import tr.com.pelvedor.mobilesecurity.batterysaver.helpers.PelvedorSettings;
import tr.com.pelvedor.mobilesecurity.batterysaver.models.SaverMode;
import tr.com.pelvedor.mobilesecurity.batterysaver.service.AutoCleanService;
import tr.com.pelvedor.mobilesecurity.batterysaver.service.BatteryChangeService;
import tr.com.pelvedor.mobilesecurity.batterysaver.service.BatteryMonitoringReceiver;
import tr.com.pelvedor.mobilesecurity.batterysaver.service.WakefulService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tr.com.pelvedor.mobilesecurity.batterysaver.Device.*;

/** Jobs 16 to 18: battery monitoring, auto clean and the receivers that restart them. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Null when no notification with that id is showing, which the low- and full-battery checks
     * rely on.
     */
    private static Notification notification(int id) {
        return shadowOf(app().getSystemService(NotificationManager.class)).getNotification(id);
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void monitoringRecordsDrainHistoryAndBroadcastsTheRemainingTime() throws Exception {
        // This zone's half-hour offset would show in the text if the drain duration were formatted
        // as a clock time.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        discharging(80);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The pause makes the drain from 80 to 78 % last at least 100 ms, the lower bound asserted
        // for the single history row.
        Thread.sleep(100);
        discharging(78);
        Cursor history = new SaverModeDAO(app()).getAllRemainingTime();
        assertTrue(history.moveToFirst());
        assertTrue(history.getLong(1) >= 100);
        // Exactly one row is written for the change, holding its duration and the 2 points
        // dropped.
        assertEquals(2, history.getInt(2));
        assertFalse(history.moveToNext());
        // seconds of drain times 78, a duration in any time zone
        assertTrue(BaseApplication.get_remainingTimeBase().matches("0 h \\d+ min"));

        // Starting to charge replaces the estimate with the time to full, both in BaseApplication
        // and on the open screen.
        battery(40, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals("3 h 57 min", BaseApplication.get_remainingTimeBase());
        assertEquals("3 h 57 min", text(main, R.id.batteryRemaining));
    }

    @Test
    public void fastChargingClosesAppsTurnsRadiosOffAndNotifiesOnce() {
        installAppsAndFavorite();
        PelvedorSettings settings = PelvedorSettings.getInstance();
        // Fast charging and its Bluetooth, Wi-Fi and location options are committed before
        // charging starts.
        settings.setFastChargingSwitch(true);
        settings.setBluetoothCheckBox(true);
        settings.setWifiCheckBox(true);
        settings.setLocation(true);
        settings.commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        app().getSystemService(WifiManager.class).setWifiEnabled(true);
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // The switch to charging at 50 % closes apps, turns Bluetooth and Wi-Fi off, posts the
        // location notification under id 1 and sets brightness to 76.
        battery(50, BatteryManager.BATTERY_STATUS_CHARGING);
        assertSystemAppsAndFavoritesSpared();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertFalse(app().getSystemService(WifiManager.class).isWifiEnabled());
        assertEquals(app().getString(R.string.fast_charge_location_message), title(notification(1)));
        assertEquals(76, Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));

        // With the record cleared, further charging and a full battery kill nothing, so the
        // cleanup is not repeated while charging continues.
        KillRecorder.KILLED.clear();
        battery(51, BatteryManager.BATTERY_STATUS_CHARGING);
        battery(100, BatteryManager.BATTERY_STATUS_FULL);
        assertTrue(KillRecorder.KILLED.isEmpty());
    }

    @Test
    public void lowAndThenFullBatteryAreNotified() {
        PelvedorSettings.getInstance().setHighPowerNotiCheckBox(true);
        PelvedorSettings.getInstance().setLowPowerNotiCheckBox(true);
        PelvedorSettings.getInstance().commit();
        // The low notification, id 3, appears on reaching 20 % and not at 21 %; once cancelled, it
        // is not posted again at 19 %.
        discharging(21);
        assertNull(notification(3));
        discharging(20);
        assertEquals(app().getString(R.string.battery_low_noti_title), title(notification(3)));
        app().getSystemService(NotificationManager.class).cancelAll();
        discharging(19);
        assertNull(notification(3));

        // The full notification, id 2, waits for status full at 100 % and is not posted at 99 %
        // while charging.
        battery(99, BatteryManager.BATTERY_STATUS_CHARGING);
        assertNull(notification(2));
        battery(100, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals(app().getString(R.string.battery_high_noti_title), title(notification(2)));
    }

    @Test
    public void screenOffInDefaultModeClosesAppsOnBatteryChange() {
        installAppsAndFavorite();
        PowerManager power = app().getSystemService(PowerManager.class);
        shadowOf(power).setIsScreenOn(false);
        // Screen off alone kills nothing. It also takes the default mode as the latest saver-mode
        // row, and turning the screen back on stops the kills again.
        discharging(60);
        assertTrue(KillRecorder.KILLED.isEmpty());

        new SaverModeDAO(app()).createSaverMode(new SaverMode("defaultMode", "1", "1", "128", "0", "0"));
        discharging(59);
        assertSystemAppsAndFavoritesSpared();

        KillRecorder.KILLED.clear();
        shadowOf(power).setIsScreenOn(true);
        discharging(58);
        assertTrue(KillRecorder.KILLED.isEmpty());
    }

    /**
     * Auto clean needs both a licence and the active flag, committed before the service starts.
     */
    private static void licensedAutoClean() throws Exception {
        buyLicence();
        PelvedorSettings.getInstance().setAutoCleanActive(true);
        PelvedorSettings.getInstance().commit();
    }

    @Test
    public void autoCleanRunsInTheForegroundKillsAppsAndSchedulesMonitoring() throws Exception {
        installAppsAndFavorite();
        licensedAutoClean();
        // The result is discarded so that the list checked at the end holds only services started
        // after this point.
        startedServices();
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> reported = new ArrayList<>();
        // The recorder replaces the host's handler before the service is created, so the handler
        // the service installs wraps it.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> reported.add(error));
        AutoCleanService service = Robolectric.buildService(AutoCleanService.class).create().startCommand(0, 1).get();
        // a crash still reaches the host's handler
        Throwable crash = new IllegalStateException();
        // A crash raised through whatever handler is now the default must reach the recorder
        // exactly once, which shows the service's handler passes errors on.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        Thread.setDefaultUncaughtExceptionHandler(host);
        assertEquals(Arrays.asList(crash), reported);

        assertEquals(app().getString(R.string.background_service_title), title(shadowOf(service).getLastForegroundNotification()));
        // Killing happens off the test thread, so the test waits for it; the mail package must be
        // spared.
        await(() -> KillRecorder.KILLED.contains("com.example.game"));
        assertFalse(KillRecorder.KILLED.contains("com.example.mail"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app().getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // Monitoring is scheduled to repeat every 600,000 ms through BatteryMonitoringReceiver,
        // and a screen-off receiver is registered.
        assertEquals(600000, alarm.interval);
        assertEquals(BatteryMonitoringReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(app()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        assertEquals(Arrays.asList(BatteryChangeService.class.getName(), AutoCleanService.class.getName()), startedServices());
    }

    @Test
    public void autoCleanLeavesAppsAloneWhileTheScreenIsOff() throws Exception {
        installAppsAndFavorite();
        licensedAutoClean();
        // With the display off, the service is created, given 300 ms and the main looper drained,
        // and still nothing is killed.
        shadowOf(app().getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY)).setState(Display.STATE_OFF);
        Robolectric.buildService(AutoCleanService.class).create();
        Thread.sleep(300);
        idle();
        assertTrue(KillRecorder.KILLED.isEmpty());
    }

    @Test
    public void receiversRestartTheServicesAsTheAlarmAndBroadcastsArrive() throws Exception {
        startedServices();
        // Without a licence, the restart broadcast starts only battery monitoring.
        app().sendBroadcast(new Intent("tr.com.pelvedor.mobilesecurity.batterysaver.restart.service"));
        idle();
        assertEquals(Arrays.asList(BatteryChangeService.class.getName()), startedServices());

        licensedAutoClean();
        startedServices();
        // With auto clean licensed and active, connecting power starts both services.
        app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        assertEquals(Arrays.asList(BatteryChangeService.class.getName(), AutoCleanService.class.getName()), startedServices());

        app().sendBroadcast(new Intent("tr.com.pelvedor.mobilesecurity.batterysaver.schedule.receiver"));
        idle();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app().getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // Firing the alarm set by the schedule broadcast starts both services again.
        alarm.operation.send();
        idle();
        assertEquals(Arrays.asList(BatteryChangeService.class.getName(), AutoCleanService.class.getName()), startedServices());
    }

    @Test
    public void stoppedAutoCleanIsRestartedThroughWakefulService() throws Exception {
        licensedAutoClean();
        // Destroying auto clean while it is active starts WakefulService last.
        Robolectric.buildService(AutoCleanService.class).create().destroy();
        List<String> started = startedServices();
        assertEquals(WakefulService.class.getName(), started.get(started.size() - 1));

        Robolectric.buildService(WakefulService.class).create().startCommand(0, 1);
        // WakefulService starts auto clean again while the flag is on. After the flag is turned
        // off, a second start stops a service instead.
        await(() -> startedServices().contains(AutoCleanService.class.getName()));

        PelvedorSettings.getInstance().setAutoCleanActive(false);
        Robolectric.buildService(WakefulService.class).create().startCommand(0, 2);
        await(() -> shadowOf(app()).getNextStoppedService() != null);
    }
}
