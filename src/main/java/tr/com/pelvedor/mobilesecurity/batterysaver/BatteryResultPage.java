/*
 * Shows a battery result screen with a remaining-time or status line, live battery readings,
 * internal storage figures and the rated capacity. onCreate reads a result key from the launching
 * intent or from saved state. The key "batteryCooler" shows a fixed condition text; any other
 * value goes to getRemainingTimeValue, which sums the discharge rows from SaverModeDAO and derives
 * an estimate unless the device is charging. batteryInfoReceiver refreshes level, voltage,
 * temperature, technology and health on each battery broadcast, and writes the shared Charging
 * flag and the static remainingTime. Storage sizes come from StatFs on the data directory and are
 * turned into GB text by formatSize.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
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

public class BatteryResultPage extends AppCompatActivity {
    private TextView _batteryLevel;
    private TextView _batteryVoltage;
    private TextView _temprature;
    private TextView _health;
    private TextView _technology;
    private TextView _capacity;
    private ImageButton btnBackPage;
    /**
     * Result key or ready-made remaining-time text from the caller; null when none was given. A
     * non-null value other than "batteryCooler" is shown in place of the estimate computed here.
     */
    private String batteryResult;
    private Toolbar toolbar;
    private TextView resulttext;
    /**
     * Written from the battery status both by getRemainingTimeValue and by the receiver; a full
     * battery counts as charging too.
     */
    private boolean Charging;
    /**
     * Millisecond timestamp of the last level change the receiver saw, used as the start of the
     * next interval; it starts at 0.
     */
    private long _firstTime;
    private SaverModeDAO saverModeDAO;

    TextView free; // hafıza kutusu
    TextView total;
    TextView used;

    /**
     * uygulama kapandı tekrar açıldığında eski remaining time değerini hesaplıyor düzeltilebilir
     */
    private static int remainingTime;

    @Override
   protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_result_page);
        resulttext = findViewById(R.id.textResult);
        saverModeDAO = new SaverModeDAO(this);
        toolbar = findViewById(R.id.toolbarbatteryresult);
        _batteryLevel = findViewById(R.id.activity_main_battery_level_value);
        _batteryVoltage = findViewById(R.id.activity_main_battery_voltage_value);
        _temprature = findViewById(R.id.activity_main_battery_temprature_value);
        _health = findViewById(R.id.activity_main_battery_health_value);
        _technology = findViewById(R.id.activity_main_battery_technology_value);
        _capacity = findViewById(R.id.activity_main_battery_capacity_value);
        // Saved state is read only when the page is recreated; on a first start the intent extra
        // is used, and a missing extras bundle leaves the key null.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                batteryResult = null;
            } else {
                batteryResult = extras.getString("batteryResult");
            }
        } else {
            batteryResult = (String) savedInstanceState.getSerializable("batteryResult");
        }

        if (batteryResult != null && batteryResult.equals("batteryCooler")) {
                resulttext.setText(getResources().getText(R.string.condition_text));
            } else {
            getRemainingTimeValue();
        }

        btnBackPage = findViewById(R.id.backMainPageResult);
        btnBackPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                BatteryResultPage.this.finish();
            }
        });
        // Starts live battery updates; for a sticky broadcast such as ACTION_BATTERY_CHANGED the
        // current value is delivered right after registering, so the labels fill at once.
        registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        //region Bellek kodları
        long free_disk = getAvailableInternalMemorySize();
        String freeText = formatSize(free_disk);
        free = findViewById(R.id.activity_storage_info_free_value);
        free.setText(freeText);

        //total hafıza
        long max_disk = getTotalInternalMemorySize();
        String totalText = formatSize(max_disk);
        total = findViewById(R.id.activity_storage_info_total_value);
        total.setText(totalText);

        //kullanılan hafıza
        long usedMemory = max_disk - free_disk;
        String usedText = formatSize(usedMemory);
        used = findViewById(R.id.activity_storage_info_used_value);
        used.setText(usedText);
        //endregion

        //region kapasite kodları
        Object powerProfile = null;

        // PowerProfile is a hidden platform class reached by reflection; any failure is printed
        // and leaves powerProfile null.
        try {
            powerProfile = Class
                    .forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class)
                    .newInstance(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
        //kapasite değerini aldık
        try {
            // getAveragePower("battery.capacity") yields the rated capacity in mAh as a double,
            // truncated for display (3000.0 gives "3000 mAh"); if powerProfile is null the
            // instance call throws, is caught, and the capacity label is not set.
            final double batteryCapacity = (double) Class
                    .forName("com.android.internal.os.PowerProfile")
                    .getMethod("getAveragePower", String.class)
                    .invoke(powerProfile, "battery.capacity");

            _capacity.setText((int) batteryCapacity + " mAh");

        } catch (Exception e) {
            e.printStackTrace();
        }
//endregion
   }

    /**
     * Bytes still open to apps on the data partition: available block count times block size.
     */
    public long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * Full size of the data partition: block count times block size.
     */
    public long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * Converts bytes to binary gigabytes with two decimals; for example 53687091200 / 1073741824
     * gives "50.00 GB".
     */
    public String formatSize(long size) {
        double memory = size / (1024.0 * 1024 * 1024);
        DecimalFormat df = new DecimalFormat("0.00");
        return (df.format(memory).concat(" GB"));
    }

    /**
     * saverdatabase tablosundan çekilen veriler doğrultusunda eski kalan sürenin hesaplaması
     */

    private void getRemainingTimeValue() {
        // Rows are read by column index: 0 an id, 1 a discharge amount, 2 a battery amount; only
        // the two sums are used below.
        Cursor cursor = saverModeDAO.getAllRemainingTime();
        //region - (Pil - Şarj durumu) bilgisini aldık
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level;
        if (batteryIntent != null) {
            level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        } else {
            level = -1;
        }
        // Level and scale fall back to -1 when no sticky intent was returned.
        int scale = -1;

        if (batteryIntent != null) {
            scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }
        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

        if(isCharging){
            Charging = true;}
        else {
            Charging = false;
        }
        //endregion

        //deşarj ve battery değerleri için hesaplamanın yapılacağı deposu
        long toplamdeşarj = 0;
        long toplambattery = 0;
        try {
            // An exception while reading ends the loop and keeps the sums gathered so far; the
            // cursor is closed afterwards.
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                long deşarjdeger = cursor.getLong(1);
                int BateryDeger = cursor.getInt(2);

                toplamdeşarj = toplamdeşarj + deşarjdeger;
                toplambattery = toplambattery + BateryDeger;

            }
        } catch (Exception e) {

        }
        cursor.close();
        //eğer şarj durumu parzurken işlem yapılmamışsa
        if(!Charging) {
            //deşarj değerleri veritabanından boşsa ya da değeri 0 ise bu bloğa giriyor
            if (toplamdeşarj <= 0 || toplambattery <= 0) {
                // Fallback when no usable history exists. The percentage is integer-divided first,
                // then scaled: level 80 of scale 100 gives 80, 80 / 0.1 / 60 * 1.5825 is about
                // 21.1, shown as 21 hours and 6 minutes.
                double dateToTime = level * 100 / scale;
                //batarya yüzdesini 0.1 e ve 60 a bölüp 1.5825 ile çarpıyoruz(battery değeri boş olduğu için)
                dateToTime = dateToTime / 0.1 / 60 * 1.5825;
                String dateToTimeString = "" + (int) dateToTime;
                // Minutes come from the fractional hour: 0.1 * 60 gives 6.
                String time = dateToTimeString + getString(R.string.activity_main_hour) + (int) (((dateToTime - (int) dateToTime) * 60)) + getString(R.string.activity_main_minute);
                // The estimate handed over by the caller is shown; without one, the time computed here.
                resulttext.setText(getResources().getText(R.string.activity_main_battery_remaining_time_value) + " " + (batteryResult != null ? batteryResult : time));


            } else {
                //battery değerlerini depolama işlemi yaptık
                double deşarjort = toplamdeşarj;
                double batteryort = toplambattery;

                // Average discharge per battery unit, scaled by the current level. For example
                // 3,600,000 over 10 units at level 50 gives 18,000,000 ms.
                deşarjort = deşarjort / batteryort * level;

                long time = (long) deşarjort;
                // A duration, not a time of day: whole hours, then the minutes left over.
                long minutes = time / 60000;
                String firstTimeText = "" + (minutes / 60 + getString(R.string.activity_main_hour) + " " + minutes % 60 + getString(R.string.activity_main_minute));
                resulttext.setText(getResources().getText(R.string.activity_main_battery_remaining_time_value) + " " + (batteryResult != null ? batteryResult : firstTimeText));
            }
        }else{
            // While charging or full, no estimate is computed and the optimized message is shown
            // instead.
            resulttext.setText(getResources().getText(R.string.battery_optimized));
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Stops updates while the page is in the background; onResume registers the receiver
        // again.
        unregisterReceiver(batteryInfoReceiver);
    }

    @Override
    protected void onResume(){
        super.onResume();
        registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }


    /**
     * Runs on the main thread for each battery broadcast and only updates labels and the Charging
     * and remainingTime fields.
     */
    final BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
        @Override
        public void onReceive(Context arg0, Intent intent) {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // level comes from the sticky intent and current_level from the delivered one; the
            // comparison below uses both.
            Intent batteryStatus = registerReceiver(null, ifilter);
            int level = 0;
            if (batteryStatus != null) {
                level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            }
            int temprature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

            // The extra is in tenths of a degree: 305 gives 30.5°C.
            double temp = temprature / 10.0;
            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            int current_level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

            int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);

            String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

            _temprature.setText(String.format("%s°C", String.valueOf(temp)));  // Sıcaklık

            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

            double voltage_double = voltage;
            // The extra is in millivolts: 4125 becomes 4.125, and the first three characters give
            // "4.1 V".
            voltage_double = voltage_double / 1000;
            String voltage_string = voltage_double + "";
            voltage_string = voltage_string.substring(0, 3);

            _batteryVoltage.setText(voltage_string + " V");

            if (isCharging) {
                Charging = true;
            } else {
                Charging = false;
            }

            _technology.setText(technology);
            String current_level_string = String.valueOf(current_level);

            // "%%" prints a literal percent sign, so level 85 shows as "% 85".
            _batteryLevel.setText(String.format("%% %s", current_level_string));

            if (level != current_level) { // pil seviyesi güncellenmişse

                long currentTime = Calendar.getInstance().getTimeInMillis();
                // Interval in ms since the last change, times the current level, cast to int and
                // kept in the static field so it outlives this activity instance.
                remainingTime = (int) ((currentTime - _firstTime) * current_level);
                _firstTime = currentTime;

                Calendar c = Calendar.getInstance();
                // The value is read back as an hour of day and minute of a Calendar set to that
                // many milliseconds.
                c.setTimeInMillis(remainingTime);
                String firstTimeText = "" + (c.get(Calendar.HOUR_OF_DAY) + getString(R.string.activity_main_hour) + c.get(Calendar.MINUTE) + getString(R.string.activity_main_minute));
            }


            // Without usage-stats access only the usage window below is skipped. The health label
            // is updated either way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                // checkOpNoThrow reports the mode without throwing; only MODE_ALLOWED counts as
                // granted.
                int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        android.os.Process.myUid(), getPackageName());

                boolean granted = mode == AppOpsManager.MODE_ALLOWED;

                if (granted) {
                    Calendar cal = Calendar.getInstance();
                    Calendar cal1 = Calendar.getInstance();
                    // The window runs from two months before now up to now.
                    cal1.add(Calendar.MONTH, -2);

                    long start = cal1.getTimeInMillis();
                    long end = cal.getTimeInMillis();
                }
            }
            // COLD and UNKNOWN set no text, so the health label keeps whatever it showed before.
            switch (health) {
                case BatteryManager.BATTERY_HEALTH_COLD: // Çok soğuk
                    break;

                case BatteryManager.BATTERY_HEALTH_DEAD: // Ölü
                    _health.setText(R.string.activity_main_battery_health_dead);
                    break;

                case BatteryManager.BATTERY_HEALTH_GOOD: // İyi
                    _health.setText(R.string.activity_main_battery_health_good);
                    break;

                case BatteryManager.BATTERY_HEALTH_OVERHEAT: // Aşırı ısınma
                    _health.setText(R.string.activity_main_battery_health_over_heat);
                    break;

                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE: // Aşırı voltaj
                    _health.setText(R.string.activity_main_battery_health_over_voltage);
                    break;

                case BatteryManager.BATTERY_HEALTH_UNKNOWN: // tanımsız
                    break;

                case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE: // bilinmeyen hata
                    _health.setText(R.string.activity_main_battery_health_failure);
                    break;
            }
        }
    };

    /**
     * Keeps the result key, so a recreated page shows the same result line.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("batteryResult", batteryResult);
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity and finishes this page rather than returning to the
        // previous screen.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        BatteryResultPage.this.finish();
        super.onBackPressed();
    }
}
