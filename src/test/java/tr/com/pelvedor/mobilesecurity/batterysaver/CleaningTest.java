package tr.com.pelvedor.mobilesecurity.batterysaver;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tr.com.pelvedor.mobilesecurity.batterysaver.Device.*;

/** Jobs 5 to 9: one-tap optimize, battery saving, the cooler, the result page and battery details. */
@RunWith(RobolectricTestRunner.class)
public class CleaningTest {

    @Test
    public void oneTapOptimizeKillsOtherAppsThenShowsTheRemainingTime() {
        MainActivityPushAnimation push = tapOnMainScreen(R.id.roundWaveView, MainActivityPushAnimation.class);

        assertSystemAppsAndFavoritesSpared();
        elapse(8);
        assertTrue(push.isFinishing());
        BatteryResultPage result = next(BatteryResultPage.class);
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
        assertEquals(app().getString(R.string.condition_text), text(next(BatteryResultPage.class), R.id.textResult));
    }

    @Test
    public void coolerListsRunningAppsWithTheirUsageShareAndClosesThem() throws Exception {
        installAppsAndFavorite();
        grantUsageAccess("com.example.game", 36000000);
        Process game = running("com.example.game");
        try {
            discharging(40);
            Robolectric.buildActivity(MainActivity.class).setup();
            discharging(39);
            BatteryCooler cooler = Robolectric.buildActivity(BatteryCooler.class, new Intent(app(), BatteryCooler.class)).setup().get();
            assertEquals("31.2°C", text(cooler, R.id.batteryTempText));
            assertEquals("Battery health: good", text(cooler, R.id.batteryHealthText));
            ListView list = cooler.findViewById(R.id.content_list_running_apps_listview);
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("Game", ((TextView) row.findViewById(R.id.installed_application_row_app_name)).getText().toString());
            // 10 h of use against the 10.55 h estimate at level 40
            assertEquals("%0.95", ((TextView) row.findViewById(R.id.installed_application_row_power_usage_textView)).getText().toString());

            row.findViewById(R.id.installed_application_row_close_button).performClick();
            assertEquals(Arrays.asList("com.example.game"), KillRecorder.KILLED);
            assertEquals(0, list.getAdapter().getCount());

            cooler.findViewById(R.id.btnBatteryCool).performClick();
            assertEquals(Arrays.asList("com.example.game", "com.example.game"), KillRecorder.KILLED);
            assertEquals(app().getString(R.string.condition_text), text(next(BatteryResultPage.class), R.id.textResult));
        } finally {
            game.destroy();
        }
    }

    @Test
    public void resultPageAndBatteryDetailsShowBatteryAndStorageFigures() {
        grantUsageAccess("com.example.game", 60000);
        discharging(85);
        BatteryResultPage result = Robolectric.buildActivity(BatteryResultPage.class,
                new Intent(app(), BatteryResultPage.class).putExtra("batteryResult", "9 h 0 min")).setup().get();
        assertEquals("Remaining battery time: 9 h 0 min", text(result, R.id.textResult));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Activity screen : new Activity[]{result, fromMenu(main, 1, BatteryDetails.class)}) {
            assertEquals("% 85", text(screen, R.id.activity_main_battery_level_value));
            assertEquals("4.1 V", text(screen, R.id.activity_main_battery_voltage_value));
            assertEquals("31.2°C", text(screen, R.id.activity_main_battery_temprature_value));
            assertEquals("Battery health: good", text(screen, R.id.activity_main_battery_health_value));
            assertEquals("Li-ion", text(screen, R.id.activity_main_battery_technology_value));
            assertTrue(text(screen, R.id.activity_main_battery_capacity_value).matches("\\d+ mAh"));
            for (int id : new int[]{R.id.activity_storage_info_free_value, R.id.activity_storage_info_total_value, R.id.activity_storage_info_used_value}) {
                assertTrue(text(screen, id).matches("\\d+[.,]\\d\\d GB"));
            }
        }
    }

    @Test
    public void resultPageWhileChargingSaysTheBatteryIsOptimized() {
        battery(60, BatteryManager.BATTERY_STATUS_CHARGING);
        BatteryResultPage result = Robolectric.buildActivity(BatteryResultPage.class,
                new Intent(app(), BatteryResultPage.class).putExtra("batteryResult", "1 h 0 min")).setup().get();
        assertEquals(app().getString(R.string.battery_optimized), text(result, R.id.textResult));
    }

    /** With the test apps installed and the battery at 40 %, the user taps a main-screen entry. */
    private static <T extends Activity> T tapOnMainScreen(int id, Class<T> screen) {
        installAppsAndFavorite();
        discharging(40);
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(id).performClick();
        return next(screen);
    }

    /** A process on this machine that runs under an installed app's package name. */
    private static Process running(String packageName) throws java.io.IOException {
        return new ProcessBuilder("bash", "-c", "exec -a " + packageName + " cat").start();
    }
}
