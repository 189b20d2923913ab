/*
 * Checks the interstitial and rewarded ad controllers that a Taboo activity creates, reading back
 * their NativeCalls in order and the events Singular received. Controllers and the FullscreenAds
 * listener and ready collections are static and outlive a test, so setUp clears them by
 * reflection. loaded() starts the activity, waits until both ad types are available, then clears
 * recorded calls so each test sees only what showing an ad produces. Tests end with idleMainLooper
 * so trailing posted work, such as the availability notice for the next loaded ad, is included.
 */
package org.torbezo.taboo.xmediator;

import static com.weldedor.android.xmediator.core.internal.InitializationFlowTest.await;
import static com.weldedor.android.xmediator.core.internal.InitializationFlowTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drabenex.xmediator.core.api.entities.ConsentInformation;
import com.drabenex.xmediator.core.api.entities.InitSettings;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;
import com.weldedor.android.xmediator.core.api.FullscreenAds;
import com.weldedor.android.xmediator.core.api.XMediatorAds;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import kotlin.Unit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.torbezo.taboo.NativeCalls;
import org.torbezo.taboo.Taboo;

/** A12-A14: the ad controllers as Taboo creates them once the ad SDK started. */
@RunWith(RobolectricTestRunner.class)
public class AdControllersTest {
    /**
     * Only these call names are kept by adCalls, so unrelated native calls do not disturb the
     * order checks.
     */
    private static final List<String> AD_CALLS = Arrays.asList("blockGLResume", "pauseSound", "resumeSound", "videoStarted",
            "sendChangedAvailabilityNotification", "interstitialWatched", "rewardedVideoWatched");
    private Taboo taboo;

    /** Each test starts from no controllers and no loaded ad, as a fresh process would. */
    @Before
    public void setUp() throws Exception {
        // Nulling the static controller fields makes start() create new controllers, as a fresh
        // process would.
        for (Class<?> c : Arrays.asList(InterstitialAdController.class, RewardedAdController.class)) {
            Field f = c.getDeclaredField("controller");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Clearing both collections drops listeners from earlier activities and any ad still
        // marked ready.
        for (FullscreenAds<?> ads : Arrays.asList(XMediatorAds.getInterstitial(), XMediatorAds.getRewarded())) {
            for (String name : Arrays.asList("listeners", "ready")) {
                Field f = FullscreenAds.class.getDeclaredField(name);
                f.setAccessible(true);
                ((Collection<?>) f.get(ads)).clear();
            }
        }
        NativeCalls.clear();
        Singular.received.clear();
    }

    private void start() {
        taboo = Robolectric.buildActivity(Taboo.class).setup().get();
    }

    private static List<String> adCalls() {
        // The call name is the text before the first '(', and the filtered list keeps the recorded
        // order.
        return NativeCalls.calls.stream().filter(c -> AD_CALLS.contains(c.substring(0, c.indexOf('('))))
                .collect(Collectors.toList());
    }

    private void loaded() {
        start();
        await(() -> InterstitialAdController.isAdAvailable() && RewardedAdController.isAdAvailable());
        NativeCalls.clear();
    }

    @Test
    public void adsBecomeAvailableOnceLoaded() {
        assertFalse(InterstitialAdController.isAdAvailable());
        assertFalse(RewardedAdController.isAdAvailable());
        start();
        await(() -> InterstitialAdController.isAdAvailable() && RewardedAdController.isAdAvailable());
        // One availability notification per ad type once both have loaded.
        assertEquals(2, NativeCalls.named("sendChangedAvailabilityNotification").size());
    }

    @Test
    public void interstitialShowBlocksPausesReportsRevenueThenWatchedAndNextLoaded() {
        loaded();
        InterstitialAdController.showAd();
        await(() -> !NativeCalls.named("interstitialWatched").isEmpty());
        ShadowLooper.idleMainLooper();
        // blockGLResume(true) is recorded twice, once when the show starts and again at
        // videoStarted; the last notification comes from the next ad loading.
        assertEquals(Arrays.asList("blockGLResume(true)", "pauseSound()", "blockGLResume(true)", "videoStarted()",
                "sendChangedAvailabilityNotification()", "interstitialWatched()", "sendChangedAvailabilityNotification()"), adCalls());
        SingularAdData data = (SingularAdData) Singular.received.stream().filter(r -> r.get(0).equals("adRevenue")).findFirst().get().get(1);
        // The revenue event carries the platform name and the amount, here 0.012.
        assertEquals("XMediator 0.012", data.adPlatform + " " + data.revenue);
        assertFalse(InterstitialAdController.isAdShowing());
        assertTrue(InterstitialAdController.isAdAvailable());
    }

    @Test
    public void rewardInFocusIsPaidAtOnceAndZeroRevenueIsNotSent() {
        loaded();
        // Starting the SDK again and waiting for the second init result changes the ads that are
        // served; the rewarded ad shown afterwards reports no revenue event, so zero revenue is
        // not sent.
        XMediatorAds.startWith(taboo, "house-ads-only", new InitSettings(null, null, null, null, false, false), r -> Unit.INSTANCE);
        await(() -> logged("XMediatorAds", "init result") == 2);
        // With focus gained before the show, the reward is paid as soon as the ad finishes, before
        // the availability notifications.
        taboo.onWindowFocusChanged(true);
        RewardedAdController.showAd("space");
        await(() -> !NativeCalls.named("sendChangedAvailabilityNotification").isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("blockGLResume(true)", "pauseSound()", "blockGLResume(true)", "videoStarted()",
                "rewardedVideoWatched()", "sendChangedAvailabilityNotification()", "sendChangedAvailabilityNotification()"), adCalls());
        assertTrue(Singular.received.stream().noneMatch(r -> r.get(0).equals("adRevenue")));
    }

    @Test
    public void rewardOutOfFocusIsPaidOnNextFocusOnce() {
        loaded();
        taboo.onWindowFocusChanged(false);
        RewardedAdController.showAd("space");
        await(() -> !NativeCalls.named("sendChangedAvailabilityNotification").isEmpty());
        ShadowLooper.idleMainLooper();
        assertTrue(NativeCalls.named("rewardedVideoWatched").isEmpty());
        // The reward held back while out of focus is paid on the next focus gain; the repeated
        // focus event does not pay it again.
        taboo.onWindowFocusChanged(true);
        taboo.onWindowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        assertEquals(1, NativeCalls.named("rewardedVideoWatched").size());
    }

    @Test
    public void failedShowResumesSoundAndLiftsGlBlock() {
        loaded();
        RewardedAdController.showAd("first");
        // The second show while the first is in progress fails; sound resumes once and a
        // blockGLResume(false) follows the last blockGLResume(true).
        RewardedAdController.showAd("second");
        await(() -> !NativeCalls.named("resumeSound").isEmpty());
        ShadowLooper.idleMainLooper();
        List<String> calls = adCalls();
        assertTrue(calls.indexOf("blockGLResume(false)") > calls.lastIndexOf("blockGLResume(true)"));
        assertEquals(1, NativeCalls.named("resumeSound").size());
        assertFalse(RewardedAdController.isAdShowing());
    }

    @Test
    public void gdprConsentGivenChangesOnlyGdprConsent() {
        XMediatorAds.setConsentInformation(new ConsentInformation(false, true, true, true, "cmp-debug"));
        BaseAdController.setGdprConsentGiven();
        // Only the first flag turns true; the other flags and the string are kept.
        assertEquals(new ConsentInformation(true, true, true, true, "cmp-debug"), XMediatorAds.getConsentInformation());
    }
}
