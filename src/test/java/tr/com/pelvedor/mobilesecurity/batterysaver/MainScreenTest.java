/*
 * Robolectric tests of the main screen, built on the Device helpers. Each test sets battery and
 * permission state, builds MainActivity, then checks its views, started intents, dialogs and
 * stored settings. The remaining-time estimate, the usage-access guide's timed animation, the
 * drawer menu and the hashed device id are all observed from outside, through views, preferences
 * and the remaining-time history table.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.TimeZone;

import tr.com.pelvedor.mobilesecurity.batterysaver.helpers.HashHelper;
import tr.com.pelvedor.mobilesecurity.batterysaver.helpers.PelvedorSettings;
import tr.com.pelvedor.mobilesecurity.batterysaver.models.RemainingTimeModel;
import tr.com.pelvedor.mobilesecurity.batterysaver.service.BatteryChangeService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tr.com.pelvedor.mobilesecurity.batterysaver.Device.*;

/** Jobs 1 to 4: the main screen, its slide menu, the usage-access guide and the device id. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void mainScreenShowsBatteryStateAndEstimateAndAsksForUsageAccess() {
        // The expected 10 h 33 min here and 13 h 11 min at 50 % further down are in the same ratio
        // as the levels: 633 min × 50 / 40 ≈ 791 min.
        discharging(40);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("% 40", text(main, R.id.chargingText));
        assertEquals("Battery health: good", text(main, R.id.batteryHealth));
        assertEquals("10 h 33 min", text(main, R.id.batteryRemaining));
        // Opening the screen starts BatteryChangeService and binds it, and by the end of setup
        // BaseApplication holds the bound instance.
        assertEquals(BatteryChangeService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertNotNull(((BaseApplication) app()).getBatteryChangeService());
        // Without usage access, the overlay asking for it covers the screen and the saver actions
        // stay hidden.
        assertTrue(shown(main, R.id.activity_main_overlay_layout));
        assertFalse(shown(main, R.id.battery_saver_layout));
    }

    @Test
    public void appIsInTheForegroundOnlyWhileAScreenIsResumed() {
        discharging(40);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(BaseApplication.isAppOnForeground());
        // Pausing the only resumed screen is enough to leave the foreground.
        main.pause();
        assertFalse(BaseApplication.isAppOnForeground());
    }

    @Test
    public void withUsageAccessTheActionsShowAndWriteSettingsIsAskedFor() {
        // Putting the write-settings app op in the errored state is what makes the screen raise
        // the dialog checked below.
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ERRORED);
        MainActivity main = openMainScreen();

        assertFalse(shown(main, R.id.activity_main_overlay_layout));
        assertTrue(shown(main, R.id.battery_saver_layout));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(main.getString(R.string.redirect_System), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the dialog opens the system write-settings page; idle lets the work queued by
        // the click run first.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, lastStarted().getAction());
    }

    @Test
    public void slideMenuOpensFromHomeIconAndItsEntriesOpenTheirScreens() {
        MainActivity main = openMainScreen();
        ListView menu = main.findViewById(R.id.slide_menu);
        // Without a licence the menu has three entries.
        assertEquals(3, menu.getCount());

        shadowOf(main).clickMenuItem(android.R.id.home);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer opens by animation, so frames are run before its state is read.
        frames(drawer);
        assertTrue(drawer.isDrawerOpen(main.findViewById(R.id.drawer_pane)));
        shadowOf(menu).performItemClick(1);
        assertEquals(BatteryDetails.class.getName(), lastStarted().getComponent().getClassName());
        // Choosing an entry both starts its screen and finishes the main one.
        assertTrue(main.isFinishing());
    }

    @Test
    public void premiumSupportIsInTheMenuOnlyWithAnActiveLicence() throws Exception {
        buyLicence();
        discharging(40);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = main.findViewById(R.id.slide_menu);
        // The licence adds premium support as a fourth entry, at position 3.
        assertEquals(4, menu.getCount());
        shadowOf(menu).performItemClick(3);
        assertEquals(PremiumSupport.class.getName(), lastStarted().getComponent().getClassName());
    }

    @Test
    public void usageAccessButtonOpensTheSettingsThenTheLoopingGuide() {
        discharging(40);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.activity_main_usage_permissions_button).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, lastStarted().getAction());

        // The guide appears one second after the settings page opens. Its switch is visible at six
        // seconds and hidden again three seconds later.
        elapse(1);
        AppUsagesOverlayActivity guide = next(AppUsagesOverlayActivity.class);
        elapse(5);
        assertTrue(shown(guide, R.id.activity_app_usages_overlay_switch));
        elapse(3);
        assertFalse(shown(guide, R.id.activity_app_usages_overlay_switch));
        guide.findViewById(R.id.activity_app_usages_overlay_ok_button).performClick();
        assertTrue(guide.isFinishing());
        // the loop ends with the screen
        elapse(10);
        // Over seven one-second steps the hand's offset must not change, showing that no timer
        // still moves the finished guide's views.
        View hand = guide.findViewById(R.id.activity_app_usages_overlay_touch);
        float resting = hand.getTranslationY();
        for (int second = 0; second < 7; second++) {
            elapse(1);
            assertEquals(resting, hand.getTranslationY(), 0);
        }
    }

    @Test
    public void deviceIdIsStoredHashedOnce() {
        // Reading the device id needs the phone permission; without it the stored id stays empty,
        // as the next test checks.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app().getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        discharging(40);
        Robolectric.buildActivity(MainActivity.class).setup();
        String stored = PelvedorSettings.getInstance().getIMEI();
        assertEquals(HashHelper.getMd5("Pelvedor356938035643809"), stored);

        // A different id on the next start is ignored, and the preferences still hold the first
        // hash.
        shadowOf((TelephonyManager) app().getSystemService(TelephonyManager.class)).setDeviceId("000000000000000");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(stored, app().getSharedPreferences("PelvedorBattery", 0).getString("IMEI", ""));
    }

    @Test
    public void withoutThePhonePermissionNoDeviceIdIsStored() {
        discharging(40);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("", PelvedorSettings.getInstance().getIMEI());
    }

    @Test
    public void remainingTimeWhileChargingIsTheTimeToFull() {
        battery(40, BatteryManager.BATTERY_STATUS_CHARGING);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // While charging, the label reads charging and the estimate is the time to fill the
        // remaining 60 points, 237 min here.
        assertEquals("3 h 57 min", text(main, R.id.batteryRemaining));
        assertEquals(main.getString(R.string.activity_main_battery_charging), text(main, R.id.chargingText));
    }

    @Test
    public void remainingTimeUsesTheDrainHistoryOnlyPastTwoHundredPoints() {
        // a duration, the same in every time zone
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // The two rows add up to 7,200,000 ms over 200 points. At exactly 200 points the history
        // is not used, so the level-based estimate stays instead of 36,000 ms × 50 = 30 min.
        SaverModeDAO dao = new SaverModeDAO(app());
        dao.createRemainingTime(new RemainingTimeModel(3600000, 100));
        dao.createRemainingTime(new RemainingTimeModel(3600000, 100));
        discharging(50);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("13 h 11 min", text(main, R.id.batteryRemaining));

        // A third row of 1 ms and 40 points takes the total past 200, so the reopened screen
        // switches to the history.
        dao.createRemainingTime(new RemainingTimeModel(1, 40));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 7,200,001 ms over 240 points at level 50: 1,500,000 ms
        assertEquals("0 h  25 min", text(main, R.id.batteryRemaining));
    }

    @Test
    public void remainingTimeBroadcastReachesBaseApplicationAndMainActivity() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        discharging(50);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The row is written after the screen was built, so the 25 min checked last comes from
        // recomputing on the broadcast, not from the 5 h 0 min text the broadcast carries.
        new SaverModeDAO(app()).createRemainingTime(new RemainingTimeModel(7200001, 240));

        app().sendBroadcast(new Intent(BatteryChangeService.BATTERY_CHANGE_SERVICE_REMAINING_TIME_BROADCAST_RECEIVER)
                .putExtra(BatteryChangeService.REMAINING_TIME, "5 h 0 min"));
        idle();
        // BaseApplication keeps the broadcast text exactly as sent.
        assertEquals("5 h 0 min", BaseApplication.get_remainingTimeBase());
        assertEquals("0 h  25 min", text(main, R.id.batteryRemaining));
    }
}
