/*
 * Builds a list of non-system apps, other than this one, that currently have processes; each entry
 * holds icon, label and package name. From Lollipop on, it walks the directories under /proc,
 * turns each pid into a process name and keeps the name only if it resolves to an installed
 * package. On older releases it asks ActivityManager for running processes and keeps background
 * and service ones. Both branches apply the same filters and append to _runningAppInfos.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.helpers;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tr.com.pelvedor.mobilesecurity.batterysaver.models.RunningAppInfo;

/**
 * Telefonda çalışan uygulamaları çeken yardımcı sınıf
 */
public class RunningApps {


    /**
     * Replaced by a fresh list on every getRunningApps call, so a list returned earlier is not
     * changed by later calls.
     */
    private ArrayList<RunningAppInfo> _runningAppInfos;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ArrayList<RunningAppInfo> getRunningApps(Context context) {
        _runningAppInfos = new ArrayList<>();

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Non-numeric entries make parseInt throw, and the outer catch skips them along with
            // any other entry that fails.
            for (File file : new File("/proc").listFiles()) {
                if (file.isDirectory()) {

                    String pkg = null;
                    try {
                        int pid = Integer.parseInt(file.getName());
                        pkg = getProcessName(pid);
                        ApplicationInfo uApplicationInfo = null;
                        try {
                              // Succeeds only when the process name is exactly an installed
                              // package name. Processes whose names carry suffixes or extra
                              // arguments end in NameNotFoundException and are skipped.
                              uApplicationInfo = context.createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY).getApplicationInfo();
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (uApplicationInfo != null) {
                            // Leaves out this app's own main process by comparing against its
                            // package name, ignoring case.
                            if (!uApplicationInfo.processName.equalsIgnoreCase(context.getPackageName())) {
                                if (!isSystemPackage(uApplicationInfo.flags)) {
                                    String appName = uApplicationInfo.loadLabel(context.getPackageManager()).toString();
                                    Drawable appImage = uApplicationInfo.loadIcon(context.getPackageManager());

                                    _runningAppInfos.add(new RunningAppInfo(appImage, appName, pkg));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } else {
            List<ActivityManager.RunningAppProcessInfo> mRunningProcess = mActivityManager.getRunningAppProcesses();

            for (ActivityManager.RunningAppProcessInfo amProcess : mRunningProcess) {
                // Foreground and visible processes fail this check, so on older releases apps
                // currently in use are not listed.
                if (amProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND
                        || amProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                    ApplicationInfo uApplicationInfo = null;
                    try {
                        uApplicationInfo = context.createPackageContext(amProcess.processName, Context.CONTEXT_IGNORE_SECURITY).getApplicationInfo();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (uApplicationInfo != null) {
                        if (!uApplicationInfo.processName.equalsIgnoreCase(context.getPackageName())) {
                            if (!isSystemPackage(uApplicationInfo.flags)) {
                                String appName = uApplicationInfo.loadLabel(context.getPackageManager()).toString();
                                Drawable appImage = uApplicationInfo.loadIcon(context.getPackageManager());
                                // This branch stores the application's processName rather than the
                                // name ActivityManager reported.
                                _runningAppInfos.add(new RunningAppInfo(appImage, appName, uApplicationInfo.processName));
                            }
                        }
                    }
                }
            }
        }
        return _runningAppInfos;
    }

    private String getProcessName(int pid) throws IOException {
        String processName = null;

        try {
            // cmdline holds arguments separated by NUL bytes. trim strips a trailing NUL along
            // with whitespace, so a single-argument cmdline becomes the bare process name.
            processName = ProcFile.readFile(String.format("/proc/%d/cmdline", pid)).trim();
        } catch (IOException e) {
            // Can safely ignore as we check the validness of processName
            // below.
        }

        // An empty or unread cmdline, as kernel threads have, falls back to Stat's comm name. An
        // IOException from Stat.get propagates to the caller.
        if (TextUtils.isEmpty(processName)) {
            Stat st = Stat.get(pid);
            processName = st.getComm();
        }

        return processName;
    }

    private static boolean isSystemPackage(int flags) {
        // Tests the FLAG_SYSTEM bit, so apps marked as part of the system image return true and
        // are left out of the list.
        return (flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }
}
