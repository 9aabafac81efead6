package tr.com.pelvedor.mobilesecurity.batterysaver;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import tr.com.pelvedor.mobilesecurity.batterysaver.billing.BillingService;
import tr.com.pelvedor.mobilesecurity.batterysaver.models.FavoriteAppModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part in the tests: what Android and the user hand the app.
 */
final class Device {

    private Device() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The battery state, as the sticky broadcast Android keeps and repeats to new receivers. */
    static void battery(int level, int status) {
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4123)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
        idle();
    }

    static void discharging(int level) {
        battery(level, BatteryManager.BATTERY_STATUS_DISCHARGING);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void elapse(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Lets the main thread run until the app's background work has made condition true. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            assertTrue("still waiting after 10 s", tries < 200);
            Thread.sleep(50);
            idle();
        }
    }

    static void install(String packageName, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.processName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** A game, a mail app the user keeps as a favorite, and a system app. */
    static void installAppsAndFavorite() {
        install("com.example.game", "Game", false);
        install("com.example.mail", "Mail", false);
        install("com.example.system", "System", true);
        FavoriteAppModel favorite = new FavoriteAppModel();
        favorite.appName = "Mail";
        favorite.appPath = "com.example.mail";
        new SaverModeDAO(app()).createFavoriteAppMode(favorite);
    }

    /** Of those only the game is neither a system app nor a favorite; the app spares itself too. */
    static void assertSystemAppsAndFavoritesSpared() {
        assertEquals(new HashSet<>(Arrays.asList("com.example.game")), new HashSet<>(KillRecorder.KILLED));
    }

    /** The user grants usage access; the system then has today's use of packageName. */
    static void grantUsageAccess(String packageName, long foregroundMillis) {
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        UsageStatsManager usage = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(packageName).setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE)
                .setTotalTimeInForeground(foregroundMillis).build());
    }

    /** The billing stand-in's owned items, which test code alone may change. */
    @SuppressWarnings("unchecked")
    static Set<String> ownedItems() throws ReflectiveOperationException {
        Field owned = BillingService.class.getDeclaredField("OWNED");
        owned.setAccessible(true);
        return (Set<String>) owned.get(null);
    }

    /** Test code alone may make the billing stand-in report premium as paid. */
    static void paidPremium() throws ReflectiveOperationException {
        ownedItems().add(BillingActivity.SKU_PREMIUM);
    }

    /** Buys premium the way the user does: settings, manage licence, buy. */
    static void buyLicence() throws ReflectiveOperationException {
        paidPremium();
        BatterySettings settings = Robolectric.buildActivity(BatterySettings.class).setup().get();
        settings.findViewById(R.id.manageLicenseLayout).performClick();
        next(BillingActivity.class).findViewById(R.id.buyButton).performClick();
    }

    /** The user opens the app, with usage access granted, on a battery at 40 %. */
    static MainActivity openMainScreen() {
        grantUsageAccess("com.example.game", 60000);
        discharging(40);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps an entry of the main screen's slide menu and opens the screen it starts. */
    static <T extends Activity> T fromMenu(MainActivity main, int position, Class<T> screen) {
        shadowOf((ListView) main.findViewById(R.id.slide_menu)).performItemClick(position);
        return next(screen);
    }

    /** The intent of the activity started last, the one Android now shows. */
    static Intent lastStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The services the app asked Android to start since the last call. */
    static List<String> startedServices() {
        List<String> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(app()).getNextStartedService()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        return started;
    }

    /** Opens the activity started last, as Android would. */
    static <T extends Activity> T next(Class<T> expected) {
        Intent intent = lastStarted();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The frames Android draws: they move a view's scroll animation on. */
    static void frames(View view) {
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            view.computeScroll();
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
