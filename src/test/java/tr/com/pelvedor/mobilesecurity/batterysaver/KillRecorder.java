package tr.com.pelvedor.mobilesecurity.batterysaver;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's ActivityManager, keeping every package whose background processes it killed since
 * the app started (HostApplication empties it).
 */
@Implements(ActivityManager.class)
public class KillRecorder extends ShadowActivityManager {
    static final List<String> KILLED = new ArrayList<>();

    @Implementation
    @Override
    protected void killBackgroundProcesses(String packageName) {
        KILLED.add(packageName);
        super.killBackgroundProcesses(packageName);
    }
}
