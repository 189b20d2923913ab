/*
 * Exercises the static controller entry points for analytics events, attribution links, crash
 * reporting, consent and string helpers inside a launched Taboo activity under Robolectric.
 * Results are read from three places: log lines that ShadowLog captures under SDK tags, entries in
 * the Cocos2dx preference file, and the native-call record in NativeCalls. Each test starts from a
 * fresh launch, so assertions on exact call lists only see what the test itself triggered.
 */
package org.torbezo.taboo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.torbezo.taboo.TabooTest.defaults;
import static org.torbezo.taboo.TabooTest.logged;

@RunWith(RobolectricTestRunner.class)
public class ControllersTest {
    /**
     * Launching first and clearing afterwards matters, because the launch itself logs lines and
     * makes native calls such as onCreateCalled that would break the exact list checks below.
     */
    @Before
    public void setUp() {
        TabooTest.launch((String) null);
        NativeCalls.clear();
        ShadowLog.clear();
    }

    @Test
    public void appsFlyerEventsReachSingularAndMalformedJsonIsRecorded() {
        // The three payloads cover well-formed JSON, an empty string and malformed JSON. The test
        // expects e2 and e3 to be sent as plain events, and expects the parse failure of "{bad" to
        // also be recorded as a JSONException.
        AppsFlyerController.logEventJSON("e1", "{\"a\":1}");
        AppsFlyerController.logEventJSON("e2", "");
        AppsFlyerController.logEventJSON("e3", "{bad");
        // The test expects chapter 3 to become a JSON event whose body is {"level":3}.
        AppsFlyerController.logChapterCompleted(3);
        AppsFlyerController.onConsentCollected("u1");
        // logged matches by prefix, so these checks still pass when the SDK appends more text to a
        // line.
        assertTrue(logged("Singular", "[eventJSON, e1, {\"a\":1}]"));
        assertTrue(logged("Singular", "[event, e2]"));
        assertTrue(logged("FirebaseCrashlytics", "recordException org.json.JSONException"));
        assertTrue(logged("Singular", "[event, e3]"));
        assertTrue(logged("Singular", "[eventJSON, chapter_completed, {\"level\":3}]"));
        assertTrue(logged("Singular", "[setCustomUserId, u1]"));
        assertTrue(defaults().getBoolean("consentCollected", false));
    }

    @Test
    public void singularControllerDropsEmptyValuesAndHandlesLinks() {
        // A zero amount, an empty user id, a null token and an empty event name are each expected
        // to be dropped before the SDK. The empty Singular log below confirms that none got
        // through.
        SingularController.logAdRevenue("xm", "USD", 0);
        SingularController.setCustomUserId("");
        SingularController.setFCMDeviceToken(null);
        SingularController.logEvent("", null);
        assertTrue(ShadowLog.getLogsForTag("Singular").isEmpty());
        SingularController.logAdRevenue("xm", "USD", 0.5);
        assertTrue(logged("Singular", "[adRevenue, SingularAdData{xm, USD, 0.5}]"));

        // An intent with no data is expected not to produce any Singular line that starts with
        // "[init".
        SingularController.handleIntent(RuntimeEnvironment.getApplication(), new Intent());
        assertFalse(logged("Singular", "[init"));
        SingularController.handleIntent(RuntimeEnvironment.getApplication(), new Intent().setData(Uri.parse("https://l.example/?landing_story=9")));
        assertEquals("9", defaults().getString("referralBook", null));
        SingularController.handleIntent(RuntimeEnvironment.getApplication(), new Intent().setData(Uri.parse("taboo://tb.nanobitgames.com/inactive-player")));
        assertTrue(defaults().getBoolean("kUserDefaultPlayerIsInactive", false));
        // When _dl=landing_menu has no deep_link_sub1, no menu type may be stored. The next link
        // adds sub1=shop and expects "shop" to be stored.
        SingularController.handleIntent(RuntimeEnvironment.getApplication(), new Intent().setData(Uri.parse("https://l.example/?_dl=landing_menu")));
        assertFalse(defaults().contains("kUserDefaultOpenMenuType"));
        SingularController.handleIntent(RuntimeEnvironment.getApplication(), new Intent().setData(Uri.parse("https://l.example/?_dl=landing_menu&deep_link_sub1=shop")));
        assertEquals("shop", defaults().getString("kUserDefaultOpenMenuType", null));
    }

