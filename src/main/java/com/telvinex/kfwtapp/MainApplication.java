package com.telvinex.kfwtapp;

import lifecycle.ActivityTracker;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.webkit.WebView;

import config.SdkConfig;

import com.mob.MobSDK;
import com.tencent.bugly.crashreport.CrashReport;

import app.device.SharedPrefs;
import pay.WeChatPay;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

/**
 * Activity tracking fields, the main-process instance and the config, shared with the rest of the
 * app.
 */
public class MainApplication extends Application {
    public LinkedList<Activity> activities = new LinkedList<>();
    public boolean inBackground = false;
    public Context activityContext = null;
    public static MainApplication instance;

    public SdkConfig config = null;

    /**
     * Resolves the app's own label from its label resource id. Returns null when the package
     * lookup fails.
     */
    public static String getAppLabel(Context context) {
        String label;
        PackageManager packageManager = context.getPackageManager();
        try {
            int labelRes = packageManager.getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            label = context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            label = null;
        }
        return label;
    }

    /** The folder name under the gallery that the app's saved images go to. */
    public static String getImageDir(Context context) {
        return getAppLabel(context);
    }

    /**
     * Finds this process's name by matching its pid against the running app processes. Returns
     * null for a null context or when no entry matches.
     */
    public static String getProcessName(Context context) {
        if (context == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process : runningAppProcesses) {
            if (process.pid == Process.myPid()) {
                return process.processName;
            }
        }
        return null;
    }

    /**
     * This runs before onCreate. Since Android P a WebView data directory cannot be shared between
     * processes, and the suffix must be set before the first WebView is created in the process.
     */
    @Override
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Each non-main process needs its own WebView data directory
            String processName = getProcessName(this);
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Only the main process, whose name equals the package name, sets instance and initializes
        // the SDKs. In other processes instance stays null.
        if (getPackageName().equals(getProcessName(getApplicationContext()))) {
            instance = this;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    Class<?> cls = Class.forName("android.content.pm.PackageParser$Package");
                    Constructor<?> declaredConstructor = cls.getDeclaredConstructor(String.class);
                    declaredConstructor.setAccessible(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Suppress the hidden API warning dialog
                try {
                    // The reflection failures are only printed, so startup goes on without this
                    // step.
                    Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                    Method currentActivityThread = activityThreadClass.getDeclaredMethod("currentActivityThread");
                    currentActivityThread.setAccessible(true);
                    Object activityThread = currentActivityThread.invoke(null);
                    Field warningShown = activityThreadClass.getDeclaredField("mHiddenApiWarningShown");
                    warningShown.setAccessible(true);
                    warningShown.setBoolean(activityThread, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Lifecycle tracking is registered before any SDK init, so activities started during
            // init are seen.
            registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
            MobSDK.init(this);
            WeChatPay.getInstance().register(this);
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
            // The stored value goes through String.valueOf, so any stored type is compared as
            // text. The default "0" means the policy grant is submitted only after the user's
            // consent has been stored as "1".
            if ("1".equals(String.valueOf(new SharedPrefs(this, "userdata").get("USERAUTH", "0")))) {
                MobSDK.submitPolicyGrantResult(true);
            }
        }
    }
}
