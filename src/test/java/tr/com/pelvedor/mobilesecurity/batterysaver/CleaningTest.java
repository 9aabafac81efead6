/*
 * Drives the cleaning screens through Robolectric as a user would. Device sets up the battery
 * broadcast, the installed packages, the stored favorite and the usage statistics. Most tests tap
 * an entry, check which packages KillRecorder saw killed, then advance the main looper's clock by
 * 8 s so the screen's wait ends. They then open the activity it started with next and read the
 * result text. running starts real processes named after packages and registers them in
 * KillRecorder.RUNNING; the test that uses them destroys them in a finally block.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import tr.com.pelvedor.mobilesecurity.batterysaver.adapters.RunningAppsAdapter;
import tr.com.pelvedor.mobilesecurity.batterysaver.models.RemainingTimeModel;
import tr.com.pelvedor.mobilesecurity.batterysaver.models.RunningAppInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tr.com.pelvedor.mobilesecurity.batterysaver.Device.*;

/** Jobs 5 to 9: one-tap optimize, battery saving, the cooler, the result page and battery details. */
@RunWith(RobolectricTestRunner.class)
public class CleaningTest {

    @Test
    public void oneTapOptimizeKillsOtherAppsThenShowsTheRemainingTime() {
        MainActivityPushAnimation push = tapOnMainScreen(R.id.roundWaveView, MainActivityPushAnimation.class);

        // Checked straight after the tap, since the kills happen before the waiting screen moves
        // on.
        assertSystemAppsAndFavoritesSpared();
        elapse(8);
        assertTrue(push.isFinishing());
        BatteryResultPage result = next(BatteryResultPage.class);
        // The estimate at 40 % is 10.55 h, and 0.55 h is 33 min.
        assertEquals("Remaining battery time: 10 h 33 min", text(result, R.id.textResult));
    }

    @Test
    public void batterySavingKillsByTheSameRuleThenShowsTheResult() {
        tapOnMainScreen(R.id.super_saving_layout, BatterySaving.class);

        assertSystemAppsAndFavoritesSpared();
        elapse(8);
        assertEquals("Remaining battery time: 10 h 33 min", text(next(BatteryResultPage.class), R.id.textResult));
    }

    @Test
    public void coolerRowLeadsToTheResultPageAfterKillingOtherApps() {
        tapOnMainScreen(R.id.battery_cooler_layout, EmptyAppListControl.class);

        assertSystemAppsAndFavoritesSpared();
        elapse(8);
        // The cooler's result page shows the condition text instead of a time.
        assertEquals(app().getString(R.string.condition_text), text(next(BatteryResultPage.class), R.id.textResult));
    }

    @Test
    public void coolerListsRunningAppsWithTheirUsageShareAndClosesThem() throws Exception {
        installAppsAndFavorite();
        // Music is neither a system app nor a favorite, so it gives the list a third running app.
        install("com.example.music", "Music", false);
        grantUsageAccess("com.example.game", 36000000);
        Process game = running("com.example.game");
        Process mail = running("com.example.mail");
        Process music = running("com.example.music");
        try {
            discharging(40);
            Robolectric.buildActivity(MainActivity.class).setup();
            discharging(39);
            BatteryCooler cooler = Robolectric.buildActivity(BatteryCooler.class, new Intent(app(), BatteryCooler.class)).setup().get();
            // The broadcast's temperature extra is 312 tenths of a degree, shown as 31.2°C.
            assertEquals("31.2°C", text(cooler, R.id.batteryTempText));
            assertEquals("Battery health: good", text(cooler, R.id.batteryHealthText));
            ListView list = cooler.findViewById(R.id.content_list_running_apps_listview);
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("Game", ((TextView) row.findViewById(R.id.installed_application_row_app_name)).getText().toString());
            // 10 h of use against the 10.55 h estimate at level 40
            assertEquals(app().getString(R.string.activity_main_under_1_percentage_value), ((TextView) row.findViewById(R.id.installed_application_row_power_usage_textView)).getText().toString());

            // Closing one row kills only that app and drops its row, which leaves Mail and Music.
            row.findViewById(R.id.installed_application_row_close_button).performClick();
            assertEquals(Arrays.asList("com.example.game"), KillRecorder.KILLED);
            assertEquals(2, list.getAdapter().getCount());

            // the other running apps close, and with the last of them the list empties
            shadowOf(app()).clearNextStartedActivities();
            cooler.findViewById(R.id.btnBatteryCool).performClick();
            // Mail is killed here although it is a favorite: the cool button closes every app
            // still in the list, in list order.
            assertEquals(Arrays.asList("com.example.game", "com.example.mail", "com.example.music"), KillRecorder.KILLED);
            assertEquals(app().getString(R.string.condition_text), text(next(BatteryResultPage.class), R.id.textResult));
            // getNextStartedActivity consumes the intent, so null here means only one result page
            // was started.
            assertNull(lastStarted());
        } finally {
            // The real processes are destroyed even when an assertion fails.
            game.destroy();
            mail.destroy();
            music.destroy();
        }
    }

