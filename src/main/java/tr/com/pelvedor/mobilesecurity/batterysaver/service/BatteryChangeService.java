/*
 * A bound, sticky service that registers a receiver for battery-changed broadcasts in onCreate and
 * does all its work inside that receiver. Each broadcast reloads the saver mode and favorite apps
 * through SaverModeDAO, may kill background apps, and updates static counters that tell the first
 * broadcast after plugging in or unplugging apart from later ones. On the first charging broadcast
 * with fast charging on, it kills apps, turns off Bluetooth and Wi-Fi, posts notifications about
 * mobile data and GPS, and dims the screen. While discharging it estimates the remaining time,
 * stores each level drop and raises a low-battery notification, and every broadcast ends by
 * sending the current time-left text.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.service;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tr.com.pelvedor.mobilesecurity.batterysaver.MainActivity;
import tr.com.pelvedor.mobilesecurity.batterysaver.R;
import tr.com.pelvedor.mobilesecurity.batterysaver.SaverModeDAO;
import tr.com.pelvedor.mobilesecurity.batterysaver.helpers.PelvedorSettings;
import tr.com.pelvedor.mobilesecurity.batterysaver.helpers.RunningApps;
import tr.com.pelvedor.mobilesecurity.batterysaver.models.FavoriteAppModel;
import tr.com.pelvedor.mobilesecurity.batterysaver.models.RemainingTimeModel;
import tr.com.pelvedor.mobilesecurity.batterysaver.models.RunningAppInfo;

public class BatteryChangeService extends Service {

    public BatteryChangeService() {
    }
    
    /**
     * Used by onReceive; KillApp builds its own local RunningApps and ActivityManager instead of
     * these fields.
     */
    private RunningApps runningApps = new RunningApps();
    /**
     * Overwritten on every broadcast and again inside KillApp below Android N; the low-battery
     * branch reads its size.
     */
    private ArrayList<RunningAppInfo> appList;
    /**
     * Loaded in onReceive on every broadcast; KillApp matches each package name against
     * getAppPath() of these entries.
     */
    private List<FavoriteAppModel> favoriteAppList;
    private ActivityManager activityManager;
    private BluetoothAdapter bAdapter;
    private WifiManager wmgr;
    private LocationManager locationManager;
    /**
     * Written only by GPSStatus(); it keeps its previous value if the provider check throws.
     */
    private boolean GpsStatus;
    /**
     * Sent at the end of each onReceive; when no branch changes it, for example while discharging
     * at an unchanged level, the old text is sent again.
     */
    private String timeLeftText;
    /**
     * Shared by the high- and low-battery notifications: each one shows when the count reaches 1,
     * and the first broadcast after a plug-in or unplug puts it back to 0.
     */
    private static int batteryStatusCounter;
    /**
     * Static, so they outlive a service instance in the same process; after any broadcast at most
     * one of them is non-zero, since each branch clears the other.
     */
    private static int chargeConnected, chargeDisconnected;
    private boolean mobileDataState;
    private SaverModeDAO saverModeDAO;
    /**
     * Ends up as column 1 of the last saver-mode row; if the table has no rows, the value from an
     * earlier broadcast stays.
     */
    private String _choiceMode;
    /**
     * Elapsed milliseconds since _firstTime multiplied by the current level; it is used only to
     * build timeLeftText.
     */
    private long _remainingTime;
    private AudioManager _audioManager;
    /**
     * Public and static; charging broadcasts never change it, so it only tracks levels seen while
     * discharging.
     */
    public static int _lastLevel;
    /**
     * Start of the interval being timed: set on the first broadcast after plugging in below 100%
     * or after unplugging, and moved forward each time the level changes while discharging.
     */
    public static long _firstTime;

    /**
     * Action of the broadcast sent at the end of each onReceive; REMAINING_TIME is the key of its
     * String extra.
     */
    public static final String BATTERY_CHANGE_SERVICE_REMAINING_TIME_BROADCAST_RECEIVER =  "tr.com.pelvedor.mobilesecurity.batterysaver.remaining.time.receiver";
    public static final String REMAINING_TIME =  "tr.com.pelvedor.mobilesecurity.batterysaver.remaining.time";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it; the new instance
        // registers its receiver again in onCreate.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return _binder;
    }

    @Override
    public boolean onUnbind(Intent intent){
        // Returning true makes the system call onRebind instead of onBind when clients bind again
        // after all of them have unbound.
        return true;
    }

    @Override
    public void onRebind(Intent intent){
        super.onRebind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Toast.makeText(this, "MyService Completed or Stopped.", Toast.LENGTH_SHORT).show();

        // The receiver is a final field created with the instance, so this undoes the registration
        // made in onCreate.
        if (_batteryReceiver != null) {
            this.unregisterReceiver(_batteryReceiver);
        }

        // Only below Android O is the restart action broadcast as the service stops.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this.sendBroadcast(new Intent("tr.com.pelvedor.mobilesecurity.batterysaver.restart.service"));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state right after registering instead of waiting for the next change.
        registerReceiver(_batteryReceiver, _batteryIntentFilter);
    }

    /**
     * Gives a client in the same process that binds through onBind direct access to this running
     * instance.
     */
    public class MyBinder extends Binder{
        public BatteryChangeService getService(){
            return BatteryChangeService.this;
        }
    }

    /**
     * Stores one interval: timeInMillis is how long the level took to change, and lastLevel
     * receives the change _lastLevel - level, not a level. It writes through the DAO opened by the
     * current onReceive, before that DAO is closed.
     */
    private void AddToRemainingTimeDatabase(long timeInMillis, int lastLevel){
        RemainingTimeModel remainingTime = new RemainingTimeModel();

        remainingTime.remainingTimeSecond = timeInMillis;
        remainingTime.level = lastLevel;

        saverModeDAO.createRemainingTime(remainingTime);

    }

    /**
     * Calls killBackgroundProcesses for each candidate package whose name matches no favorite's
     * getAppPath(); with no favorites, every candidate is killed. Below Android N the candidates
     * are the running apps, or the installed apps when that list is empty.
     */
    private void KillApp(){
        // This local variable hides the field of the same name, so the field is not changed here.
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);

        RunningApps runningApps = new RunningApps();

        PackageManager pm = getPackageManager();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            // Replaces the appList field, so the size check later in the same broadcast sees this
            // newer list.
            appList = runningApps.getRunningApps(getApplicationContext());

            // get running app
            if (appList.size() > 0) {
                if (activityManager != null) {

                    for (int i = 0; i < appList.size(); i++) {

                        if (favoriteAppList.size() > 0) {
                            // skip apps the user marked as favorite
                            boolean isFavorite = false;
                            // The scan runs through all favorites even after a match; any single
                            // match keeps the app alive.
                            for (int t = 0; t < favoriteAppList.size(); t++) {
                                if (appList.get(i).getPackageName().equals(favoriteAppList.get(t).getAppPath())) {
                                    isFavorite = true;
                                }
                            }
                            if (!isFavorite) {
                                // Prints the package name of each app about to be killed.
                                System.out.println(appList.get(i).getPackageName() + "");
                                activityManager.killBackgroundProcesses(appList.get(i).getPackageName());
                            }

                        } else {
                            activityManager.killBackgroundProcesses(appList.get(i).getPackageName());
                        }
                    }
                }
            } else {

                // Fallback when no running apps were found: every installed app becomes a
                // candidate instead.
                for (ApplicationInfo packageInfo : pm.getInstalledApplications(0)) {
                    // FLAG_SYSTEM is bit 0, so the masked flags equal 1 exactly for system apps,
                    // which are skipped; the next line skips this app itself.
                    if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) continue;
                    if (packageInfo.packageName.equals(getPackageName())) continue;

                    if (favoriteAppList.size() > 0) {
                        boolean isFavorite = false;
                        for (int q = 0; q < favoriteAppList.size(); q++) {
                            if (packageInfo.packageName.equals(favoriteAppList.get(q).getAppPath())) {
                                isFavorite = true;
                            }
                        }
                        if (!isFavorite) {
                            activityManager.killBackgroundProcesses(packageInfo.packageName);
                        }

                    } else {
                        activityManager.killBackgroundProcesses(packageInfo.packageName);
                    }
                }
            }
        }
        else
        {
            // From Android N on, the running-app list is not used; every installed non-system app
            // except this one is a candidate.
            for (ApplicationInfo packageInfo : pm.getInstalledApplications(0)) {
                if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) continue;
                if (packageInfo.packageName.equals(getPackageName())) continue;

                if (favoriteAppList.size() > 0) {
                    boolean isFavorite = false;
                    for (int q = 0; q < favoriteAppList.size(); q++) {
                        if (packageInfo.packageName.equals(favoriteAppList.get(q).getAppPath())) {
                            isFavorite = true;
                        }
                    }
                    if (!isFavorite) {
                        activityManager.killBackgroundProcesses(packageInfo.packageName);
                    }

                } else {
                    activityManager.killBackgroundProcesses(packageInfo.packageName);
                }
            }
        }
    }

    /**
     * Returned from every onBind call, so all clients share this one MyBinder.
     */
    private final IBinder _binder = new MyBinder();
    
    private final IntentFilter _batteryIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

    /**
     * Runs for each battery broadcast and re-creates the DAO, managers and lists it needs; only
     * the fields and static counters carry state from one broadcast to the next.
     */
    private final BroadcastReceiver _batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            activityManager = (ActivityManager) BatteryChangeService.this.getSystemService(Context.ACTIVITY_SERVICE);
            appList = runningApps.getRunningApps(getApplicationContext());
            // A new DAO for each broadcast, closed at the end of onReceive; the favorite lookup
            // and AddToRemainingTimeDatabase both need it open until then.
            saverModeDAO = new SaverModeDAO(context);
            favoriteAppList = saverModeDAO.getAllFavoriteApp();

            // An exception while reading stops the loop and is ignored, keeping whatever mode was
            // read up to that point.
            Cursor res = saverModeDAO.getAllSaverMode();
            try {
                while (res.moveToNext()) {
                    _choiceMode = res.getString(1);
                }
            } catch (Exception ex) {
                ex.getMessage();
            }
            res.close();

            PowerManager power = (PowerManager) BatteryChangeService.this.getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = power.isScreenOn();

            // With the screen off in "defaultMode", apps are killed on every battery broadcast,
            // since no counter limits this call.
            if (_choiceMode != null) {
                if (!isScreenOn) {
                    if (_choiceMode.equals("defaultMode")) {
                        KillApp();
                        Log.i("screenLock", "kill app");
                    }
                }
            }

            bAdapter = BluetoothAdapter.getDefaultAdapter();

            //define audio manager
            _audioManager = (AudioManager) BatteryChangeService.this.getSystemService(Context.AUDIO_SERVICE);

            //define wifi manager
            wmgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            //define battery status
            final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Both extras default to -1 when they are absent from the intent.
            final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

            // FULL counts as charging, so a device that stays full on the charger goes through the
            // level-100 branch on every broadcast.
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

            if (isCharging) {
                // chargeConnected counts consecutive charging broadcasts and resets
                // chargeDisconnected. A value of 1 therefore marks the first broadcast after
                // plugging in, which also starts the full-battery count again.
                chargeConnected = chargeConnected + 1;
                chargeDisconnected = 0;
                if (chargeConnected == 1) {
                    batteryStatusCounter = 0;
                }

                // At 100% there is no time left to show. As in the below-100 branch, the
                // fast-charge actions run only on the first charging broadcast of a plug-in.
                if (level == 100) {
                    timeLeftText = "";

                    if (chargeConnected == 1 && PelvedorSettings.getInstance().getFastChargingSwitch()) {
                        // Frees memory first, then switches off Bluetooth and Wi-Fi if their
                        // checkboxes are set; mobile data and GPS are not switched off here, only
                        // reported through notifications that open a settings screen.
                        KillApp();

                        if (bAdapter != null) {
                            if (PelvedorSettings.getInstance().getBluetoothCheckBox()) {
                                bAdapter.disable();
                            }
                        }

                        if (wmgr != null) {
                            if (PelvedorSettings.getInstance().getWifiCheckBox()) {
                                wmgr.setWifiEnabled(false);
                            }
                        }

                        if (PelvedorSettings.getInstance().getMobileDataCheckBox()) {
                            mobileDataState = isMobileDataEnable();

                            if (mobileDataState) {
                                MessageMobileData();
                            }
                        }

                        if (PelvedorSettings.getInstance().getLocation()) {

                            // GPSStatus() refreshes the GpsStatus field, which is read on the next
                            // line.
                            GPSStatus();
                            if (GpsStatus == true) {
                                MessageLocation();
                            }
                        }

                        // 30 percent is stored as the brightness value 76; see
                        // changeScreenBrightness.
                        changeScreenBrightness(getApplicationContext(), 30);
                    }

                    if (PelvedorSettings.getInstance().getHighPowerNotiCheckBox()) {
                        // Counts broadcasts at full charge. It starts again at 0 on the first
                        // charging broadcast (the low-battery count may have left it at 1), so the
                        // high-battery notification shows once per charging session.
                        batteryStatusCounter++;

                        if (batteryStatusCounter == 1) {
                            showNotificationHighBattery();
                        }
                    }

                } else {
                    // True once per plug-in below 100%: it clears the text and starts timing from
                    // now, and the estimate further down overwrites the text in this same
                    // broadcast.
                    if (chargeConnected == 1 && chargeDisconnected == 0) {
                        timeLeftText = "";
                        _firstTime = Calendar.getInstance().getTimeInMillis();

                        if (PelvedorSettings.getInstance().getFastChargingSwitch()) {
                            // The same fast-charge actions as in the level-100 branch.
                            KillApp();

                            if (bAdapter != null) {
                                if (PelvedorSettings.getInstance().getBluetoothCheckBox()) {
                                    bAdapter.disable();
                                }
                            }

                            if (wmgr != null) {
                                if (PelvedorSettings.getInstance().getWifiCheckBox()) {
                                    wmgr.setWifiEnabled(false);
                                }
                            }

                            if (PelvedorSettings.getInstance().getMobileDataCheckBox()) {
                                mobileDataState = isMobileDataEnable();

                                if (mobileDataState) {
                                    MessageMobileData();
                                }
                            }

                            if (PelvedorSettings.getInstance().getLocation()) {
                                GPSStatus();
                                if (GpsStatus == true) {
                                    MessageLocation();
                                }
                            }

                            changeScreenBrightness(getApplicationContext(), 30);
                        }
                    }

                    // percentage still missing until full charge
                    double battery = (scale - level) * 100 / scale;

                    // Example: 60 gives ((60 / 0.1) / 60) * 0.3956 = 10 * 0.3956 = 3.956, so hours
                    // is 3 and minutes is 0.956 * 60 = 57.36, cut down to 57.
                    double timeLeft = (((battery / 0.1) / 60) * 0.3956);

                    int hours = (int) timeLeft;
                    // Hours and minutes are joined directly to the localized unit strings, with no
                    // separator added here.
                    timeLeftText = hours + getString(R.string.activity_main_hour);

                    double minutes = timeLeft - hours;
                    minutes = minutes * 60;

                    timeLeftText += (int) minutes +getString(R.string.activity_main_minute);

                }


            } else {

                // Each non-charging broadcast adds one and clears the charging count, so the next
                // plug-in starts again at 1.
                chargeDisconnected = chargeDisconnected + 1;
                chargeConnected = 0;

                // The first broadcast after unplugging also starts the low-battery count again,
                // so the low-battery notification shows once per discharge.
                if (chargeConnected == 0 && chargeDisconnected == 1) {
                    timeLeftText = "";
                    _firstTime = Calendar.getInstance().getTimeInMillis();
                    batteryStatusCounter = 0;
                }

                // If the battery is already at or under 20% when unplugged, the notification comes
                // on that very first broadcast.
                if (PelvedorSettings.getInstance().getLowPowerNotiCheckBox()) {
                    if (level <= 20) {
                        batteryStatusCounter++;

                        if (batteryStatusCounter == 1) {
                            showNotificationLowBattery();

                            if (activityManager != null) {
                                // Below Android N only, and only when at least 7 running apps were
                                // found, a second notification asks the user to clean up.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    if (appList.size() >= 7) {

                                        PendingIntent pIntent;
                                        // prepare intent which is triggered if the
                                        // notification is selected
                                        Intent mIntent = new Intent(context, MainActivity.class);
                                        pIntent = PendingIntent.getActivity(context, 0, mIntent, 0);

                                        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "notify_003");

                                        Intent tripActivityIntent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                                        PendingIntent tripPendingIntent = PendingIntent.getActivity
                                                (
                                                        getApplicationContext(),
                                                        0,
                                                        tripActivityIntent,
                                                        0
                                                );
                                        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();

                                        // The later setContentIntent call replaces this one, so
                                        // tapping the notification opens MainActivity.
                                        builder.setContentIntent(tripPendingIntent);
                                        builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
                                        // Create icon that will appear in notification bar
                                        builder.setSmallIcon(R.drawable.ic_stat_pelvedor_shield);
                                        builder.setContentTitle(getResources().getText(R.string.battery_cosume_too_much_battery_clean));
                                        // Set HEADS-UP notification.
                                        builder.setPriority(NotificationCompat.PRIORITY_MAX);
                                        // Add the notification text to your big text style object.
                                        builder.setStyle(bigText);
                                        // Click notification to start activity.
                                        builder.setContentIntent(pIntent);
                                        builder.setAutoCancel(true);

                                        // Create notification object
                                        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                                                .getSystemService(Context.NOTIFICATION_SERVICE);
                                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            int importance = NotificationManager.IMPORTANCE_DEFAULT;

                                            NotificationChannel mChannel = new NotificationChannel("YOUR_CHANNEL_ID3", "Channel human readable title3", importance);
                                            notificationManager.createNotificationChannel(mChannel);
                                            builder.setChannelId("YOUR_CHANNEL_ID3");
                                        }

                                        // Id 2 is also used by showNotificationHighBattery, so
                                        // whichever of the two is posted later replaces the other.
                                        notificationManager.notify(2, builder.build());
                                    }
                                }
                            }
                        }
                    }
                }

                // _lastLevel 0 means no level is stored yet, so the first discharging broadcast
                // only records the level.
                if (_lastLevel != 0) {
                    // An interval closes only when the level changes; at an equal level _firstTime
                    // stays put and the interval keeps growing.
                    if (_lastLevel != level) {
                        long currentTime = Calendar.getInstance().getTimeInMillis();

                        // Time since the last level change multiplied by the current level, shown
                        // as a duration. For example, 120000 ms at level 50 gives 6000000 ms,
                        // which reads 1 hour 40 minutes.
                        _remainingTime = (currentTime - _firstTime) * level;
                        long minutes = _remainingTime / 60000;

                        // minutes / 60 and minutes % 60 split the total minutes into hours and
                        // minutes; for example, 135 gives 2 and 15.
                        timeLeftText = String.valueOf(minutes / 60) + getString(R.string.activity_main_hour) + String.valueOf(minutes % 60) + getString(R.string.activity_main_minute);

                        // Stores the interval length and the level drop before _firstTime and
                        // _lastLevel move forward, since both old values are read here.
                        AddToRemainingTimeDatabase((currentTime - _firstTime),( _lastLevel - level));

                        // The next interval starts now, at the new level.
                        _firstTime = currentTime;
                        _lastLevel = level;
                    }

                    else {
                        _lastLevel = level;
                    }

                } else {
                    _lastLevel = level;
                }
            }

            // Sent on every battery broadcast, charging or not, with whatever timeLeftText holds at
            // that point.
            Intent remainingTimeIntent = new Intent(BATTERY_CHANGE_SERVICE_REMAINING_TIME_BROADCAST_RECEIVER);
            remainingTimeIntent.putExtra(REMAINING_TIME, timeLeftText);
            BatteryChangeService.this.sendBroadcast(remainingTimeIntent);
            // Closes this broadcast's DAO after its last use.
            saverModeDAO.close();

        }
    };

    /**
     * Posts the full-charge notification with id 2, on channel "YOUR_CHANNEL_ID" from Android O
     * on; a tap opens MainActivity and dismisses it.
     */
    private void showNotificationHighBattery() {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getApplicationContext(), "notify_001");

        Intent intent;
        PendingIntent pendingIntent;

        intent = new Intent(this, MainActivity.class);
        pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, intent, 0);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        // Click notification to start activity.
        builder.setContentIntent(pendingIntent);
        // Create icon that will appear in notification bar
        builder.setSmallIcon(R.drawable.ic_stat_pelvedor_shield);
        builder.setContentTitle(getResources().getText(R.string.battery_high_noti_title));
        // Set HEADS-UP notification.
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        // Add the notification text to your big text style object.
        builder.setStyle(bigText);
        builder.setAutoCancel(true);

        // Create notification object
        NotificationManager notificationManager = (NotificationManager) this.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not add a second one, so this can run on
        // every call.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            // Create a channel
            NotificationChannel mChannel = new NotificationChannel("YOUR_CHANNEL_ID", "Channel human readable title", importance);
            notificationManager.createNotificationChannel(mChannel);
            builder.setChannelId("YOUR_CHANNEL_ID");
        }

        // Register notification
        notificationManager.notify(2, builder.build());
    }

    /**
     * Built like the high-battery notification but with body text, and posted with id 3 so it does
     * not replace the full-charge one.
     */
    private void showNotificationLowBattery() {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getApplicationContext(),"notify_001");

        Intent intent;
        PendingIntent pendingIntent;

        intent = new Intent(this, MainActivity.class);
        pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, intent, 0);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        // Click notification to start activity.
        builder.setContentIntent(pendingIntent);
        // Create icon that will appear in notification bar
        builder.setSmallIcon(R.drawable.ic_stat_pelvedor_shield);
        builder.setContentTitle(getResources().getText(R.string.battery_low_noti_title));
        builder.setContentText(getResources().getText(R.string.battery_low_noti_text));
        // Set HEADS-UP notification.
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        // Add the notification text to your big text style object.
        builder.setStyle(bigText);
        builder.setAutoCancel(true);

        // Create notification object
        NotificationManager notificationManager = (NotificationManager) this.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            // Create a channel
            NotificationChannel mChannel = new NotificationChannel("YOUR_CHANNEL_ID", "Channel human readable title", importance);
            notificationManager.createNotificationChannel(mChannel);
            builder.setChannelId("YOUR_CHANNEL_ID");
        }

        // Register notification
        notificationManager.notify(3, builder.build());
    }

    /**
     * Refreshes the GpsStatus field from the GPS provider state; callers read the field
     * afterwards, and a failed check leaves the old value.
     */
    public void GPSStatus() {
        locationManager = (LocationManager) getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        try {

            GpsStatus = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Reports whether any mobile network is connected right now, not whether the data setting is
     * on. Before Lollipop it always returns false, and any exception during the scan also gives
     * false.
     */
    public boolean isMobileDataEnable() {
        boolean mobileDataEnabled = false;

        try {
            ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean connected = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                Network[] currentNetworks = cm.getAllNetworks();

                for (Network network : currentNetworks) {
                    NetworkInfo networkInfo = cm.getNetworkInfo(network);

                    if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // The OR keeps the result true once any connected mobile network has been
                        // found.
                        connected = connected | networkInfo.isConnected();
                    }
                }
            }

            mobileDataEnabled = connected;

        } catch (Exception e) {
        }

        return mobileDataEnabled;
    }

    /**
     * Posts notification id 1 on its own channel; a tap opens the location source settings.
     */
    private void MessageLocation() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getApplicationContext(), "notify_001");

        Intent intent;
        PendingIntent pendingIntent;

        intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, intent, 0);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        // Click notification to open the location settings.
        builder.setContentIntent(pendingIntent);
        // Create icon that will appear in notification bar
        builder.setSmallIcon(R.drawable.ic_stat_pelvedor_shield);
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
        builder.setContentTitle(getResources().getText(R.string.fast_charge_location_message));
        // Set HEADS-UP notification.
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        // Add the notification text to your big text style object.
        builder.setStyle(bigText);
        builder.setAutoCancel(true);

        // Create notification object
        NotificationManager notificationManager = (NotificationManager) this.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            // Create a channel
            NotificationChannel mChannel = new NotificationChannel("YOUR_CHANNEL_ID1", "Channel human readable title1", importance);
            notificationManager.createNotificationChannel(mChannel);
            builder.setChannelId("YOUR_CHANNEL_ID1");
        }

        // Register notification
        notificationManager.notify(1, builder.build());
    }

    /**
     * Posts notification id 0 (NOTIFY_ID) on its own channel; a tap opens the data roaming
     * settings.
     */
    private void MessageMobileData() {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getApplicationContext(),"notify_002");

        final int NOTIFY_ID = 0; // ID of notification

        Intent intent;
        PendingIntent pendingIntent;

        intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
        pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, intent, 0);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        // Click notification to open the data roaming settings.
        builder.setContentIntent(pendingIntent);
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
        // Create icon that will appear in notification bar
        builder.setSmallIcon(R.drawable.ic_stat_pelvedor_shield);
        builder.setContentTitle(getResources().getText(R.string.fast_charge_mobildata_message));
        // Set HEADS-UP notification.
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        // Add the notification text to your big text style object.
        builder.setStyle(bigText);
        builder.setAutoCancel(true);

        // Create notification object
        NotificationManager notificationManager = (NotificationManager) this.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            // Create a channel
            NotificationChannel mChannel = new NotificationChannel("YOUR_CHANNEL_ID2", "Channel human readable title2", importance);
            notificationManager.createNotificationChannel(mChannel);
            builder.setChannelId("YOUR_CHANNEL_ID2");
        }

        // Register notification
        notificationManager.notify(NOTIFY_ID, builder.build());
    }

    /**
     * Switches to manual mode first so the fixed value takes effect; writing Settings.System needs
     * the app to hold the write-settings permission. For example, 30 is stored as 30 * 255 / 100 =
     * 76.
     */
    private void changeScreenBrightness(Context context, int brightnessValue) {
        Settings.System.putInt(
                context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

        // brightnessValue is a percentage, the setting expects 0..255
        Settings.System.putInt(
                context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS,
                brightnessValue * 255 / 100);

        // Read the value back and print it
        int oldBrightness = -1;
        // This read runs after the write, so despite the variable name it prints the value just
        // stored.
        try {
            oldBrightness = Settings.System.getInt(
                    context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);

            System.out.println("oldBrightness: " + oldBrightness);

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

    }
}
