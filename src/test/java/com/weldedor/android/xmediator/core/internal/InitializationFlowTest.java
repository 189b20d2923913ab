/*
 * Tests SDK start end to end through XMediatorAds.startWith under Robolectric. start records each
 * InitResult handed to the callback and whether any of them arrived off the main looper. Tests
 * wait with await and use logged to count how often a step wrote its log line. A valid key, the
 * same key with all listed toggles on, and an unknown key must each give exactly one InitResult on
 * the main thread.
 */
package com.weldedor.android.xmediator.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.drabenex.xmediator.core.api.entities.InitResult;
import com.drabenex.xmediator.core.api.entities.InitSettings;
import com.drabenex.xmediator.core.api.entities.UserProperties;
import com.drabenex.xmediator.core.utils.XMediatorToggles;
import com.weldedor.android.xmediator.core.api.XMediatorAds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** X2: the ad SDK's start runs InitializationFlow with the InitSettings Taboo builds. */
@RunWith(RobolectricTestRunner.class)
public class InitializationFlowTest {
    private final List<InitResult> results = new ArrayList<>();
    /**
     * Set with |= so that a single off-main callback keeps it true for the rest of the test.
     */
    private boolean offMain;

    @After
    public void tearDown() {
        XMediatorToggles.INSTANCE.getAll().clear();
    }

    /** Runs the main looper until done holds (the flow itself runs on a background dispatcher). */
    public static void await(BooleanSupplier done) {
        // At most 300 rounds with a 10 ms sleep each, about 3 s, before the final assertion fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            // The sleep lets background work move on between idles; an interrupt becomes a test
            // failure.
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertTrue(done.getAsBoolean());
    }

    public static long logged(String tag, String prefix) {
        // Counts the messages under tag that start with prefix, out of everything logged so far in
        // this test.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(prefix)).count();
    }

    private void start(String appKey) {
        final UserProperties userProperties = new UserProperties();
        userProperties.setUserId("udid");
        XMediatorAds.startWith(Robolectric.buildActivity(Activity.class).get(), appKey,
                new InitSettings(userProperties, null, null, null, false, false),
                (final InitResult initResult) -> {
                    offMain |= Looper.myLooper() != Looper.getMainLooper();
                    results.add(initResult);
                    return Unit.INSTANCE;
                });
    }

    @Test
    public void successReportsOneInitResultOnMainThenMediationResult() {
        start("V1PKDKL4JHB9ZK");
        // By the time the mediation result is logged, exactly one Success has already been
        // delivered on main.
        await(() -> logged("XMediatorAds", "mediation result") == 1);
        assertEquals(1, results.size());
        assertTrue(results.get(0) instanceof InitResult.Success);
        assertFalse(offMain);
        assertTrue(XMediatorAds.isInitialized());
        // The full line, listing three named networks that all succeeded, must appear exactly
        // once.
        assertEquals(1, logged("XMediatorAds", "mediation result MediationResult(networks=[Success(name=AdMob), "
                + "Success(name=AppLovin), Success(name=Unity Ads)])"));
    }

    @Test
    public void everyToggledStepStillReportsOnceEach() {
        // All these toggles are on at the same time, yet the flow must still report one Success on
        // main.
        XMediatorToggles.INSTANCE.getAll().addAll(Arrays.asList("network_aware_retry", "clean_saved_is_child_directed",
                "debugger_suite", "tracking_error", "init_callback_waits_for_adapters", "purchases_notify_unconverted",
                "ad_repository_deferred_start"));
        start("V1PKDKL4JHB9ZK");
        await(() -> logged("XMediatorAds", "mediation result") == 1);
        assertEquals(1, results.size());
        assertTrue(results.get(0) instanceof InitResult.Success);
        assertFalse(offMain);
    }

    @Test
    public void failureReportsOneErrorOnMainAndNoMediationResult() {
        XMediatorToggles.INSTANCE.getAll().add("tracking_error");
        start("unknown-key");
        // Waits first for the error result, then for the error tracker's log line, then idles once
        // more so that any late second callback would land before counting.
        await(() -> !results.isEmpty());
        await(() -> logged("XMediatorCore", "error tracker started") == 1);
        ShadowLooper.idleMainLooper();
        // An unknown key gives exactly one Error with code 1 and "Invalid app key".
        assertEquals(Arrays.asList(new InitResult.Error(1, "Invalid app key")), results);
        assertFalse(offMain);
        assertEquals(1, logged("XMediator", "[INITIALIZATION] Initialization failure: Code=1, Message=Invalid app key"));
        // Failure must never go on to log a mediation result.
        assertEquals(0, logged("XMediatorAds", "mediation result"));
    }
}