    @Test
    public void usageShareIsEachRowsOwnAndAtMostAHundred() {
        grantUsageAccess("com.example.game", 36000000);
        grantUsageAccess("com.example.idle", 0);
        // a battery that drained a level every 36 s, now at 6 %: 3.6 min left against 10 h of use
        new SaverModeDAO(app()).createRemainingTime(new RemainingTimeModel(7236000, 201));
        discharging(6);
        Robolectric.buildActivity(MainActivity.class).setup();
        discharging(5);
        // Built directly, without the cooler, so that only the adapter's share rule is tested.
        RunningAppsAdapter adapter = new RunningAppsAdapter(app(), R.layout.installed_application_row, new ArrayList<>(Arrays.asList(
                new RunningAppInfo(null, "Game", "com.example.game"), new RunningAppInfo(null, "Mail", "com.example.mail"))));
        View row = adapter.getView(0, null, null);
        TextView share = row.findViewById(R.id.installed_application_row_power_usage_textView);
        assertEquals("%100", share.getText().toString());
        // the row comes back for an app with no usage of its own
        adapter.getView(1, row, null);
        // Mail has no usage record, so the reused row's text is cleared instead of staying at
        // %100.
        assertEquals("", share.getText().toString());
    }

    @Test
    public void resultPageAndBatteryDetailsShowBatteryAndStorageFigures() {
        grantUsageAccess("com.example.game", 60000);
        discharging(85);
        BatteryResultPage result = Robolectric.buildActivity(BatteryResultPage.class,
                new Intent(app(), BatteryResultPage.class).putExtra("batteryResult", "9 h 0 min")).setup().get();
        assertEquals("Remaining battery time: 9 h 0 min", text(result, R.id.textResult));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The same figures are checked on the result page and on the details screen opened from
        // menu entry 1.
        for (Activity screen : new Activity[]{result, fromMenu(main, 1, BatteryDetails.class)}) {
            assertEquals("% 85", text(screen, R.id.activity_main_battery_level_value));
            // These come from Device.battery: 4123 mV shows as 4.1 V, and level 85 of scale 100 as
            // % 85.
            assertEquals("4.1 V", text(screen, R.id.activity_main_battery_voltage_value));
            assertEquals("31.2°C", text(screen, R.id.activity_main_battery_temprature_value));
            assertEquals("Battery health: good", text(screen, R.id.activity_main_battery_health_value));
            assertEquals("Li-ion", text(screen, R.id.activity_main_battery_technology_value));
            // Capacity and storage depend on the machine running the test, so only their format is
            // checked; storage accepts either decimal mark.
            assertTrue(text(screen, R.id.activity_main_battery_capacity_value).matches("\\d+ mAh"));
            for (int id : new int[]{R.id.activity_storage_info_free_value, R.id.activity_storage_info_total_value, R.id.activity_storage_info_used_value}) {
                assertTrue(text(screen, id).matches("\\d+[.,]\\d\\d GB"));
            }
        }
    }

    @Test
    public void resultPageWhileChargingSaysTheBatteryIsOptimized() {
        battery(60, BatteryManager.BATTERY_STATUS_CHARGING);
        // without usage access
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app().getPackageName(), AppOpsManager.MODE_IGNORED);
        BatteryResultPage result = Robolectric.buildActivity(BatteryResultPage.class,
                new Intent(app(), BatteryResultPage.class).putExtra("batteryResult", "1 h 0 min")).setup().get();
        // While charging, the optimized message replaces the handed-over time, even without usage
        // access.
        assertEquals(app().getString(R.string.battery_optimized), text(result, R.id.textResult));
        assertEquals("Battery health: good", text(result, R.id.activity_main_battery_health_value));
    }

    @Test
    public void resultPageComputesTheTimeWhenNoneIsHandedOverAndKeepsItsResultWhenRecreated() {
        discharging(85);
        // With no extra, the page works out the time itself: 22 h 25 min at 85 %.
        assertEquals("Remaining battery time: 22 h 25 min", text(Robolectric.buildActivity(BatteryResultPage.class).setup().get(), R.id.textResult));

        ActivityController<BatteryResultPage> cooled = Robolectric.buildActivity(BatteryResultPage.class,
                new Intent(app(), BatteryResultPage.class).putExtra("batteryResult", "batteryCooler")).setup();
        // After recreation the cooler's result, the condition text, is still shown.
        cooled.recreate();
        assertEquals(app().getString(R.string.condition_text), text(cooled.get(), R.id.textResult));
    }

    @Test
    public void cleaningScreensRecreatedWhileWaitingOpenOneResultPageWithTheirResult() {
        installAppsAndFavorite();
        discharging(40);
        for (Class<? extends Activity> screen : Arrays.asList(MainActivityPushAnimation.class, BatterySaving.class, EmptyAppListControl.class)) {
            // Each screen is recreated straight after setup, while its wait is still running.
            Robolectric.buildActivity(screen, new Intent(app(), screen).putExtra("remainingTimeValue", "10 h 33 min")).setup().recreate();
            elapse(8);
            Intent result = lastStarted();
            assertEquals(BatteryResultPage.class.getName(), result.getComponent().getClassName());
            // The cooler hands over the marker batteryCooler; the other two pass on their
            // remainingTimeValue extra.
            assertEquals(screen == EmptyAppListControl.class ? "batteryCooler" : "10 h 33 min", result.getStringExtra("batteryResult"));
            // Recreating must not start a second result page.
            assertNull(lastStarted());
        }
    }

    /** With the test apps installed and the battery at 40 %, the user taps a main-screen entry. */
    private static <T extends Activity> T tapOnMainScreen(int id, Class<T> screen) {
        installAppsAndFavorite();
        discharging(40);
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(id).performClick();
        return next(screen);
    }

    /** A process on this machine that runs under an installed app's package name, until it is killed. */
    private static Process running(String packageName) throws java.io.IOException {
        // exec -a gives the process the package name as its argv[0], and cat then waits on its
        // open stdin, so the process runs until destroyed.
        Process process = new ProcessBuilder("bash", "-c", "exec -a " + packageName + " cat").start();
        KillRecorder.RUNNING.put(packageName, process);
        return process;
    }
}
