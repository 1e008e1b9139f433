/*
 * Builds real Sentry events and checks what SentryDataProvider's builder helpers attached, without
 * sending anything: a should-send callback collects each event and refuses it. The tests cover
 * numbered breadcrumbs and handled exceptions in the extras, user fields and tags from a UserName,
 * and app and device facts. Those facts are checked under the default configuration and under a
 * French landscape tablet configuration.
 */
package com.prirero.android.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.provider.Settings;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.helpers.NetworkHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.sentry.Sentry;
import io.sentry.event.Event;
import io.sentry.event.interfaces.UserInterface;

@RunWith(RobolectricTestRunner.class)
public class SentryDataProviderTest {

    /**
     * Events seen by the callback; report() expects exactly one per test.
     */
    private final List<Event> sent = new ArrayList<>();

    @Before
    public void startApp() {
        // Starting the activity creates PrireRoApplication, whose onCreate runs Sentry.init(), so
        // a stored client with the helpers exists at this point.
        Robolectric.buildActivity(PrireRoActivity.class).setup();
        Sentry.getStoredClient().addShouldSendEventCallback(event -> {
            sent.add(event);
            // Returning false means the event, already built with every helper's data, is never
            // sent.
            return false;
        });
    }

    private Event report() {
        Sentry.capture("report");
        // Exactly one event is expected. A second would mean a double capture or an event built
        // elsewhere during setup.
        assertEquals(1, sent.size());
        return sent.get(0);
    }

    @Test
    public void reportCarriesBreadcrumbsAndHandledExceptions() {
        SentryDataProvider.getInstance().recordSentryBreadcrumb("first");
        SentryDataProvider.getInstance().recordSentryBreadcrumb("second");
        SentryDataProvider.getInstance().recordSentryHandledException(new IllegalStateException("boom"));

        Map<String, Object> extra = report().getExtra();

        // Breadcrumbs arrive as one string with one entry per line. Each entry is "N. (" plus
        // two-digit groups, then ")", two spaces and the text.
        String[] breadcrumbs = ((String) extra.get("bread_crumbs")).split(System.lineSeparator());
        assertEquals(2, breadcrumbs.length);
        assertTrue(breadcrumbs[0], breadcrumbs[0].matches("1\\. \\(\\d\\d\\.\\d\\d \\d\\d:\\d\\d\\)  first"));
        assertTrue(breadcrumbs[1], breadcrumbs[1].matches("2\\. \\(\\d\\d\\.\\d\\d \\d\\d:\\d\\d\\)  second"));
        String exceptions = (String) extra.get("handled_exceptions");
        // Numbering is shared with breadcrumbs: the exception recorded third is numbered 3
        // although it is the first exception. Its text carries the stack trace, whose next line is
        // a frame in this test class.
        assertTrue(exceptions, exceptions.matches("(?s)3\\. \\(\\d\\d\\.\\d\\d \\d\\d:\\d\\d\\)  java\\.lang\\.IllegalStateException: boom"
                + "\\R\\s+at com\\.prirero\\.android\\.reporting\\.SentryDataProviderTest\\..*"));
    }

    @Test
    public void reportCarriesTheUser() {
        // The person id becomes the Sentry user id, the event id the eid tag, and the activation
        // UUID the activation_uuid tag. The description set next becomes the username.
        SentryDataProvider.getInstance().setUsername(new ReportingUtils.UserName("person-7", "event-9", "activation-1"));
        SentryDataProvider.getInstance().setUserNameDescription("Jane Roe");

        Event event = report();

        UserInterface user = (UserInterface) event.getSentryInterfaces().get(UserInterface.USER_INTERFACE);
        assertEquals("person-7", user.getId());
        assertEquals("Jane Roe", user.getUsername());
        // The IP is whatever NetworkHelper finds, so both sides may be null when no IPv4 address
        // exists.
        assertEquals(NetworkHelper.getIpAddress(), user.getIpAddress());
        assertEquals("event-9", event.getTags().get("eid"));
        assertEquals("activation-1", event.getTags().get("activation_uuid"));
    }

    @Test
    public void reportCarriesAppAndDeviceFacts() {
        // Sets ANDROID_ID so that the device_id tag can be checked against a known value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");

        Event event = report();

        // The release is the version without the "+2" build suffix that AppHelper.getAppVersion
        // returns.
        assertEquals("1.46.1", event.getRelease());
        Map<String, String> tags = event.getTags();
        assertEquals("com.prirero.icmga15", tags.get("app_id"));
        assertEquals("kronos", tags.get("branding_id"));
        assertEquals("en_US", tags.get("locale"));
        assertEquals(Build.MODEL, tags.get("device_model"));
        assertEquals(Build.MANUFACTURER, tags.get("device_manufacturer"));
        assertEquals("android", tags.get("platform"));
        // platform_version holds the API level the test runs at.
        assertEquals("35", tags.get("platform_version"));
        // The default screen is 320x470 px at mdpi, so its 320 px smallest side is 320dp, under
        // 600, which gives PHONE.
        assertEquals("PHONE", tags.get("form_factor"));
        assertEquals("a1b2c3", tags.get("device_id"));
        Map<String, Object> extra = event.getExtra();
        assertEquals("320x470", extra.get("resolution"));
        assertEquals("portrait", extra.get("orientation"));
        assertEquals("mdpi", extra.get("display_density"));
    }

    @Test
    @Config(qualifiers = "fr-rFR-w960dp-h600dp-land-xhdpi")
    public void tabletInLandscapeIsReportedSo() {
        // The qualifiers give a fr-FR locale and a 960x600dp landscape xhdpi screen.
        Event event = report();

        Map<String, String> tags = event.getTags();
        Map<String, Object> extra = event.getExtra();

        assertEquals("fr_FR", tags.get("locale"));
        assertEquals("TABLET", tags.get("form_factor"));
        // At xhdpi, twice mdpi, 960x600dp becomes 1920x1200 px. The 600dp smallest width meets the
        // tablet threshold, and landscape keeps the width first.
        assertEquals("1920x1200", extra.get("resolution"));
        assertEquals("landscape", extra.get("orientation"));
        assertEquals("xhdpi", extra.get("display_density"));
    }
}
