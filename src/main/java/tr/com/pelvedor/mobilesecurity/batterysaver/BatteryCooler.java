/*
 * Screen that lists running apps and lets the user stop their background processes while battery
 * temperature and health are shown. The list comes from RunningApps and is shown through
 * RunningAppsAdapter. It is fetched again on each resume and after every kill. When the list comes
 * back empty, ListRunningApps opens BatteryResultPage with batteryResult set to "batteryCooler"
 * and finishes, so an empty list on resume skips this screen. Battery readings come from the
 * ACTION_BATTERY_CHANGED receiver, which is registered in onResume and unregistered in onPause.
 * Both the back button and the back key start MainActivity and finish.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;

import tr.com.pelvedor.mobilesecurity.batterysaver.adapters.RunningAppsAdapter;
import tr.com.pelvedor.mobilesecurity.batterysaver.helpers.RunningApps;
import tr.com.pelvedor.mobilesecurity.batterysaver.models.RunningAppInfo;

public class BatteryCooler extends AppCompatActivity {

    private TextView batteryTempText;
    private TextView batteryHealthText;
    private LottieAnimationView batteryCoolerLottie;
    private Button btnBatteryCool;
    /**
     * Replaced by every fetch, so the adapter and the cool loop may each hold a different list.
     */
    private ArrayList<RunningAppInfo> appList = new ArrayList<>();
    private ImageButton backMainbtn;
    private ListView listView;

    /**
     * Fetches the running apps, binds a fresh adapter to the list view, and on an empty result
     * jumps to the result page; called from onResume and after each kill in the cool button
     * handler.
     */
    public void ListRunningApps() {
        RunningApps m_ra = new RunningApps();
        appList = m_ra.getRunningApps(getApplicationContext());
        RunningAppsAdapter adapter = new RunningAppsAdapter(getApplicationContext(),
                R.layout.installed_application_row, appList);
        listView = findViewById(R.id.content_list_running_apps_listview);
        listView.setAdapter(adapter);

        // An empty list means nothing is left to stop, so the screen hands over to the result page
        // with the same extra the cool button uses.
        if (appList.size() < 1) {
            Intent intent = new Intent(getApplicationContext(), BatteryResultPage.class);
            intent.putExtra("batteryResult", "batteryCooler");
            startActivity(intent);
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_cooler);

        batteryCoolerLottie = findViewById(R.id.batteryCoolerLottie);
        Toolbar toolbar = findViewById(R.id.toolbarbatterystatus_cooler);
        batteryTempText = findViewById(R.id.batteryTempText);
        batteryHealthText = findViewById(R.id.batteryHealthText);
        btnBatteryCool = findViewById(R.id.btnBatteryCool);

        backMainbtn = findViewById(R.id.backMainPageCooler);
        backMainbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        btnBatteryCool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes the button look and starts the animation before the kills, so feedback
                // shows while the loop runs.
                btnBatteryCool.setBackgroundResource(R.drawable.round_btn_light);
                batteryCoolerLottie.playAnimation();
                RunningApps m_ra = new RunningApps();
                ActivityManager m_activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                // Takes a fresh snapshot rather than the list from the last resume, so the kills
                // cover apps started since then.
                appList = m_ra.getRunningApps(getApplicationContext());
                final ArrayList<RunningAppInfo> runningApps = appList;

                // With no ActivityManager no process is killed, but the result page below is still
                // opened.
                if (m_activityManager != null) {
                    for (int i = 0; i < runningApps.size(); i++) {
                        // Writes each package name to standard output before
                        // killBackgroundProcesses is asked to stop it.
                        System.out.println(runningApps.get(i).getPackageName() + "");
                        m_activityManager.killBackgroundProcesses(runningApps.get(i).getPackageName());
                        // ListRunningApps replaces appList, while the loop keeps to the list
                        // fetched above. Once the refreshed list is empty, it starts the result
                        // page and finishes.
                        ListRunningApps();
                    }
                }
                // ListRunningApps may already have opened the result page and finished inside the
                // loop; this check stops a second launch, so after a full loop with apps still
                // listed the page opens here once.
                if (!isFinishing()) {
                    Intent intent = new Intent(getApplicationContext(), BatteryResultPage.class);
                    intent.putExtra("batteryResult", "batteryCooler");
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Starts MainActivity explicitly rather than relying on the back stack, then finishes;
        // super.onBackPressed runs afterwards.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before the receiver is registered; even when an empty list finishes the activity,
        // the registration still happens and onPause undoes it.
        ListRunningApps();
        // Register the broadcast receiver
        registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

    }

    /**
     * Shows temperature for every broadcast; for example an EXTRA_TEMPERATURE of 315 displays
     * "31.5°C", and a missing extra displays "0.0°C".
     */
    private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
        @Override
        public void onReceive(Context ctxt, Intent intent) {

            // Get the battery temperature (reported in tenths of a degree)

            double batteryTemp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0;
            // Get the battery health

            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);

            // Display the battery information

            batteryTempText.setText(String.format("%s°C", String.valueOf(batteryTemp)));
            // On LOLLIPOP (5.1) and above, the health is only shown when usage stats access is granted
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // Temperature is already set before this check, so only the health text depends on
                // usage-stats access.
                AppOpsManager appOps = (AppOpsManager)
                        getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        android.os.Process.myUid(), getPackageName());
                if (mode != AppOpsManager.MODE_ALLOWED) {
                    return;
                }
            } // Android versions less than LOLLIPOP (5.1) will pass


            // COLD and UNKNOWN, and any value without a case such as the 0 default, leave the
            // health text as it was.
            switch (health) {
                case BatteryManager.BATTERY_HEALTH_COLD:

                    break;
                case BatteryManager.BATTERY_HEALTH_DEAD:
                    batteryHealthText.setText(R.string.activity_main_battery_health_dead);
                    break;
                case BatteryManager.BATTERY_HEALTH_GOOD:
                    batteryHealthText.setText(R.string.activity_main_battery_health_good);
                    break;
                case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                    batteryHealthText.setText(R.string.activity_main_battery_health_over_heat);
                    break;
                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                    batteryHealthText.setText(R.string.activity_main_battery_health_over_voltage);
                    break;
                case BatteryManager.BATTERY_HEALTH_UNKNOWN:

                    break;
                case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                    batteryHealthText.setText(R.string.activity_main_battery_health_failure);
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        // Must stay paired with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        super.onPause();
        // Unregister the broadcast receiver.
        unregisterReceiver(batteryInfoReceiver);
    }

}
