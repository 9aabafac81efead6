/*
 * Shows a waiting screen, then either hands over to the cooler screen or stops background apps and
 * opens the result page. Below Android N it first asks RunningApps for running apps; a non-empty
 * list only schedules BatteryCooler. If that list is empty, and always on N and above, it goes
 * through every installed non-system app other than this one that is not a stored favorite and
 * asks ActivityManager to kill its background processes, then schedules BatteryResultPage with
 * "batteryCooler". Whichever screen was chosen opens after a random 5 to 8 second delay on
 * handler, which onDestroy and onBackPressed clear.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import tr.com.pelvedor.mobilesecurity.batterysaver.helpers.RunningApps;
import tr.com.pelvedor.mobilesecurity.batterysaver.models.FavoriteAppModel;
import tr.com.pelvedor.mobilesecurity.batterysaver.models.RunningAppInfo;

public class EmptyAppListControl extends AppCompatActivity {
    private ActivityManager mActivityManager;
    /**
     * Holds the single delayed start posted in onCreate; onDestroy and onBackPressed remove it
     * through this same instance.
     */
    private Handler handler;
    private SaverModeDAO saverModeDAO;
    /**
     * Read once in onCreate before any process is killed; entries are matched to packages by
     * comparing getAppPath with the package name.
     */
    private List<FavoriteAppModel> favoriteAppModelsList;
    private ArrayList<RunningAppInfo> appList = new ArrayList<RunningAppInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_app_list);

        mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        handler = new Handler();
        final RunningApps runningApps = new RunningApps();
        final Random random = new Random();
        final PackageManager pm = getPackageManager();
        saverModeDAO = new SaverModeDAO(this);
        favoriteAppModelsList = saverModeDAO.getAllFavoriteApp();

        // nextInt(4) yields 0 to 3, so resultRun is 1 to 4 and every delay (resultRun + 4) * 1000
        // lies between 5000 and 8000 ms; for example 3 gives 7000 ms.
        int resultRun = random.nextInt(4) + 1;

        // Only below Android N is RunningApps consulted; from N on the code goes straight to the
        // installed-app loop.
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            appList = runningApps.getRunningApps(getApplicationContext());
            // A non-empty running list skips all killing here and only schedules the cooler
            // screen.
            if (appList.size() > 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getApplicationContext(), BatteryCooler.class);
                        startActivity(intent);
                        finish();

                    }
                }, (resultRun + 4) * 1000);
            } else {

                List<ApplicationInfo> packages;
                // Flag 0 asks for every installed app with no extra metadata; the loop does all
                // the filtering itself.
                packages = pm.getInstalledApplications(0);

                for (ApplicationInfo packageInfo : packages) {
                    // FLAG_SYSTEM has bit value 1, so this test skips system apps.
                    if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                        continue;
                    }
                    // This app itself is never stopped.
                    if (packageInfo.packageName.equals(getPackageName())) {
                        continue;
                    }
                    if (favoriteAppModelsList.size() > 0) {
                        // favorite apps are left running
                        boolean isFavorite = false;
                        // Scans every favorite without stopping early; any match keeps the package
                        // running.
                        for (int x = 0; x < favoriteAppModelsList.size(); x++) {
                            if (packageInfo.packageName.equals(favoriteAppModelsList.get(x).getAppPath())) {
                                isFavorite = true;
                            }
                        }
                        if (!isFavorite) {
                            mActivityManager.killBackgroundProcesses(packageInfo.packageName);
                        }
                    } else {
                        // With no favorites stored, every remaining non-system app other than this
                        // one is a target.
                        mActivityManager.killBackgroundProcesses(packageInfo.packageName);
                    }
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Intent intent = new Intent(getApplicationContext(), BatteryResultPage.class);
                        // The extra tells BatteryResultPage which action produced this result.
                        intent.putExtra("batteryResult", "batteryCooler");
                        startActivity(intent);
                        finish();
                    }
                }, (resultRun + 4) * 1000);
            }
        } else {

            List<ApplicationInfo> packages;
            // Same filtering as the empty-list branch below N: system apps, this app and favorites
            // are skipped.
            packages = pm.getInstalledApplications(0);

            for (ApplicationInfo packageInfo : packages) {

                if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                    continue;
                }
                if (packageInfo.packageName.equals(getPackageName())) {
                    continue;
                }
                if (favoriteAppModelsList.size() > 0) {
                    // favorite apps are left running
                    boolean isFavorite = false;
                    for (int x = 0; x < favoriteAppModelsList.size(); x++) {
                        if (packageInfo.packageName.equals(favoriteAppModelsList.get(x).getAppPath())) {
                            isFavorite = true;
                        }
                    }
                    if (!isFavorite) {
                        mActivityManager.killBackgroundProcesses(packageInfo.packageName);
                    }
                } else {
                    mActivityManager.killBackgroundProcesses(packageInfo.packageName);
                }
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    Intent intent = new Intent(getApplicationContext(), BatteryResultPage.class);
                    intent.putExtra("batteryResult", "batteryCooler");
                    startActivity(intent);
                    finish();

                }
            }, (resultRun + 4) * 1000);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Drops the pending start of the result page, so a destroyed screen opens none; a recreated
     * one posts its own.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // Back returns to MainActivity and cancels the pending start, so the delayed screen does
        // not open on top of it.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
        handler.removeCallbacksAndMessages(null);
        super.onBackPressed();
    }
}
