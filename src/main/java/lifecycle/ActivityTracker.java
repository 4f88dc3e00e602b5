package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.telvinex.kfwtapp.MainApplication;

/**
 * Keeps MainApplication's list of live activities, the activity in front and whether the app is
 * in the background.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static ActivityTracker instance;
    private int started = 0;

    public static ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        MainApplication.instance.activities.add(activity);
        MainApplication.instance.activityContext = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
        MainApplication.instance.inBackground = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        MainApplication.instance.activityContext = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
        if (started <= 0) {
            started = 0;
            MainApplication.instance.inBackground = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        MainApplication app = MainApplication.instance;
        app.activities.remove(activity);
        if (app.activityContext == activity) {
            app.activityContext = app.activities.isEmpty() ? null : app.activities.getLast();
        }
    }
}
