/*
 * Runs the app's main dashboard. It shows battery level, charging state, health and an estimated
 * remaining time, and it links to the saving, cooler, saver-mode and drawer screens. onResume
 * registers two receivers and onPause unregisters them. The battery-changed receiver refreshes the
 * gauge and bubbles, then calls getRemainingTimeValue, which combines stored drain records from
 * SaverModeDAO with the sticky battery intent to compute the estimate. Usage-access permission
 * decides which panels are visible; once it is granted on Android 6 and later, a dialog that
 * cannot be cancelled asks for write-settings access. A device identifier is read once and stored
 * in PelvedorSettings, and the last estimate and usage stats list are exposed through static
 * getters.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tr.com.pelvedor.mobilesecurity.batterysaver.anim.RoundWaveView;
import tr.com.pelvedor.mobilesecurity.batterysaver.anim.WaveLoadingView;
import tr.com.pelvedor.mobilesecurity.batterysaver.helpers.PelvedorSettings;
import tr.com.pelvedor.mobilesecurity.batterysaver.helpers.RunningApps;
import tr.com.pelvedor.mobilesecurity.batterysaver.helpers.StringHelper;
import tr.com.pelvedor.mobilesecurity.batterysaver.models.RunningAppInfo;
import tr.com.pelvedor.mobilesecurity.batterysaver.slideMenu.SlideMenuAdapter;
import tr.com.pelvedor.mobilesecurity.batterysaver.slideMenu.SlideMenuItem;
import tr.com.pelvedor.mobilesecurity.batterysaver.slideMenu.SlideMenuItemType;
import tr.com.pelvedor.mobilesecurity.batterysaver.ui.CirclePatternView;

/**
 * Activity whose receivers, listeners and estimate code share the fields below; views are bound
 * once in onCreate and then updated from the receivers and onResume.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Counts battery broadcasts while charging. onResume and every non-charging broadcast reset it
     * to 0, so a discharging broadcast always leaves it at 1 and refreshes the UI, while charging
     * refreshes only on counts 1, 15, 30 and so on.
     */
    public static int countReceiverCharging;
    /**
     * Copy of _estimatedRemainingTime in milliseconds, returned by getRemainingTime; the receiver
     * assigns it before recomputing, so it holds the estimate from the previous calculation.
     */
    private static int _remainingTime;
    /**
     * Last result of the usage stats query in isAppUsagePermissionGranted, returned by
     * getUsageStatsList; it stays null until that method gets past the AppOps check.
     */
    private static List<UsageStats> _usageStatsList;
    /**
     * Raw EXTRA_SCALE from the sticky battery intent, or -1 when no such intent is returned.
     */
    private static int _scale;
    /**
     * Raw EXTRA_LEVEL, compared directly against 20, 50 and 100 as a percentage.
     */
    private static int _level;
    /**
     * Request code sent with the READ_PHONE_STATE request so its result can be matched.
     */
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 102;
    /**
     * True only when Settings.System.canWrite reports access; writeSettingsPermission recomputes
     * it on every call.
     */
    boolean settingsCanWrite = false;
    /**
     * Created while the activity is constructed on the main thread, so the 700 ms overlay hint and
     * the 100 ms running-apps check both run on the UI thread.
     */
    final Handler handler = new Handler();
    private WifiManager wmgr;
    private LinearLayout batterySavingLayout;
    private LinearLayout batteryCoolerLayout;
    private LinearLayout slideMenuBtnLayout;
    private ImageView batteryStateImage;
    private TextView _health;
    private View _contentLayout;
    private TextView _chargingText;
    private TextView batteryLevelText;
    private LinearLayout savinModeLayout;
    private TextView batteryImageText;
    private WaveLoadingView chargingAnimation;
    private LottieAnimationView bubbleNormal;
    private LottieAnimationView bubble;
    private TextView _remainingBatteryTime;
    private TextView _remainingBatteryTimeText;
    private RoundWaveView animationView;
    private LinearLayout _appUsagePermissionLayout;
    private LinearLayout _appUsagePermissionLayoutBelow;
    /**
     * Replaced by the RunningApps result on each resume below Android 7; its size decides whether
     * the draining-fast warning shows.
     */
    private ArrayList<RunningAppInfo> appList = new ArrayList<>();
    private ListView _slideMenuListview;
    private List<SlideMenuItem> _slideMenuItems;
    private SlideMenuAdapter _slideAdapter;
    private Button appUsagePermissionsButton;
    private DrawerLayout _drawerLayout;
    private Context _self;
    private String _lightControl;
    private AudioManager _audioManager;
    private boolean Charging;
    private Window _window;
    private ContentResolver _contentResolver;
    private CirclePatternView circlePatternView;
    /**
     * Wall-clock milliseconds of the most recent battery broadcast.
     */
    private long _firstTime;
    private RelativeLayout _overlayLayout;
    private Intent batteryStatus;
    private int status;
    private IntentFilter intentFilter;
    private int health;
    private String batteryLevel;
    private long _remainingTimeId;
    private long _remainingTimeMilliSecond;
    private long _spentLevel;
    private SaverModeDAO saverModeDAO;
    private Context context;
    private Activity activity;
    /**
     * The permission button calls run() directly, so the settings screen is started synchronously
     * on the UI thread, not on a new thread.
     */
    Thread _threadStartUsagePermissions = new Thread() {
        public void run() {
            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        }
    };
    /**
     * Reset to 0 on the charging-below-full and discharging paths of the battery receiver.
     */
    int batteryStatusCounter;

    boolean isCharging;
    /**
     * Handles ACTION_BATTERY_CHANGED: health and status come from the delivered broadcast, level
     * and scale from a fresh read of the sticky intent.
     */
    private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            _firstTime = Calendar.getInstance().getTimeInMillis();

            intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);


            // Passing a null receiver only returns the current sticky battery intent; nothing is
            // registered by this call.
            batteryStatus = registerReceiver(null, intentFilter);


            // Health defaults to 0 and status to -1 when the broadcast lacks those extras.
            health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);

            status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);


            _level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;

            _scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;


            // A full battery still on the charger counts as charging.
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

            batteryLevel = String.valueOf(_level);

            // The wave gauge follows every broadcast, while the text and bubble updates below are
            // throttled.
            chargingAnimation.setProgressValue(_level);

            if (isCharging == false)
                countReceiverCharging = 0;

            countReceiverCharging++;

            // When discharging the counter was just reset, so it reads 1 and every broadcast
            // passes. While charging, only the first broadcast and every 15th after it pass.
            if (countReceiverCharging % 15 == 0 || countReceiverCharging == 1) {

                _chargingText.setText("% " + batteryLevel);

                // Above 50 shows bubbleNormal, 21 to 50 shows bubble, and 20 or below hides both.
                // Exactly 50 takes this first branch, so the third branch only sees values over
                // 50.
                if (_level <= 50 && _level > 20) {

                    bubbleNormal.setVisibility(View.GONE);

                    bubble.setVisibility(View.VISIBLE);

                } else if (_level <= 20) {

                    bubble.setVisibility(View.GONE);
                    bubbleNormal.setVisibility(View.GONE);

                } else if (_level >= 50) {

                    bubbleNormal.setVisibility(View.VISIBLE);
                    bubble.setVisibility(View.GONE);

                }
                // Each refresh resets the image text to the optimize label; the charging path
                // below may replace it with battery full.
                batteryStateImage.setVisibility(View.VISIBLE);
                batteryImageText.setText(R.string.optimize_text);
                batteryImageText.setTextSize(14);

                // Charging path: a 5 s wave animation and the level as text. At 100 the image text
                // becomes battery full; otherwise the status text replaces the percentage set
                // above.
                if (isCharging) {

                    Charging = true;
                    chargingAnimation.setAmplitudeRatio(30);
                    chargingAnimation.setAnimDuration(5000);
                    chargingAnimation.setProgressValue(_level);
                    batteryLevelText.setVisibility(View.VISIBLE);
                    batteryLevelText.setText(batteryLevel + "%");
                    batteryLevelText.setTextSize(14);
                    if (_level == 100) {
                        batteryImageText.setText(R.string.battery_full);
                        batteryImageText.setTextSize(14);
                    } else {
                        batteryStatusCounter = 0;
                        _chargingText.setText(R.string.activity_main_battery_charging);
                    }

                } else {
                    // Discharging resets both counters so the next broadcast refreshes as well.
                    Charging = false;
                    batteryStatusCounter = 0;
                    countReceiverCharging = 0;
                    batteryLevelText.setVisibility(View.INVISIBLE);
                    chargingAnimation.setAmplitudeRatio(30);
                }
                // Takes the value left by the previous getRemainingTimeValue run, because the
                // recomputation happens on the next line.
                _remainingTime = _estimatedRemainingTime;
                getRemainingTimeValue();
                // Cold, unknown and any unlisted code, including the default 0, leave the previous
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
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Listens for the app's remaining-time broadcast; when extras are present, the estimate is
     * recomputed on the UI thread from the stored drain history.
     */
    private BroadcastReceiver _remainingTimeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();

            if (bundle != null) {

                final String remainingTime = bundle.getString("tr.com.pelvedor.mobilesecurity.batterysaver.remaining.time");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (remainingTime == null || remainingTime.isEmpty()) {

                            getRemainingTimeValue();

                        } else {

                            getRemainingTimeValue();

                        }
                    }
                });

            }


        }
    };
    /**
     * Latest estimate in milliseconds, written by every branch of getRemainingTimeValue; as an int
     * it can hold at most about 596 hours.
     */
    private int _estimatedRemainingTime;

    /**
     * Binds views, builds the drawer, wires the tiles and starts the device identifier flow. The
     * battery receivers are registered in onResume, not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // context and activity both refer to this instance; the receivers,
        // isAppUsagePermissionGranted and onPause go through context.
        context = this;
        activity = this;
        saverModeDAO = new SaverModeDAO(this);

        _contentLayout = findViewById(R.id.activity_main_content_layout);
        batteryStateImage = findViewById(R.id.batteryImageView);
        batteryLevelText = findViewById(R.id.batteryLevelText);
        _chargingText = findViewById(R.id.chargingText);
        batteryImageText = findViewById(R.id.batteryImageText);

        _health = findViewById(R.id.batteryHealth);
        _remainingBatteryTimeText = findViewById(R.id.batteryRemainingText);
        _remainingBatteryTime = findViewById(R.id.batteryRemaining);
        animationView = findViewById(R.id.roundWaveView);
        chargingAnimation = findViewById(R.id.batteryChargingAnimation);
        bubbleNormal = findViewById(R.id.batteryBubbleNormalLottie);
        bubble = findViewById(R.id.batteryBubbleLottie);
        batterySavingLayout = findViewById(R.id.super_saving_layout);
        batteryCoolerLayout = findViewById(R.id.battery_cooler_layout);
        savinModeLayout = findViewById(R.id.savinModeLayout);
        slideMenuBtnLayout = findViewById(R.id.slide_menu_btn_layout);
        circlePatternView = findViewById(R.id.circlePatternView);
        _self = this;
        _audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        wmgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        System.out.println("RingerMode: " + _audioManager.getRingerMode());
        ActionBar actionBar = getSupportActionBar();
        // The home button opens and closes the drawer through onOptionsItemSelected.
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_icon);
        }

        _drawerLayout = findViewById(R.id.drawer_layout);
        _slideMenuListview = findViewById(R.id.slide_menu);

        manageSlideMenuItems();

        try {

            // Current screen brightness as text; if the setting is missing, the field stays null.
            _lightControl = String.valueOf(Settings.System.getInt(getApplicationContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        _appUsagePermissionLayout = findViewById(R.id.battery_saver_layout);
        _appUsagePermissionLayoutBelow = findViewById(R.id.battery_saver_layout_below);

        _overlayLayout = findViewById(R.id.activity_main_overlay_layout);

        _window = getWindow();

        _contentResolver = getContentResolver();

        // Each tile below starts its screen and finishes this activity. The two that pass
        // remainingTimeValue send whatever the remaining-time text shows when clicked.
        animationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent appUsage = new Intent(getApplicationContext(), MainActivityPushAnimation.class);
                appUsage.putExtra("remainingTimeValue", _remainingBatteryTime.getText().toString());
                startActivity(appUsage);
                finish();

            }
        });


        batterySavingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), BatterySaving.class);
                intent.putExtra("remainingTimeValue", _remainingBatteryTime.getText().toString());

                startActivity(intent);
                finish();

            }
        });



        savinModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), SavingMode.class);
                startActivity(intent);
                finish();

            }
        });


        batteryCoolerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), EmptyAppListControl.class);
                startActivity(intent);
                finish();

            }
        });


        // Toggles the drawer at the start edge, the same as the action bar home item.
        slideMenuBtnLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (_drawerLayout.isDrawerOpen(Gravity.START))
                    _drawerLayout.closeDrawer(Gravity.START);
                else
                    _drawerLayout.openDrawer(Gravity.START);
            }
        });

        // Usage access only exists from Android 5.0, so older versions count as granted.
        boolean granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || isAppUsagePermissionGranted();

        if (granted) {

            _appUsagePermissionLayout.setVisibility(View.VISIBLE);
            _appUsagePermissionLayoutBelow.setVisibility(View.VISIBLE);

        } else {

            // The button is looked up and wired only when access is missing.
            appUsagePermissionsButton = findViewById(R.id.activity_main_usage_permissions_button);

            appUsagePermissionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    _threadStartUsagePermissions.run();

                    // Show the overlay hint shortly after the settings screen opens
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent appUsage = new Intent(getApplicationContext(), AppUsagesOverlayActivity.class);
                            startActivity(appUsage);
                        }
                    }, 700);

                }
            });

        }

        // Collects the label of each running task's base activity; the set merges duplicate
        // labels, and packages that cannot be resolved are left out.
        Set<String> runningAppLabels = new HashSet<String>();
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();

        // Integer.MAX_VALUE asks for every task, but on newer Android versions getRunningTasks
        // reports only a limited set, often just the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(Integer.MAX_VALUE);
        for (ActivityManager.RunningTaskInfo recentInfo : taskList) {
            ComponentName component = recentInfo.baseActivity;
            String packageName = component.getPackageName();
            try {
                ApplicationInfo applicationInformation = pm.getApplicationInfo(packageName, 0);
                String appLabel = applicationInformation.loadLabel(pm).toString();

                runningAppLabels.add(appLabel);
                Log.i("Run app ", appLabel);
            } catch (PackageManager.NameNotFoundException e) {
                // Packages that can no longer be resolved are skipped
            }
        }


        // Runs after the UI is set up, so any rationale dialog or permission prompt appears over
        // the dashboard.
        getIMEIFromDevice();

    }

    /**
     * Below Android 6 the permission is granted at install, so the identifier is read directly
     * instead of through the runtime flow.
     */
    private void getIMEIFromDevice() {
        //IMEI daha önce alınmışsa tekrar alma
        if (StringHelper.isNullOrEmpty(PelvedorSettings.getInstance().getIMEI())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkReadPhoneStatePermission();
            } else {
                setIMEIToSettings();
            }
        }
    }

    /**
     * Handles three cases. If the permission is already granted, the identifier is stored now.
     * After an earlier denial, a rationale dialog requests the permission again when dismissed.
     * Otherwise the system prompt appears at once. Neither request case stores anything here.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void checkReadPhoneStatePermission() {
        if (ContextCompat.checkSelfPermission(_self, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {

                // Show an explanation to the user; the permission is requested
                // again once the dialog is dismissed.
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setTitle(R.string.app_name);
                alertBuilder.setPositiveButton(android.R.string.ok, null);
                alertBuilder.setMessage(R.string.read_phone_state_permission_text);
                // Requesting from the dismiss listener covers the OK button as well as back or
                // touching outside the dialog.
                alertBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSIONS_REQUEST_READ_PHONE_STATE);
                    }
                });
                alertBuilder.show();
            } else {
                // No explanation needed; request the permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSIONS_REQUEST_READ_PHONE_STATE);
            }
        } else {
            // Permission has already been granted
            setIMEIToSettings();
        }
    }

    /**
     * Reads the device ID through TelephonyManager and persists it with commit. It is reached only
     * below Android 6 or when READ_PHONE_STATE is already held.
     */
    private void setIMEIToSettings() {
        TelephonyManager telephonyManager = ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE));
        PelvedorSettings.getInstance().setIMEI(telephonyManager.getDeviceId());
        PelvedorSettings.getInstance().commit();

    }

    /**
     * Builds the drawer list: three fixed entries, plus premium support when the license key is
     * active. The click listener looks items up by position, so the list and the adapter must keep
     * the same order.
     */
    private void manageSlideMenuItems() {

        RelativeLayout drawerPane = findViewById(R.id.drawer_pane);

        _slideMenuItems = new ArrayList<>();

        _slideMenuItems.add(new SlideMenuItem(getString(R.string.favorite_app),
                R.drawable.ic_favorites, SlideMenuItemType.Favorites, R.drawable.ic_orientation));


        _slideMenuItems.add(new SlideMenuItem(getString(R.string.battery_details),
                R.drawable.ic_details, SlideMenuItemType.BatteryDetail, R.drawable.ic_orientation));


        _slideMenuItems.add(new SlideMenuItem(getString(R.string.battery_settings),
                R.drawable.ic_settings, SlideMenuItemType.Settings, R.drawable.ic_orientation));

        if (PelvedorSettings.getInstance().isLicenseKeyActivated())
            _slideMenuItems.add(new SlideMenuItem(getString(R.string.premiumSupport),
                    R.drawable.ic_info_black_24dp, SlideMenuItemType.LiveSupport, R.drawable.ic_orientation));

        _slideMenuListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes the same list that is handed to the adapter below.
                SlideMenuItem slideMenuItem = _slideMenuItems.get(position);

                switch (slideMenuItem.getType()) {
                    // Store entries try the market: URI first and fall back to the Play web page
                    // when no app can handle it.
                    case SlideMenuItemType.Antivirus:
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + "tr.com.pelvedor.mobilesecurity")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + "tr.com.pelvedor.mobilesecurity")));
                        }
                        break;
                    // In-app entries open with the slide transition and finish this activity.
                    case SlideMenuItemType.BatteryDetail:
                        Intent battery_details = new Intent(MainActivity.this, BatteryDetails.class);
                        startActivity(battery_details);
                        overridePendingTransition(R.anim.page_transition_right, R.anim.page_transition_left);
                        finish();
                        break;
                    case SlideMenuItemType.Settings:
                        Intent battery_Settings = new Intent(MainActivity.this, BatterySettings.class);
                        startActivity(battery_Settings);
                        overridePendingTransition(R.anim.page_transition_right, R.anim.page_transition_left);
                        finish();
                        break;

                    case SlideMenuItemType.AppLocker:
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + "tr.com.pelvedor.mobilesecurity.applocker")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + "tr.com.pelvedor.mobilesecurity.applocker")));
                        }
                        break;

                    case SlideMenuItemType.Favorites:
                        Intent favorite_apps = new Intent(MainActivity.this, FavoritesApp.class);
                        startActivity(favorite_apps);
                        overridePendingTransition(R.anim.page_transition_right, R.anim.page_transition_left);
                        finish();
                        break;

                    case SlideMenuItemType.LiveSupport:
                        Intent premium_support = new Intent(MainActivity.this, PremiumSupport.class);
                        startActivity(premium_support);
                        overridePendingTransition(R.anim.page_transition_right, R.anim.page_transition_left);
                        finish();
                        break;

                    default:
                        break;
                }

            }
        });
        _slideAdapter = new SlideMenuAdapter(_slideMenuItems, getApplicationContext());
        _slideMenuListview.setAdapter(_slideAdapter);

    }

    /**
     * Home toggles the drawer; every other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (_drawerLayout.isDrawerOpen(Gravity.START))
                _drawerLayout.closeDrawer(Gravity.START);
            else
                _drawerLayout.openDrawer(Gravity.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Must mirror onResume, which registers both receivers; unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    @Override
    protected void onPause() {
        super.onPause();

        context.unregisterReceiver(batteryInfoReceiver);
        context.unregisterReceiver(_remainingTimeReceiver);

    }

    /**
     * Asks for write-settings access when it is missing and usage access is granted. The dialog
     * cannot be cancelled, so OK is the only way out. Since onResume calls this whenever usage
     * access is granted, the dialog comes back on each such resume until access is given.
     */
    private void writeSettingsPermission() {
        Context context = getApplicationContext();
        settingsCanWrite = false;
        // Below Android 6 the flag stays false, but onResume only calls this from Android 6 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settingsCanWrite = Settings.System.canWrite(context);
        }

        if (!settingsCanWrite && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isAppUsagePermissionGranted()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.redirect));
            builder.setMessage(getResources().getString(R.string.redirect_System));

            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    startActivity(intent);

                }
            });

            builder.setCancelable(false);
            builder.show();

        }
    }

    /**
     * Registers receivers that onPause releases and resets the charging throttle. It then
     * refreshes the estimate, the draining warning and the panels that depend on permission.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // From Android 8 on, no runtime portrait lock is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        registerReceiver(_remainingTimeReceiver, new IntentFilter("tr.com.pelvedor.mobilesecurity.batterysaver.remaining.time.receiver"));

        // The ACTION_BATTERY_CHANGED broadcast is sticky, so the current value is delivered right
        // after registering and the receiver runs shortly after each resume.
        registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // Together with that sticky delivery, this lets the first broadcast pass the count == 1
        // check.
        countReceiverCharging = 0;

        // Recomputes here only while the remaining-time text is still empty; the receivers keep it
        // updated afterwards.
        if (_remainingBatteryTime.getText().toString().isEmpty() || _remainingBatteryTimeText.getText() == null) {

            if (BaseApplication.get_remainingTimeBase() == null || BaseApplication.get_remainingTimeBase().isEmpty()) {

                getRemainingTimeValue();

            } else {

                getRemainingTimeValue();


            }
        }

        // After 100 ms and only below Android 7, seven or more running apps replace the health
        // text with the draining-fast warning, and fewer restore it. From Android 7 on, this step
        // changes nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                RunningApps runningApps = new RunningApps();

                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    appList = runningApps.getRunningApps(getApplicationContext());
                    if (am != null) {
                        if (appList.size() >= 7) {

                            _health.setVisibility(View.GONE);
                            _remainingBatteryTimeText.setText(R.string.activity_main_battery_draining_fast);
                            _remainingBatteryTimeText.setVisibility(View.VISIBLE);

                        } else {

                            _health.setVisibility(View.VISIBLE);
                            _remainingBatteryTimeText.setVisibility(View.GONE);

                        }
                    }
                }
            }

        }, 100);


        // Without usage access, the drawer button, both panels and the circle pattern are hidden;
        // the overlay layout is hidden only on the granted path.
        boolean granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || isAppUsagePermissionGranted();

        if (granted) {

            _appUsagePermissionLayout.setVisibility(View.VISIBLE);
            _appUsagePermissionLayoutBelow.setVisibility(View.VISIBLE);
            slideMenuBtnLayout.setVisibility(View.VISIBLE);
            circlePatternView.setVisibility(View.VISIBLE);
            _overlayLayout.setVisibility(View.GONE);
            // LOLLIPOP_MR1 is API 22, so this runs from Android 6 on, where writing system
            // settings needs a special permission.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

                writeSettingsPermission();

            }

        } else {

            slideMenuBtnLayout.setVisibility(View.GONE);
            _appUsagePermissionLayout.setVisibility(View.GONE);
            _appUsagePermissionLayoutBelow.setVisibility(View.GONE);
            circlePatternView.setVisibility(View.GONE);

        }

    }

    /**
     * Reports true only when AppOps allows usage stats and a daily query over the last 10 seconds
     * returns at least one entry. An allowed op with no entries gives false. The query result is
     * also kept for getUsageStatsList.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean isAppUsagePermissionGranted() {

        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // 0 equals AppOpsManager.MODE_ALLOWED, so when the KitKat check is skipped the op counts
        // as allowed.
        int mode = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), context.getPackageName());
        }
        if (mode != AppOpsManager.MODE_ALLOWED) {

            return false;

        }


        long time = System.currentTimeMillis();

        // The window runs from now minus 10,000 ms up to now, bucketed by day.
        List<UsageStats> stats = ((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).
                queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 10, time);
        // Kept for the cooler's per-app usage share (RunningAppsAdapter).
        _usageStatsList = stats;

        if (stats != null && !stats.isEmpty()) {

            return true;

        }

        return false;

    }

    /**
     * Milliseconds, as copied by the battery receiver; 0 until a broadcast has been handled.
     */
    public static int getRemainingTime() {
        return _remainingTime;
    }

    /**
     * Null before isAppUsagePermissionGranted has queried, or when that query returned null.
     */
    public static List<UsageStats> getUsageStatsList() {
        return _usageStatsList;
    }

    /**
     * Recomputes the remaining-time text and _estimatedRemainingTime from the sticky battery
     * intent and the drain records, and updates Charging. Charging below 100 uses a fixed charge
     * formula. Otherwise more than 200 recorded level points give an average-based estimate, and a
     * fixed discharge formula covers the rest.
     */
    private void getRemainingTimeValue() {

        // Each row is read as id, elapsed milliseconds and level points spent, in columns 0, 1 and
        // 2.
        Cursor c = saverModeDAO.getAllRemainingTime();

        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int level = -1;
        if (batteryIntent != null) {
            level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        }

        int scale = -1;
        if (batteryIntent != null) {
            scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }

        int chargeStatus = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean batteryCharging = (chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING) || (chargeStatus == BatteryManager.BATTERY_STATUS_FULL);

        if (batteryCharging) {

            Charging = true;
        } else {
            Charging = false;
        }

        long TotalmilliSecond = 0;
        long TotalLevel = 0;
        try {

            // Sums every row. An exception stops the loop but keeps the totals gathered so far,
            // and the cursor is still closed afterwards.
            while (c.moveToNext()) {

                _remainingTimeId = c.getInt(0);

                _remainingTimeMilliSecond = c.getLong(1);
                _spentLevel = c.getInt(2);

                TotalmilliSecond += _remainingTimeMilliSecond;
                TotalLevel += _spentLevel;

            }
        } catch (Exception ex) {
            ex.getMessage();
        }
        c.close();

        System.out.println("TotalMilliSecond: " + TotalmilliSecond);
        System.out.println("TotalSpentLevel: " + TotalLevel);


        // A full battery on the charger falls through to the discharging estimate.
        if (Charging && level != 100) {

            // 100 * (scale - level) / scale is computed in int before the double conversion. For
            // level 60 and scale 100 this gives 40, then 400, then 6.667, then 2.637 hours, shown
            // as 2 h 38 min and stored as 9,494,400 ms.
            double remainingTimeValue = 100 * (scale - level) / scale;
            double remainingTime = remainingTimeValue / 0.1;
            remainingTime = remainingTime / 60;
            remainingTime = remainingTime * 0.3956;
            _estimatedRemainingTime = (int) (remainingTime * 60 * 60 * 1000);

            int hour = (int) remainingTime;
            double minute = 60 * (remainingTime - hour);

            String time = (hour) + getString(R.string.activity_main_hour) + (int) (minute) + getString(R.string.activity_main_minute);

            _remainingBatteryTime.setText(time);

        } else {


            // History is used only after more than 200 level points of recorded drain; the
            // estimate is the average milliseconds per point times the current level.
            if (TotalLevel > 200 && TotalmilliSecond > 0) {

                // For example, 36,000,000 ms over 240 points is 150,000 ms per point; at level 60
                // that gives 9,000,000 ms, or 150 minutes, shown as 2 h 30 min.
                double remainingMilliseconds = (double) TotalmilliSecond / TotalLevel * level;
                _estimatedRemainingTime = (int) remainingMilliseconds;
                System.out.println("TotalmilliSecond+Level: " + remainingMilliseconds);
                System.out.println("TotalLevel: " + level);
                // A duration, not a time of day: whole hours, then the minutes left over.
                long minutes = (long) remainingMilliseconds / 60000;
                String time = String.valueOf(minutes / 60 + getString(R.string.activity_main_hour) + " " + minutes % 60 + getString(R.string.activity_main_minute));

                _remainingBatteryTime.setText(time);

            } else {

                // Fixed discharge formula: for level 60 and scale 100 this gives 60, then 600,
                // then 10, then 15.825 hours, shown as 15 h 49 min and stored as 56,970,000 ms.
                double remainingTimeValue = 100 * (level) / scale;
                double remainingTime = remainingTimeValue / 0.1;
                remainingTime = remainingTime / 60;
                remainingTime = remainingTime * 1.5825;
                _estimatedRemainingTime = (int) (remainingTime * 60 * 60 * 1000);
                int hour = (int) remainingTime;
                double minute = 60 * (remainingTime - hour);

                String time = (hour) + getString(R.string.activity_main_hour) + (int) (minute) + getString(R.string.activity_main_minute);
                _remainingBatteryTime.setText(time);
            }

        }
    }

    /**
     * After the default back handling finishes this activity, the home screen is brought to the
     * front.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent homeIntent = new Intent();
        homeIntent.setAction(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        startActivity(homeIntent);
    }

}
