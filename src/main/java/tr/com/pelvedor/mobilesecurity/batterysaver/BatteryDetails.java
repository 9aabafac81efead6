/*
 * Screen that shows battery status, internal storage usage and battery capacity. Level, voltage,
 * temperature, technology and health update from ACTION_BATTERY_CHANGED broadcasts, received only
 * between onResume and onPause. Storage totals and capacity are read once in onCreate. Storage
 * figures come from StatFs on the data directory and are formatted as gigabytes with two decimals.
 * Capacity comes from the hidden PowerProfile class via reflection, and the capacity text is left
 * untouched if any reflective step fails. The back button and the back key both start MainActivity
 * and finish.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;

public class BatteryDetails extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView _batteryLevel;
    private TextView _batteryVoltage;
    private TextView _temprature;
    private TextView _health;
    private TextView _technology;
    private TextView _capacity;
    /**
     * Starts at 0 and moves to the current time each time a broadcast's level differs from the
     * sticky level.
     */
    private long _firstTime;
    TextView free;
    TextView total;
    TextView used;
    /**
     * Static, so the last computed value is shared by all instances of this screen and outlives
     * any one of them.
     */
    private static int _remainingTime;
    private ImageButton btnBackPage;


    final BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // Registering with a null receiver registers nothing and returns the current sticky
            // battery intent, used as the baseline level.
            final IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            final Intent batteryStatus = registerReceiver(null, batteryFilter);
            // Yields -1 when the sticky intent lacks EXTRA_LEVEL and 0 when there is no sticky
            // intent at all.
            int stickyLevel = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : 0;

            // Get the battery temperature (reported in tenths of a degree)
            double batteryTemp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0;
            // Get the battery health
            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            // Get battery level
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            // get the battery voltage
            int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
            // Get battery technology
            String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);





            // Display the battery information
            _temprature.setText(String.format("%s°C", String.valueOf(batteryTemp)));
            // Converts millivolts to volts and keeps the first three characters; for example 4289
            // becomes "4.289", then "4.2", shown as "4.2 V".
            String voltageText = voltage / 1000.0 + "";
            voltageText = voltageText.substring(0, 3);
            _batteryVoltage.setText(voltageText + " V");
            _technology.setText(technology);
            String batteryLevelSTR = String.valueOf(level);
            // The doubled percent sign prints a literal percent before the value, so level 87
            // shows as "% 87".
            _batteryLevel.setText(String.format("%% %s", batteryLevelSTR));
            // Runs only when this broadcast's level differs from the sticky one fetched above.
            if (stickyLevel != level) {
                int presentTime = (int) Calendar.getInstance().getTimeInMillis();
                // Elapsed milliseconds since _firstTime times the level; for example 60000 ms at
                // level 80 gives 4800000.
                _remainingTime = (int) ((presentTime - _firstTime) * level);
                // Moves the start point forward so the next difference measures only the interval
                // since this broadcast.
                _firstTime = presentTime;
                Calendar calendar = Calendar.getInstance();
                // Treats the product as epoch milliseconds, so HOUR_OF_DAY and MINUTE below are
                // read in the device time zone.
                calendar.setTimeInMillis(_remainingTime);
                String time = calendar.get(Calendar.HOUR_OF_DAY) + getString(R.string.activity_main_hour)
                        + calendar.get(Calendar.MINUTE) + getString(R.string.activity_main_minute);
            }
            // On LOLLIPOP (5.1) and above, the health is only shown when usage stats access is granted
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                AppOpsManager appOps = (AppOpsManager)
                        getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        android.os.Process.myUid(), getPackageName());
                if (mode != AppOpsManager.MODE_ALLOWED) {
                    // Without usage-stats access the method returns here, so the health text never
                    // updates, while the other values above already have.
                    return;
                }

                Calendar cal = Calendar.getInstance();

                Calendar calEnd = Calendar.getInstance();
                // calEnd is two months before now, so lBegin holds the current time and lEnd the
                // earlier one.
                calEnd.add(Calendar.MONTH, -2);
                long lBegin = cal.getTimeInMillis();
                long lEnd = calEnd.getTimeInMillis();


            } // Android versions less than LOLLIPOP (5.1) will pass


            // COLD and UNKNOWN, and any value without a case such as the 0 default, leave the
            // health text unchanged.
            switch (health) {
                case BatteryManager.BATTERY_HEALTH_COLD:
                    break;
                case BatteryManager.BATTERY_HEALTH_DEAD:
                    _health.setText(R.string.activity_main_battery_health_dead);
                    break;
                case BatteryManager.BATTERY_HEALTH_GOOD:
                    _health.setText(R.string.activity_main_battery_health_good);
                    break;
                case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                    _health.setText(R.string.activity_main_battery_health_over_heat);
                    break;
                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                    _health.setText(R.string.activity_main_battery_health_over_voltage);
                    break;
                case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                    break;
                case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                    _health.setText(R.string.activity_main_battery_health_failure);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_details);

        toolbar = findViewById(R.id.toolbarbatterystatus_details);

        _batteryLevel = findViewById(R.id.activity_main_battery_level_value);
        _batteryVoltage = findViewById(R.id.activity_main_battery_voltage_value);
        _temprature = findViewById(R.id.activity_main_battery_temprature_value);
        _health = findViewById(R.id.activity_main_battery_health_value);
        _technology = findViewById(R.id.activity_main_battery_technology_value);
        _capacity = findViewById(R.id.activity_main_battery_capacity_value);
        btnBackPage = findViewById(R.id.backMainPageDetails);


        btnBackPage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BatteryDetails.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });


        // Free
        long aAvailableSize = getAvailableInternalMemorySize();
        // Sizes are bytes from StatFs; formatSize shows them as gigabytes.
        String available = formatSize(aAvailableSize);
        free = findViewById(R.id.activity_storage_info_free_value);
        free.setText(available);


        // Total
        long aTotalSize = getTotalInternalMemorySize();
        String total_ = formatSize(aTotalSize);
        total = findViewById(R.id.activity_storage_info_total_value);
        total.setText(total_);


        // Used
        String used_ = formatSize(aTotalSize - aAvailableSize);
        used = findViewById(R.id.activity_storage_info_used_value);
        used.setText(used_);
        // Read the battery capacity from the hidden PowerProfile class via reflection
        Object mPowerProfile = null;
        final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";

        try {
            // If the class or constructor is not found, mPowerProfile stays null and the invoke
            // below throws, which its catch absorbs.
            mPowerProfile = Class.forName(POWER_PROFILE_CLASS).getConstructor(Context.class).newInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Reflection returns a boxed Double, which is cast and unboxed here;
            // getAveragePower("battery.capacity") reports the capacity in mAh.
            double batteryCapacity = (Double) Class.forName(POWER_PROFILE_CLASS)
                    .getMethod("getAveragePower", String.class)
                    .invoke(mPowerProfile, "battery.capacity");
            // The cast drops the fraction, so 3000.0 shows as "3000 mAh".
            _capacity.setText((int) batteryCapacity + " mAh");
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Product of available block count and block size in longs, giving bytes free to the app.
        return availableBlocks * blockSize;
    }

    public long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        // Same calculation over the full block count, giving the total size of the partition.
        return totalBlocks * blockSize;
    }

    public String formatSize(long size) {
        String suffix = " GB";
        // Divides by 1024³ to get gibibytes; for example 5368709120 bytes gives 5.0, shown as
        // "5.00 GB".
        double sizeInGb = size / 1073741824.0;

        return new DecimalFormat("0.00").format(sizeInGb) + suffix;
    }


    @Override
    protected void onPause() {
        // The unregister must stay paired with the registration in onResume, or unregisterReceiver
        // throws IllegalArgumentException.
        super.onPause();
        // Unregister the broadcast receiver
        unregisterReceiver(batteryInfoReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Register the broadcast receiver
        registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }


    @Override
    public void onBackPressed() {

        // Opens MainActivity explicitly instead of relying on the back stack, then finishes before
        // super.onBackPressed runs.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();

        super.onBackPressed();

    }
}
