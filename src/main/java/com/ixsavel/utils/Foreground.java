package com.ixsavel.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells whether the app is in the foreground: it counts started activities through the activity
 * lifecycle callbacks of the application. Listeners hear onBecameForeground when the first
 * activity starts and onBecameBackground when the last one stops. An activity change inside the
 * app starts the next activity before the previous one stops, so it reports nothing.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    private static Foreground instance = null;

    private int nStartedActivities = 0;
    private List<Listener> listeners = new ArrayList<Listener>();

    /**
     * Registers the tracker once per process; later calls return the same tracker.
     */
    public static Foreground init(Application application) {
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        nStartedActivities++;
        if (nStartedActivities == 1) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        nStartedActivities--;
        if (nStartedActivities == 0) {
            for (Listener listener : listeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public interface Listener {

        void onBecameForeground();

        void onBecameBackground();
    }
}
