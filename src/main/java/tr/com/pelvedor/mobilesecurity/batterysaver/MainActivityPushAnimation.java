/*
 * Shows an animation screen while stopping background apps, then opens the result page with the
 * remaining-time estimate it was started with. Below Android N it asks RunningApps for running
 * apps and, if any, kills each of those packages that is not a stored favorite. If none, and
 * always on N and above, it kills every installed non-system app except this one and the
 * favorites. Every branch reads "remainingTimeValue" from saved state or the start intent and,
 * after a random 5 to 8 second delay on handler, passes it as "batteryResult" to
 * BatteryResultPage; onSaveInstanceState keeps that value, and onDestroy and back cancel the
 * pending start.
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

public class MainActivityPushAnimation extends AppCompatActivity {

    /**
     * Holds the one delayed start posted in onCreate; onDestroy and onBackPressed remove it
     * through this instance.
     */
    private Handler handler;
    private SaverModeDAO saverModeDAO;
    /**
     * Favorites read once in onCreate; their app paths are compared with package names to spare
     * those apps.
     */
    private List<FavoriteAppModel> favoriteApplist;
    private ArrayList<RunningAppInfo> appList = new ArrayList<RunningAppInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_push_animation);

        final ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        handler = new Handler();
        final RunningApps runningApps = new RunningApps();
        final PackageManager pm = getPackageManager();
        final Random random = new Random();

        saverModeDAO = new SaverModeDAO(this);
        // nextInt(4) is 0 to 3, so result is 1 to 4 and the delay (result + 4) * 1000 is 5000 to
        // 8000 ms; for example result 2 waits 6000 ms.
        int result = random.nextInt(4) + 1;

        favoriteApplist = saverModeDAO.getAllFavoriteApp();

        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            appList = runningApps.getRunningApps(getApplicationContext());
            // In this branch only the packages RunningApps reported are targeted, with no
            // system-app or own-package check, unlike the installed-app branches.
            if (appList.size() > 0) {

                // Killing is skipped when no ActivityManager is available, but the result page is
                // still scheduled below.
                if (mActivityManager != null) {
                    if (favoriteApplist.size() > 0) {
                        for (int t = 0; t < appList.size(); t++) {
                            // favorite apps are left running
                            boolean isFavorite = false;
                            for (int x = 0; x < favoriteApplist.size(); x++) {
                                // Any matching favorite marks the package as spared; the inner
                                // loop does not stop early.
                                if (appList.get(t).getPackageName().equals(favoriteApplist.get(x).getAppPath())) {
                                    isFavorite = true;
                                }
                            }
                            if (!isFavorite) {
                                // Each targeted package name is printed to standard output before
                                // it is killed.
                                System.out.println("" + appList.get(t).getPackageName());
                                mActivityManager.killBackgroundProcesses(appList.get(t).getPackageName());
                            }
                        }

                    } else {
                        // With no favorites stored, every reported running package is targeted.
                        for (int t = 0; t < appList.size(); t++) {
                            System.out.println("" + appList.get(t).getPackageName());
                            mActivityManager.killBackgroundProcesses(appList.get(t).getPackageName());
                        }
                    }
                }

                final String batteryResult;

                // A fresh start reads the estimate from the intent extras; a recreated screen
                // reads what onSaveInstanceState stored under the same key. With no extras the
                // value is null and null is passed on.
                if (savedInstanceState == null) {
                    Bundle extras = getIntent().getExtras();
                    if (extras == null) {
                        batteryResult = null;
                    } else {
                        batteryResult = extras.getString("remainingTimeValue");
                    }
                } else {
                    batteryResult = (String) savedInstanceState.getSerializable("remainingTimeValue");
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getApplicationContext(), BatteryResultPage.class);
                        // The estimate is forwarded to the result page under a different key,
                        // batteryResult.
                        intent.putExtra("batteryResult", batteryResult);
                        startActivity(intent);
                        finish();
                    }
                }, (result + 4) * 1000);

            } else {
                List<ApplicationInfo> packages;
                // Same installed-app path as on N and above: system apps, this app and favorites
                // are skipped.
                packages = pm.getInstalledApplications(0);

                for (ApplicationInfo packageInfo : packages) {
                    // FLAG_SYSTEM has bit value 1, so this test skips system apps.
                    if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                        continue;
                    }
                    if (packageInfo.packageName.equals(getPackageName())) {
                        continue;
                    }
                    if (favoriteApplist.size() > 0) {
                        // favorite apps are left running
                        boolean isFavorite = false;
                        for (int x = 0; x < favoriteApplist.size(); x++) {
                            if (packageInfo.packageName.equals(favoriteApplist.get(x).appPath)) {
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

                final String batteryResult;

                if (savedInstanceState == null) {
                    Bundle extras = getIntent().getExtras();
                    if (extras == null) {
                        batteryResult = null;
                    } else {
                        batteryResult = extras.getString("remainingTimeValue");
                    }
                } else {
                    batteryResult = (String) savedInstanceState.getSerializable("remainingTimeValue");
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getApplicationContext(), BatteryResultPage.class);
                        intent.putExtra("batteryResult", batteryResult);
                        startActivity(intent);
                        finish();
                    }
                }, (result + 4) * 1000);
            }
        } else {
            // From Android N on, RunningApps is not used and every installed non-system app is
            // considered.
            List<ApplicationInfo> packages;
            packages = pm.getInstalledApplications(0);
            for (ApplicationInfo packageInfo : packages) {
                if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                    continue;
                }
                if (packageInfo.packageName.equals(getPackageName())) {
                    continue;
                }
                if (favoriteApplist.size() > 0) {
                    // favorite apps are left running
                    boolean isFavorite = false;
                    for (int x = 0; x < favoriteApplist.size(); x++) {
                        if (packageInfo.packageName.equals(favoriteApplist.get(x).appPath)) {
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

            final String batteryResult;

            if (savedInstanceState == null) {
                Bundle extras = getIntent().getExtras();
                if (extras == null) {
                    batteryResult = null;
                } else {
                    batteryResult = extras.getString("remainingTimeValue");
                }
            } else {
                // Reads back the string saved in onSaveInstanceState, which is null if the start
                // intent carried none.
                batteryResult = (String) savedInstanceState.getSerializable("remainingTimeValue");
            }


            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(getApplicationContext(), BatteryResultPage.class);
                    intent.putExtra("batteryResult", batteryResult);
                    startActivity(intent);
                    finish();
                }
            }, (result + 4) * 1000);
        }


    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Keeps the estimate this screen was started with, for the result page of a recreated screen.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the intent's value again rather than anything computed here, so a restored screen
        // forwards the same string.
        outState.putSerializable("remainingTimeValue", getIntent().getStringExtra("remainingTimeValue"));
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
        // Back goes to MainActivity and cancels the pending start, so the result page does not
        // open afterwards.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
        handler.removeCallbacksAndMessages(null);
        super.onBackPressed();
    }
}
