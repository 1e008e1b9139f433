/*
 * An Application subclass. It keeps itself in a static field for global access, plants a Timber
 * debug tree, counts started activities to answer isVisible(), and attaches four
 * SentryDataProvider builder helpers to the Sentry client. getInstance() returns null until
 * onCreate runs, so helpers that read resources or settings through it (DeviceHelper, AndroidUDID)
 * work only after the application is created.
 */
package com.prirero.android;

import android.app.Activity;
import android.app.Application;

import com.prirero.android.helpers.AppHelper;
import com.prirero.android.reporting.SentryDataProvider;

import io.sentry.Sentry;
import io.sentry.SentryClient;
import timber.log.Timber;

public class PrireRoApplication extends Application {

    private static PrireRoApplication instance;

    /**
     * Goes up in onActivityStarted and down in onActivityStopped. For example, A starts (1), B
     * starts before A stops (2), then A stops (1), and the app still counts as visible.
     */
    private int startedActivities = 0;

    public static PrireRoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first in onCreate, so the Sentry setup below and later static helper calls can reach
        // the application.
        instance = this;
        Timber.plant(new Timber.DebugTree());
        registerActivityLifecycleCallbacks(new AppHelper.ActivityVisibleListener() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }
        });
        initErrorReporting();
    }

    /**
     * Sentry finds its DSN itself (the sentry.dsn property or SENTRY_DSN); with none, events are
     * built and sent nowhere.
     */
    private void initErrorReporting() {
        SentryClient sentryClient = Sentry.init();
        SentryDataProvider dataProvider = SentryDataProvider.getInstance();
        sentryClient.addBuilderHelper(dataProvider.getUserInfoBuilderHelper());
        sentryClient.addBuilderHelper(dataProvider.getBreadCrumbsBuilderHelper());
        sentryClient.addBuilderHelper(dataProvider.getAppInfoBuilderHelper());
        sentryClient.addBuilderHelper(dataProvider.getDeviceInfoBuilderHelper());
    }

    public boolean isVisible() {
        // True while at least one activity is between onStart and onStop.
        return startedActivities > 0;
    }
}
