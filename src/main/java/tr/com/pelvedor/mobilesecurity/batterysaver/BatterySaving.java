/*
 * Closes the background processes of other apps, then after a random pause of 5 to 8 seconds opens
 * BatteryResultPage and finishes. Below Android N the packages come from RunningApps and each
 * listed one is killed. If that list is empty, or on N and later, installed non-system apps are
 * killed instead, except this app and packages saved as favorites in SaverModeDAO. Every branch
 * forwards the remainingTimeValue extra, or its saved copy, as the result page's batteryResult.
 * The handler holds that pending start, which onDestroy and onBackPressed cancel.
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

public class BatterySaving extends AppCompatActivity {
    /**
     * Holds the delayed start of the result page so it can be cancelled.
     */
    private Handler handler;
    private ArrayList<RunningAppInfo> appList;
    private List<ApplicationInfo> packages;
    private List<FavoriteAppModel> favoriteApplist;
    private SaverModeDAO saverModeDAO;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_saving);
        saverModeDAO = new SaverModeDAO(this);
        // Favorites are loaded once per onCreate and matched by getAppPath against package names.
        favoriteApplist = saverModeDAO.getAllFavoriteApp();

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        handler = new Handler();
        final RunningApps runningApps = new RunningApps();

        final PackageManager pm = getPackageManager();
        // limit is 1 to 4, so the delay 1000 * (limit + 4) is 5000 to 8000 ms.
        int limit = new Random().nextInt(4) + 1;

        // Below N the list of running apps from RunningApps is used; from N on only the
        // installed-app scan runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            appList = runningApps.getRunningApps(getApplicationContext());
            if (appList.size() > 0) {
                // The kills here run only when the activity service is available.
                if (am != null) {

                    for (int i = 0; i < appList.size(); i++) {
                        System.out.println("" + appList.get(i).getPackageName());
                        am.killBackgroundProcesses(appList.get(i).getPackageName());
                    }
                }


                String remainingTimeValue = null;

                // Saved state is read only on recreation; otherwise the intent extra is used, and
                // no extras gives null.
                if (savedInstanceState == null) {
                    Bundle extras = getIntent().getExtras();
                    if (extras == null) {
                        remainingTimeValue = null;
                    } else {
                        remainingTimeValue = extras.getString("remainingTimeValue");
                    }
                } else {
                    remainingTimeValue = (String) savedInstanceState.getSerializable("remainingTimeValue");
                }

                final String batteryResult = remainingTimeValue;

                // After the pause the result page opens with the forwarded value and this screen
                // finishes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new  Intent(getApplicationContext(), BatteryResultPage.class);
                        intent.putExtra("batteryResult", batteryResult);
                        startActivity(intent);
                        BatterySaving.this.finish();
                    }
                }, 1000 * (limit + 4));
            } else {
                //paket isimleri
                packages = pm.getInstalledApplications(0);
                //Sistem uygulamalarını saymadan geçiyoruz ve sadece çalışan uygulamaları kapatıyor.
                for (ApplicationInfo packageInfo : packages) {
                    // FLAG_SYSTEM is the lowest bit, so comparing the masked value with 1 tests
                    // whether the package is a system app.
                    if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) continue;
                    // Skips this app itself.
                    if (packageInfo.packageName.equals(getPackageName())) continue;

                    // With no favorites every remaining package is killed; otherwise a linear
                    // search over the favorites spares matching ones.
                    if(favoriteApplist.size()>0){
                        boolean favorite = false;
                        for(int i=0; i<favoriteApplist.size(); i++) {
                            if (packageInfo.packageName.equals(favoriteApplist.get(i).getAppPath())) {
                                favorite = true;
                                break;
                            }
                        }
                        if (!favorite) {
                            am.killBackgroundProcesses(packageInfo.packageName);
                        }
                    }else {
                        am.killBackgroundProcesses(packageInfo.packageName);
                    }

                }
                //açık uygulamaları kapattık, şimdi kalan süre değerini alıyoruz
                String remainingTimeValue = null;
                if (savedInstanceState == null) {
                    Bundle extras = getIntent().getExtras();
                    if (extras == null) {
                        remainingTimeValue = null;
                    } else {
                        remainingTimeValue = extras.getString("remainingTimeValue");
                    }
                } else {
                    remainingTimeValue = (String) savedInstanceState.getSerializable("remainingTimeValue");
                }

                final String batteryResult = remainingTimeValue;

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new  Intent(getApplicationContext(), BatteryResultPage.class);
                        intent.putExtra("batteryResult", batteryResult);
                        startActivity(intent);
                        BatterySaving.this.finish();
                    }
                }, 1000 * (limit + 4));

            }
        } else {
            //paket isimleri
            packages = pm.getInstalledApplications(0);
            //Sistem uygulamalarını saymadan geçiyoruz ve sadece çalışan uygulamaları kapatıyor.
            for (ApplicationInfo packageInfo : packages) {
                // Same filter as the fallback branch above: system apps and this app are skipped.
                if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) continue;
                if (packageInfo.packageName.equals(getPackageName())) continue;

                // Favorites are spared by the same linear search; an empty list means every
                // remaining package is killed.
                if(favoriteApplist.size()>0){
                    boolean favorite = false;
                    for(int i=0; i<favoriteApplist.size(); i++) {
                        if (packageInfo.packageName.equals(favoriteApplist.get(i).getAppPath())) {
                            favorite = true;
                            break;
                        }
                    }
                    if (!favorite) {
                        am.killBackgroundProcesses(packageInfo.packageName);
                    }
                }else {
                    am.killBackgroundProcesses(packageInfo.packageName);
                }

            }
            //açık uygulamaları kapattık, şimdi kalan süre değerini alıyoruz
            String remainingTimeValue = null;
            // The value comes from saved state on recreation, otherwise from the intent extra,
            // null when there are no extras.
            if (savedInstanceState == null) {
                Bundle extras = getIntent().getExtras();
                if (extras == null) {
                    remainingTimeValue = null;
                } else {
                    remainingTimeValue = extras.getString("remainingTimeValue");
                }
            } else {
                remainingTimeValue = (String) savedInstanceState.getSerializable("remainingTimeValue");
            }

            final String batteryResult = remainingTimeValue;

            // Same delayed hand-off to the result page as in the other branches.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new  Intent(getApplicationContext(), BatteryResultPage.class);
                    intent.putExtra("batteryResult", batteryResult);
                    startActivity(intent);
                    BatterySaving.this.finish();
                }
            }, 1000 * (limit + 4));
        }
    }

    /**
     * Keeps the estimate this screen was started with, for the result page of a recreated screen.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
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
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        BatterySaving.this.finish();
        // Cancels the pending start so the result page does not open after the user has been sent
        // to MainActivity.
        handler.removeCallbacksAndMessages(null);
        super.onBackPressed();
    }
}
