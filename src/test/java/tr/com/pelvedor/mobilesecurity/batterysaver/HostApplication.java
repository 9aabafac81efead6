/*
 * Test application that makes each Robolectric app start behave like a fresh process and makes
 * bindService work. onCreate first resets every non-final static field of the listed classes to
 * its type's default and empties the shared lists, and only then runs the app's own startup.
 * bindService builds the named service, calls onBind and hands the binder to the connection later,
 * on the main looper.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import tr.com.pelvedor.mobilesecurity.batterysaver.helpers.PelvedorSettings;
import tr.com.pelvedor.mobilesecurity.batterysaver.service.AutoCleanService;
import tr.com.pelvedor.mobilesecurity.batterysaver.service.BatteryChangeService;

/**
 * The app's own BaseApplication, with the parts of the Android host that Robolectric leaves out:
 * each start is a new process, so the app's static state starts empty (Robolectric keeps one
 * class loader for all tests), and a bound service is created and its binder handed to the
 * connection.
 */
public class HostApplication extends BaseApplication {
    /**
     * Classes whose static fields would otherwise carry state from one test into the next; a class
     * with statics that is not listed here keeps them across tests.
     */
    private static final Class<?>[] STATEFUL = {PelvedorSettings.class, BaseApplication.class, MainActivity.class,
            SavingMode.class, AddProfile.class, BatteryResultPage.class, BatteryDetails.class,
            BatteryChangeService.class, AutoCleanService.class};

    @Override
    public void onCreate() {
        try {
            for (Class<?> stateful : STATEFUL) {
                for (Field field : stateful.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Static finals cannot be reassigned through reflection, and synthetic fields
                    // are not the class's own state, so both are skipped.
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        Class<?> type = field.getType();
                        // A one-element primitive array holds that type's default, so an int field
                        // gets 0 and a boolean false; reference fields get null.
                        field.set(null, type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : null);
                    }
                }
            }
            Device.ownedItems().clear();
            KillRecorder.KILLED.clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The app's own startup runs after the reset, so it sees empty state.
        super.onCreate();
    }

    @Override
    public boolean bindService(final Intent intent, final ServiceConnection connection, int flags) {
        try {
            // The intent must carry an explicit component naming a Service subclass; a class that
            // is not a Service fails in asSubclass.
            Class<? extends Service> serviceClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            final IBinder binder = Robolectric.buildService(serviceClass, intent).create().get().onBind(intent);
            // Posting delivers the connection after bindService returns, as on a device, so
            // callers must run the main looper to receive the binder.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    connection.onServiceConnected(intent.getComponent(), binder);
                }
            });
            return true;
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
