/*
 * Process-wide singleton that collects context for Sentry error events: a rolling log of recent
 * breadcrumb messages and handled exceptions, plus the current user's identity. Four
 * EventBuilderHelper objects, exposed by getters, each add one group of data to an EventBuilder
 * when Sentry builds an event: user identity, breadcrumb and exception history as text extras,
 * fixed release tags, and device tags. Recording into the queues and formatting them both lock the
 * singleton, so a report never reads a queue while it is being changed. Breadcrumbs and handled
 * exceptions draw numbers from one counter, so their numbers show the order across both lists.
 */
package com.prirero.android.reporting;

import android.os.Build;

import com.google.common.base.Throwables;
import com.google.common.collect.EvictingQueue;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.utils.AndroidUDID;

import io.sentry.event.EventBuilder;
import io.sentry.event.helper.EventBuilderHelper;
import io.sentry.event.interfaces.UserInterface;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class SentryDataProvider {


    /**
     * Day, month and time with no year or seconds: 5 March at 14:07 prints "05.03 14:07".
     */
    private static DateTimeFormatter shortFormatter = DateTimeFormat.forPattern("dd.MM HH:mm");

    public static class BreadCrumbInfo {
        public final int sequentialNumber;
        public final String message;
        public final DateTime dateTime;

        public BreadCrumbInfo(String message, int sequentialNumber, DateTime dateTime) {
            this.sequentialNumber = sequentialNumber;
            this.message = message;
            this.dateTime = dateTime;
        }

    }

    public static class HandledExceptionInfo {
        public final int sequentialNumber;
        public final Throwable error;
        public final DateTime dateTime;

        public HandledExceptionInfo(Throwable error, int sequentialNumber, DateTime dateTime) {
            this.sequentialNumber = sequentialNumber;
            this.error = error;
            this.dateTime = dateTime;
        }

    }

    /**
     * Created eagerly when the class loads. The constructor is private, so this is the only
     * instance.
     */
    private static SentryDataProvider instance = new SentryDataProvider();

    public static SentryDataProvider getInstance() {
        return instance;
    }

    private ReportingUtils.UserName userName = ReportingUtils.UserName.none();
    private String userNameDescription = "no user name yet";

    /**
     * These two fields must stay declared above the queues, because field initializers run in
     * textual order. Declared later, they would still be 0 when the queues are created.
     */
    private int maxBreadcrumbsCount = 100;
    private int maxHandledExceptionCount = 7;

    /**
     * EvictingQueue drops its oldest element when full, so the 101st breadcrumb evicts the first
     * and only the latest 100 remain.
     */
    private EvictingQueue<BreadCrumbInfo> breadcrumbs = EvictingQueue.create(maxBreadcrumbsCount);
    private EvictingQueue<HandledExceptionInfo> handledExceptions = EvictingQueue.create(maxHandledExceptionCount);
    /**
     * Shared by both queues: a breadcrumb, then an exception, then a breadcrumb get numbers 1, 2
     * and 3. Gaps in one list mark entries recorded in the other.
     */
    private int breadcrumbsCounter = 0;

    private EventBuilderHelper userInfoBuilderHelper = new UserInfoBuilderHelper(this);
    private BreadCrumbsBuilderHelper breadCrumbsBuilderHelper = new BreadCrumbsBuilderHelper(this);
    private AppInfoBuilderHelper appInfoBuilderHelper = new AppInfoBuilderHelper();
    private DeviceInfoBuilderHelper deviceInfoBuilderHelper = new DeviceInfoBuilderHelper();

    private SentryDataProvider() {
    }

    public void recordSentryBreadcrumb(String message) {
        synchronized (this) {
            // Pre-increment, so the first recorded entry is numbered 1, not 0.
            breadcrumbs.add(new BreadCrumbInfo(message, ++breadcrumbsCounter, DateTime.now()));
        }
    }


    public void recordSentryHandledException(Throwable error) {
        synchronized (this) {
            handledExceptions.add(new HandledExceptionInfo(error, ++breadcrumbsCounter, DateTime.now()));
        }
    }


    public ReportingUtils.UserName getUsername() {
        return userName;
    }

    public void setUsername(ReportingUtils.UserName userName) {
        this.userName = userName;
    }

    public String getUserNameDescription() {
        return userNameDescription;
    }

    public void setUserNameDescription(String userNameDescription) {
        this.userNameDescription = userNameDescription;
    }

    public EventBuilderHelper getUserInfoBuilderHelper() {
        return userInfoBuilderHelper;
    }

    public BreadCrumbsBuilderHelper getBreadCrumbsBuilderHelper() {
        return breadCrumbsBuilderHelper;
    }

    public DeviceInfoBuilderHelper getDeviceInfoBuilderHelper() {
        return deviceInfoBuilderHelper;
    }

    public AppInfoBuilderHelper getAppInfoBuilderHelper() {
        return appInfoBuilderHelper;
    }

    /**
     * Builds one line per breadcrumb, oldest first, such as "12. (05.03 14:07)  Opened screen". An
     * empty queue gives an empty string.
     */
    protected String getBreadCrumbsAsStringTag() {
        StringBuilder formatedBreadcrumbs = new StringBuilder();
        synchronized (this) {
            for (BreadCrumbInfo breadCrumb : breadcrumbs) {
                formatedBreadcrumbs
                        .append(breadCrumb.sequentialNumber)
                        .append(". ").append("(")
                        .append(shortFormatter.print(breadCrumb.dateTime)).append(")  ")
                        .append(breadCrumb.message).append(System.lineSeparator());
            }
        }
        return formatedBreadcrumbs.toString();
    }

    /**
     * Each entry holds its number, its time and the full stack trace, followed by a blank line to
     * separate it from the next exception.
     */
    protected String getHandledExceptionsAsStringTag() {
        StringBuilder formatedExceptions = new StringBuilder();
        synchronized (this) {
            for (HandledExceptionInfo exceptionInfo : handledExceptions) {
                formatedExceptions
                        .append(exceptionInfo.sequentialNumber)
                        .append(". ").append("(")
                        .append(shortFormatter.print(exceptionInfo.dateTime)).append(")  ")
                        .append(Throwables.getStackTraceAsString(exceptionInfo.error)).append(System.lineSeparator()).append(System.lineSeparator());
            }
        }
        return formatedExceptions.toString();
    }

    /**
     * Private, so outside code only gets it typed as EventBuilderHelper through
     * getUserInfoBuilderHelper.
     */
    private static class UserInfoBuilderHelper implements EventBuilderHelper {
        SentryDataProvider sentryDataProvider;

        private UserInfoBuilderHelper(SentryDataProvider sentryDataProvider) {
            this.sentryDataProvider = sentryDataProvider;
        }


        @Override
        public void helpBuildingEvent(EventBuilder eventBuilder) {
            String fullName = sentryDataProvider.getUserNameDescription();
            ReportingUtils.UserName userName = sentryDataProvider.getUsername();
            // Fills Sentry's user fields with the person id as id, the description as username,
            // the device IP address and an empty email. The event and activation ids are added as
            // searchable tags.
            eventBuilder
                    .withSentryInterface(new UserInterface(userName.getPersonId(), fullName, NetworkHelper.getIpAddress(), ""))
                    .withTag("eid", userName.getEventId())
                    .withTag("activation_uuid", userName.getActivationUuid());
        }

    }

    public static class BreadCrumbsBuilderHelper implements EventBuilderHelper {
        final SentryDataProvider sentryDataProvider;

        private BreadCrumbsBuilderHelper(SentryDataProvider sentryDataProvider) {
            this.sentryDataProvider = sentryDataProvider;
        }

        @Override
        public void helpBuildingEvent(EventBuilder eventBuilder) {
            // The strings are built while the event is being built, so each event carries the
            // queue contents as they stand at that moment.
            eventBuilder
                    .withExtra("bread_crumbs", sentryDataProvider.getBreadCrumbsAsStringTag())
                    .withExtra("handled_exceptions", sentryDataProvider.getHandledExceptionsAsStringTag());
        }
    }

    public static class AppInfoBuilderHelper implements EventBuilderHelper {

        private AppInfoBuilderHelper() {
        }

        @Override
        public void helpBuildingEvent(EventBuilder eventBuilder) {
            // The release, app id and branding values are constants written here, so they must be
            // edited along with the app's version.
            eventBuilder
                    .withRelease("1.46.1")
                    .withTag("app_id", "com.prirero.icmga15")
                    .withTag("branding_id", "kronos")
                    .withTag("branding_build_version", "1.46.1+2");
        }
    }

    public static class DeviceInfoBuilderHelper implements EventBuilderHelper {

        private DeviceInfoBuilderHelper() {
        }

        @Override
        public void helpBuildingEvent(EventBuilder eventBuilder) {
            // Short identifiers go in as tags. Resolution, orientation and display density are
            // added as extras instead.
            eventBuilder
                    // log extra info as separated tags
                    .withTag("locale", DeviceHelper.getSystemDefaultLocaleString())
                    .withTag("device_model", DeviceHelper.getDeviceModelName())
                    .withTag("device_manufacturer", DeviceHelper.getDeviceManufacturer())
                    .withTag("platform", "android")
                    .withTag("platform_version", String.valueOf(Build.VERSION.SDK_INT))
                    .withTag("form_factor", DeviceHelper.getDeviceFormFactor().toString())
                    .withTag("device_id", AndroidUDID.getUdid())
                    .withExtra("resolution", DeviceHelper.getDeviceResolution())
                    .withExtra("orientation", DeviceHelper.getDeviceOrientationString())
                    .withExtra("display_density", DeviceHelper.getReadableDensity());
        }
    }
}
