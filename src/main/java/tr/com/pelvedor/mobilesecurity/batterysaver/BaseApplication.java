/*
 * Starts and binds the app's background services at launch and tracks, across all activities,
 * whether one is in the foreground. The battery-change service is always started as a foreground
 * service and bound. The auto-clean service is started and bound only when the settings report
 * both an activated license key and auto-clean enabled. Each service connection stores the bound
 * instance for the getters, clears it on disconnect and binds again. While any activity is
 * resumed, a receiver is registered that stores the latest remaining-time string in a static
 * field.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import tr.com.pelvedor.mobilesecurity.batterysaver.helpers.PelvedorSettings;
import tr.com.pelvedor.mobilesecurity.batterysaver.service.AutoCleanService;
import tr.com.pelvedor.mobilesecurity.batterysaver.service.BatteryChangeService;

public class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Holds the instance from the binder in onServiceConnected; null before the first connect and
     * from a disconnect until the rebind connects.
     */
    private BatteryChangeService _batteryChangeService = null;
    private AutoCleanService _autoCleanService = null;
    /**
     * Written only by the remaining-time receiver, so it stays null until such a broadcast with
     * extras arrives while an activity is resumed.
     */
    public static String _remainingTimeBase;
    private static Activity _lastActivity;
    /**
     * Goes false on every activity pause and true again on the next resume, so a switch between
     * activities briefly reports background.
     */
    private static boolean _isAppOnForeground = false;
    /**
     * Assigned in onCreate; getInstance and getContext return null if called before that runs.
     */
    private static BaseApplication _instance;

    public static BaseApplication getInstance() {
        return _instance;
    }

    public static Context getContext() {
        return _instance;
    }

    public static boolean isAppOnForeground() {
        return _isAppOnForeground;
    }

    public static boolean isAppOnBackground() {
        return !_isAppOnForeground;
    }

    private void runOnUiThread(Runnable runnable) {
    }


    @Override
    public void onCreate() {
        super.onCreate();
        _instance = this;
        // When either flag is false, the auto-clean service is never started or bound here, and
        // getAutoCleanService keeps returning null.
        if (PelvedorSettings.getInstance().isLicenseKeyActivated() && PelvedorSettings.getInstance().getAutoCleanActive()) {
            ContextCompat.startForegroundService(this, new Intent(getApplicationContext(), AutoCleanService.class));
            bindAutoCleanService();
        }
        ContextCompat.startForegroundService(this, new Intent(getApplicationContext(), BatteryChangeService.class));
        // Registering this object lets every activity's resume and pause drive the receiver
        // registration and foreground flag below.
        registerActivityLifecycleCallbacks(this);

        bindBatteryChangeService();
    }

    private void bindBatteryChangeService() {
        Intent intent = new Intent(this, BatteryChangeService.class);
        // Starting the service as well as binding keeps it running apart from this binding; this
        // method is also the rebind path after a disconnect.
        startService(intent);
        bindService(intent, _batteryChangeServiceConnection, BIND_AUTO_CREATE);

    }

    // Create an anonymous implementation of ServiceConnection
    private ServiceConnection _batteryChangeServiceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            _batteryChangeService = null;
            // The field is cleared before rebinding, so callers see null rather than a dead
            // instance until onServiceConnected runs again.
            bindBatteryChangeService();
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only while the service returns its own MyBinder from onBind, that is,
            // while it is bound in-process.
            BatteryChangeService.MyBinder binder = (BatteryChangeService.MyBinder) service;
            _batteryChangeService = binder.getService();
        }
    };

    /**
     * May return null before the connection completes or after a disconnect; callers must check.
     */
    public BatteryChangeService getBatteryChangeService() {
        return _batteryChangeService;
    }

    private void bindAutoCleanService() {
        Intent intent = new Intent(this, AutoCleanService.class);
        startService(intent);
        bindService(intent, _autoCleanServiceConnection, BIND_AUTO_CREATE);
    }

    private ServiceConnection _autoCleanServiceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            _autoCleanService = null;
            // Same rebind pattern as the battery-change connection: clear, then bind again.
            bindAutoCleanService();
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            AutoCleanService.MyBinder binder = (AutoCleanService.MyBinder) service;
            _autoCleanService = binder.getService();
        }
    };

    public AutoCleanService getAutoCleanService() {
        return _autoCleanService;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Registered once per resume and paired with the unregister in onActivityPaused; the
        // action string must match the one the sender broadcasts.
        registerReceiver(_remainingTimeReceiver, new IntentFilter("tr.com.pelvedor.mobilesecurity.batterysaver.remaining.time.receiver"));
        get_remainingTimeBase();
        _lastActivity = activity;
        _isAppOnForeground = true;
    }

    /**
     * Undoes onActivityResumed, so each resume holds one registration of the receiver.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        _isAppOnForeground = false;
        unregisterReceiver(_remainingTimeReceiver);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the reference only when the destroyed activity is the one stored, so a newer
        // resumed activity's reference is kept.
        if (_lastActivity == activity) {
            _lastActivity = null;
        }
    }

    public static String get_remainingTimeBase() {
        return _remainingTimeBase;
    }

    private BroadcastReceiver _remainingTimeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Bundle.getString yields null when the key is absent, so an extras bundle without
                // it resets the stored value to null.
                _remainingTimeBase = extras.getString("tr.com.pelvedor.mobilesecurity.batterysaver.remaining.time");
            }
        }
    };
}
