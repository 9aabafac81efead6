/*
 * A sticky Android service that, on a repeating timer, kills the background processes of installed
 * apps the user has not marked as favorites. onCreate starts a Timer whose task posts an empty
 * message to a Handler. The handler does nothing while no display is on, and otherwise calls
 * KillApp only when both the license-key and auto-clean settings are on. KillApp reloads the
 * favorites from SaverModeDAO and walks either the running-app list or the installed applications,
 * depending on platform level. onStartCommand makes the service foreground on Oreo and later, and
 * onDestroy stops the timer and receiver, then starts WakefulService or sends a restart broadcast.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.view.Display;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tr.com.pelvedor.mobilesecurity.batterysaver.MainActivity;
import tr.com.pelvedor.mobilesecurity.batterysaver.R;
import tr.com.pelvedor.mobilesecurity.batterysaver.SaverModeDAO;
import tr.com.pelvedor.mobilesecurity.batterysaver.helpers.PelvedorSettings;
import tr.com.pelvedor.mobilesecurity.batterysaver.helpers.RunningApps;
import tr.com.pelvedor.mobilesecurity.batterysaver.models.FavoriteAppModel;
import tr.com.pelvedor.mobilesecurity.batterysaver.models.RunningAppInfo;

public class AutoCleanService extends Service {

    /**
     * Rebuilt on every KillApp call; it is filled only on the pre-Nougat path.
     */
    private ArrayList<RunningAppInfo> appList;
    /**
     * Reloaded from the DAO on every KillApp call, so favorites changed between ticks take effect
     * on the next tick; each entry's getAppPath is compared with package names.
     */
    private List<FavoriteAppModel> favoriteAppList;
    /**
     * Returned from onBind so bound callers can reach this instance through MyBinder.getService.
     */
    private IBinder _binder = new AutoCleanService.MyBinder();
    private Context _context;
    /**
     * Static, so it is shared by every instance: startService replaces it with a new Timer,
     * because a cancelled Timer cannot be scheduled again, and onDestroy cancels and clears it.
     */
    private static Timer _timer = new Timer();
    /**
     * Registered in onCreate for screen on/off broadcasts and unregistered in onDestroy.
     */
    private BroadcastReceiver _appMonitorBroadcastReceiver;

    @SuppressLint("HandlerLeak")
    private final Handler _cleanHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The screen check comes first, so while the display is off no settings are read and
            // nothing is killed.
            if(!isScreenOn(getApplicationContext())) {
                return;
            }
            // Any exception from the settings or from killing is caught here, so one failed tick
            // does not propagate out of the main-thread looper.
            try {
                if (PelvedorSettings.getInstance().isLicenseKeyActivated() && PelvedorSettings.getInstance().getAutoCleanActive()) {
                    KillApp();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Below KitKat Watch this asks PowerManager. On later levels it reports on if any display is
     * in a state other than STATE_OFF, so a dozing display also counts as on.
     */
    public boolean isScreenOn(Context context) {
        boolean screenOn = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            screenOn = powerManager.isScreenOn();
        } else {
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    screenOn = true;
                }
            }
        }
        return screenOn;
    }

    /**
     * There are three paths. Below Nougat with running apps found, each non-favorite running
     * package is killed. Below Nougat with none found, it falls back to the installed
     * applications. On Nougat and later it always walks the installed applications. The favorite
     * test is a linear scan, so each tick costs apps times favorites comparisons.
     */
    private void KillApp(){
        SaverModeDAO saverModeDao = new SaverModeDAO(getApplicationContext());
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final RunningApps _runningApps = new RunningApps();
        final PackageManager packageManager = getPackageManager();
        appList = new ArrayList<>();

        favoriteAppList = saverModeDao.getAllFavoriteApp();

        if (Build.VERSION.SDK_INT< Build.VERSION_CODES.N) {
            appList = _runningApps.getRunningApps(getApplicationContext());
            // An empty running list sends this pass to the installed-application loop below
            // instead.
            if (appList.size() > 0){
                if (mActivityManager != null) {
                    for (int i = 0; i < appList.size() ; i++) {
                        // With no favorites saved, every running package is killed without the
                        // inner scan.
                        if(favoriteAppList.size() > 0){
                            boolean isFavorite = false;
                            for(int j = 0; j < favoriteAppList.size(); j++) {
                                if (appList.get(i).getPackageName().equals(favoriteAppList.get(j).getAppPath())){
                                    isFavorite = true;
                                }
                            }
                            if (!isFavorite) {
                                System.out.println(""+appList.get(i).getPackageName());
                                mActivityManager.killBackgroundProcesses(appList.get(i).getPackageName());
                                System.out.println("kill: "+appList.get(i).getPackageName());
                            }
                        } else{
                            mActivityManager.killBackgroundProcesses(appList.get(i).getPackageName());
                            System.out.println("kill: " + appList.get(i).getPackageName());
                        }
                    }
                }
            }else {
                for (ApplicationInfo packageInfo : packageManager.getInstalledApplications(0)) {
                    // FLAG_SYSTEM is bit 0 (value 1), so the masked value equals 1 exactly for
                    // system apps, and those are skipped.
                    if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1)
                        continue;
                    if (packageInfo.packageName.equals(getString(R.string.app_name)))
                        continue;

                    if (favoriteAppList.size() > 0){
                        boolean isFavorite = false;
                        for (int i = 0; i < favoriteAppList.size(); i++) {
                            if(packageInfo.packageName.equals(favoriteAppList.get(i).getAppPath())){
                                isFavorite = true;
                            }
                        }
                        if (!isFavorite) {
                            mActivityManager.killBackgroundProcesses(packageInfo.packageName);
                        }
                    } else {
                        mActivityManager.killBackgroundProcesses(packageInfo.packageName);
                        System.out.println("kill: " + packageInfo.packageName);
                    }
                }
            }
        } else {
            for (ApplicationInfo packageInfo : packageManager.getInstalledApplications(0)) {
                if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1)
                    continue;
                // Skips this app's own package so the service does not kill its own process.
                if (packageInfo.packageName.equals(getPackageName()))
                    continue;

                if (favoriteAppList.size() > 0){
                    boolean isFavorite = false;
                    for (int i = 0; i < favoriteAppList.size(); i++) {
                        if(packageInfo.packageName.equals(favoriteAppList.get(i).getAppPath())){
                            isFavorite = true;
                        }
                    }
                    if (!isFavorite) {
                        mActivityManager.killBackgroundProcesses(packageInfo.packageName);
                        System.out.println("kill: " + packageInfo.packageName);
                    }
                } else {
                    mActivityManager.killBackgroundProcesses(packageInfo.packageName);
                    System.out.println("kill: " + packageInfo.packageName);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _context = this;
        // Sends the same action that onDestroy broadcasts below Oreo.
        sendBroadcast(new Intent("tr.com.pelvedor.mobilesecurity.batterysaver.restart.service"));
        // This calls the private startService method, which schedules the clean timer, not
        // Context.startService.
        startService();

        // Uncaught exceptions go on to the handler that was set before, which reports them and
        // ends the process.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread paramThread, Throwable paramThrowable) {
                // When no handler was set before, the throwable is dropped here.
                if (previousHandler != null) {
                    previousHandler.uncaughtException(paramThread, paramThrowable);
                }
            }
        });

        try
        {
            // Screen on/off broadcasts reach only receivers registered at runtime, so the receiver
            // is registered here.
            final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);

            _appMonitorBroadcastReceiver = new BatteryMonitoringReceiver();
            registerReceiver(_appMonitorBroadcastReceiver, filter);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Sent after the timer and receiver are set up.
        sendBroadcast(new Intent("tr.com.pelvedor.mobilesecurity.batterysaver.schedule.receiver"));
    }

    /**
     * Creates an IMPORTANCE_NONE channel and an ongoing notification that opens MainActivity, then
     * promotes the service to the foreground. Calling createNotificationChannel again with an
     * existing id does not add a second channel.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void getNotificationForOreo(){
        NotificationChannel chan = new NotificationChannel("tr.com.pelvedor.endpointsecurity", "3308", NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        Notification notification = new NotificationCompat.Builder(this, "tr.com.pelvedor.endpointsecurity")
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_stat_pelvedor_shield)
                .setContentIntent(pendingIntent)
                .setContentTitle(getString(R.string.background_service_title))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // Reusing id 9999 on later calls replaces the same notification rather than adding
        // another.
        startForeground(9999, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try
        {
            // The timer is cancelled first so no further ticks queue clean messages. Errors from
            // unregistering are swallowed, so the restart step below still runs.
            if (_timer != null)
            {
                _timer.cancel();
                _timer = null;
            }

            if (_appMonitorBroadcastReceiver != null)
            {
                unregisterReceiver(_appMonitorBroadcastReceiver);
            }
        }
        catch (Exception e) {
        }
        // On Oreo and later, WakefulService is started. Below Oreo, the restart action is
        // broadcast instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent=new Intent();
            intent.setClass(getApplicationContext(), WakefulService.class);
            startService(intent);
        } else {
            sendBroadcast(new Intent("tr.com.pelvedor.mobilesecurity.batterysaver.restart.service"));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on every start command, including restarts under START_STICKY, so the
        // foreground notification is posted again each time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getNotificationForOreo();
        }
        // START_STICKY asks the system to recreate the service after it is killed. The intent may
        // then be null, which is harmless because it is not read here.
        return START_STICKY;
    }

    /**
     * The auto-clean value is used as the period in milliseconds, and the initial delay of 0 runs
     * the first clean at once. For example, 60000 gives a tick at start and then one every minute.
     * Timer rejects a period of zero or less with an IllegalArgumentException.
     */
    private void startService() {
        _timer = new Timer();
        long cleanValue = PelvedorSettings.getInstance().getAutoCleanValue();

        _timer.scheduleAtFixedRate(new ServiceTimerTask(), 0, cleanValue);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return _binder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    /**
     * Returning true makes the system call onRebind when clients bind again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    /**
     * Runs on the Timer's own thread and only posts a message, so the killing happens on the
     * handler's thread.
     */
    class ServiceTimerTask extends TimerTask {

        @Override
        public void run() {
            _cleanHandler.sendEmptyMessage(0);
        }
    }

    public class MyBinder extends Binder {
        /**
         * Returns the service object itself, which works only for callers in the same process.
         */
        public AutoCleanService getService() {
            return AutoCleanService.this;
        }
    }
}
