/*
 * IntentService that keeps the battery-change service running and starts or stops the auto-clean
 * service according to the shared settings flag. The same start-and-toggle step runs for every
 * handled intent and again in onDestroy, so the services are relaunched when this one ends. Starts
 * go through WakefulBroadcastReceiver.startWakefulService, which holds a wake lock for the started
 * service. Intent redelivery and a sticky return ask the system to recreate the service after its
 * process is killed.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import tr.com.pelvedor.mobilesecurity.batterysaver.MainActivity;
import tr.com.pelvedor.mobilesecurity.batterysaver.R;
import tr.com.pelvedor.mobilesecurity.batterysaver.helpers.PelvedorSettings;

public class WakefulService extends IntentService {
    private static final String TAG = "WakefulService";
    public Context context;

    public WakefulService() {
        super(TAG);
        // With redelivery on, an intent whose handling was cut short is delivered again on
        // restart.
        setIntentRedelivery(true);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Stored here because onHandleIntent and onDestroy both build intents from it.
        context = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Exceptions from the starts are caught and dropped so teardown carries on.
        try {
            Intent classIntent = new Intent(context, BatteryChangeService.class);
            WakefulBroadcastReceiver.startWakefulService(context, classIntent);

            // Only the auto-clean flag is checked here, with no license check as in the receiver.
            // When the flag is off, a running auto-clean service is stopped.
            if (PelvedorSettings.getInstance().getAutoCleanActive()) {
                Intent intent = new Intent(context, AutoCleanService.class);
                WakefulBroadcastReceiver.startWakefulService(context, intent);
            } else {
                Intent intent = new Intent(context, AutoCleanService.class);
                stopService(intent);
            }

        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Runs on IntentService's worker thread, one intent at a time.
        try {
            Intent classIntent = new Intent(context, BatteryChangeService.class);
            WakefulBroadcastReceiver.startWakefulService(context, classIntent);

            if (PelvedorSettings.getInstance().getAutoCleanActive()) {
                Intent intentTasker = new Intent(context, AutoCleanService.class);
                WakefulBroadcastReceiver.startWakefulService(context, intentTasker);
            } else {
                Intent intentTasker = new Intent(context, AutoCleanService.class);
                stopService(intentTasker);
            }

        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // IntentService's own start hands the intent on to onHandleIntent.
        super.onStartCommand(intent, flags, startId);
        // Replaces IntentService's own return value so the system recreates the service after it
        // is killed.
        return START_STICKY;
    }


    //For android oreo and above
    @TargetApi(Build.VERSION_CODES.O)
    private void getNotificationForOreo() {


        // Creates a high-importance channel and an ongoing notification that opens MainActivity
        // with clear-top, then promotes the service to the foreground with it.
        String NOTIFICATION_CHANNEL_ID = "tr.com.pelvedor.mobilesecurity.batterysaver";
        String NOTIFICATION_CHANNEL_NAME = "3308";
        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(notificationChannel);

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);


        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)

                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_stat_pelvedor_shield)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.background_service_title))
                .setPriority(NotificationManager.IMPORTANCE_HIGH)
                .setOnlyAlertOnce(true)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(2, notification);


    }
}
