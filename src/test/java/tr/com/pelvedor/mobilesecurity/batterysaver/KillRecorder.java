package tr.com.pelvedor.mobilesecurity.batterysaver;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's ActivityManager, keeping every package whose background processes it killed since
 * the app started (HostApplication empties it), and ending a test's process that runs under it.
 */
@Implements(ActivityManager.class)
public class KillRecorder extends ShadowActivityManager {
    static final List<String> KILLED = new ArrayList<>();
    static final Map<String, Process> RUNNING = new HashMap<>();

    @Implementation
    @Override
    protected void killBackgroundProcesses(String packageName) {
        KILLED.add(packageName);
        Process process = RUNNING.remove(packageName);
        if (process != null) {
            process.destroy();
            process.onExit().join();
        }
        super.killBackgroundProcesses(packageName);
    }
}