    @Test
    public void crashReportingTracesAndACrashSeenOnTheNextStart() throws Exception {
        // A worked trace: start, start, end, end, start yields only "start t", "stop t", "start
        // t". A second start of a running trace adds no line, and a second end of a stopped trace
        // adds no line.
        CrashReporter.startTrace("t");
        CrashReporter.startTrace("t");
        CrashReporter.endTrace("t");
        CrashReporter.endTrace("t");
        CrashReporter.startTrace("t");
        assertEquals(List.of("start t", "stop t", "start t"),
                ShadowLog.getLogsForTag("Trace").stream().map(l -> l.msg).collect(java.util.stream.Collectors.toList()));
        CrashReporter.log("m");
        CrashReporter.logException(new IllegalStateException("x"));
        CrashReporter.setSessionParameter("k", "v");
        CrashReporter.setUserId("u");
        assertTrue(logged("FirebaseCrashlytics", "log m"));
        assertTrue(logged("FirebaseCrashlytics", "recordException java.lang.IllegalStateException: x"));
        assertTrue(logged("FirebaseCrashlytics", "setCustomKey k=v"));
        assertTrue(logged("FirebaseCrashlytics", "setUserId u"));

        // causeCrash runs on its own thread, so the uncaught exception ends that thread and not
        // the test. join waits for the crash to be handled. Running App.onCreate again and
        // relaunching then acts as the next start, and that start is expected to report the
        // earlier crash.
        Thread crashing = new Thread(CrashReporter::causeCrash);
        crashing.start();
        crashing.join();
        ((App) RuntimeEnvironment.getApplication()).onCreate();
        TabooTest.launch((String) null);
        assertTrue(logged("FirebaseCrashlytics", "log Game crashed on previous execution!"));
    }

    @Test
    public void consentCodesAndAFormError() {
        // Before waitForConsentToBeReady is called, showing the form is expected to close the
        // popup at once and report an automatic show.
        ConsentController.showConsentForm();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("onConsentPopupClosed()", "onConsentShown(Auto)"), NativeCalls.calls);

        ConsentController.waitForConsentToBeReady();
        SharedPreferences iab = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        ConsentController.showConsentForm();
        ShadowLooper.idleMainLooper();
        iab.edit().putInt("IABTCF_gdprApplies", 0).commit();
        ConsentController.showConsentForm();
        ShadowLooper.idleMainLooper();
        iab.edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_TCString", "tc").putString("IABTCF_PurposeConsents", "0").commit();
        assertTrue(ConsentController.shouldShowConsentForm());
        ConsentController.showPrivacyOptions();
        ShadowLooper.idleMainLooper();
        // subList(2, 9) skips the two calls from the first round. The statuses passed are 0 with
        // no IABTCF keys, 1 after gdprApplies is set to 0, and 2 from showPrivacyOptions once
        // gdprApplies is 1, and that last show is reported as Settings.
        assertEquals(List.of("onConsentReady()", "onConsentAccepted(0)", "onConsentShown(Auto)", "onConsentAccepted(1)",
                "onConsentShown(Auto)", "onConsentAccepted(2)", "onConsentShown(Settings)"), NativeCalls.calls.subList(2, 9));
        // After the reset, the same stored IABTCF values are expected to no longer call for the
        // form.
        ConsentController.resetConsentStatus();
        assertFalse(ConsentController.shouldShowConsentForm());
    }

    @Test
    public void stringUtils() {
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", StringUtils.getSha256Hash("abc"));
        assertEquals("0b918943df0962bc7a1824c0555a389347b4febdc7cf9d1254406d80ce44e3f9", StringUtils.getSha256Hash("39"));
        // A null input is expected to return null rather than throw.
        assertNull(StringUtils.getSha256Hash(null));
        assertEquals("a,b", StringUtils.join(List.of("a", "b"), ","));
        // An empty list is expected to join to an empty string, with no separator.
        assertEquals("", StringUtils.join(List.of(), ","));
        assertEquals("a9334086b32775c69dd9", StringUtils.shortHash("abc".getBytes()));
    }
}
