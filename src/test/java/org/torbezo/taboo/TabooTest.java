/*
 * Launches the Taboo activity under Robolectric and checks what it exchanges with the game side:
 * engine and service start-up and shutdown, stored launch links and push extras, the quit dialog,
 * the reachability probe, the background thread pool, profile asset copying, activity results,
 * lifecycle forwarding and version helpers. The static helpers launch, defaults, logged and await
 * are shared with the other test classes in the package. Each test clears the native record first
 * and reads results from it, from ShadowLog tags and from the Cocos2dx preference file.
 */
package org.torbezo.taboo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ViewGroup;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.torbezo.taboo.cocosextension.PortraitGLSurfaceView;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TabooTest {
    static final String SHARE = "https://tb.nanobitgames.com";

    /**
     * setClass routes the intent to Taboo whatever component it named before. setup() runs the
     * whole start-up lifecycle through resume, and idling the main looper then runs work posted
     * during start-up, so callers see its effects.
     */
    static ActivityController<Taboo> launch(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), Taboo.class);
        ActivityController<Taboo> c = Robolectric.buildActivity(Taboo.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return c;
    }

    /**
     * A null link gives a plain ACTION_MAIN intent with no data.
     */
    static ActivityController<Taboo> launch(String link) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        return launch(link == null ? intent : intent.setData(Uri.parse(link)));
    }

    /**
     * This is the preference file that the game side reads as its user defaults, and the app
     * writes links and push extras into it.
     */
    static SharedPreferences defaults() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Cocos2dxHelper.PREFS_NAME, 0);
    }

    /**
     * The match is on a prefix, so a short pattern such as "[init" matches every line that begins
     * with it.
     */
    static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag(tag)) if (l.msg.startsWith(msg)) return true;
        return false;
    }

    /** Runs the main looper until the native call has been made n times, at most 5 s. */
    static void await(String call, int n) throws InterruptedException {
        for (int i = 0; i < 100 && NativeCalls.named(call).size() < n; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(n, NativeCalls.named(call).size());
    }

    @Before
    public void setUp() {
        NativeCalls.clear();
    }

    @Test
    public void startRunsTheEngineAndTheServicesThenDestroyStopsThem() {
        ActivityController<Taboo> c = launch((String) null);
        Taboo taboo = c.get();
        // The first child of the content view is expected to be the GL surface that the engine
        // draws into.
        assertTrue(((ViewGroup) taboo.findViewById(android.R.id.content)).getChildAt(0) instanceof PortraitGLSurfaceView);
        assertTrue(logged("FirebaseCrashlytics", "setCrashlyticsCollectionEnabled true"));
        assertTrue(logged("FirebaseCrashlytics", "setCustomKey NanoIdentifier=" + OpenUDID_manager.getOpenUDID()));
        // containsAll ignores order and any other calls. The expected empty parameters appear as
        // "{}".
        assertTrue(NativeCalls.calls.containsAll(List.of("onCreateCalled()", "onResumeCalled()", "setAppsFlyerParameters({})",
                "setPushRegistrationId(" + FCMHelper.getRegistrationId() + ")", "updateNotificationStatus(true,true)")));
        assertNotNull(Taboo.mGoogleSignInClient);
        c.destroy();
        assertEquals(List.of("onDestroyCalled()"), NativeCalls.named("onDestroyCalled"));
        // The destroy step is also expected to end the billing connection.
        assertTrue(logged("BillingClientStub", "endConnection"));
    }

    @Test
    public void launchLinksAreStoredAndTheBookLinkOnlyOnce() throws Exception {
        // Each row holds a link, the preference key it should fill and the expected value. The
        // last row is the book link that the test later expects to be consumed once.
        String[][] cases = {
                {SHARE + "/referralCode/R1", "referralCode", "R1"},
                {SHARE + "/social/S1", "kUserDefaultSocialFollowShare", "S1"},
                {"taboo://tb.nanobitgames.com/gemReward/G1", "kUserDefaultDeepLinkReward", "G1"},
                {SHARE + "/book7", "referralBook", "book7"}};
        ActivityController<Taboo> c = null;
        for (String[] k : cases) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(k[0])).addCategory(Intent.CATEGORY_BROWSABLE);
            // This check first confirms that the manifest's filters send a browsable view of the
            // link to Taboo, so a launch through the system would also reach it.
            assertEquals(Taboo.class.getName(), view.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
            c = launch(view);
            assertEquals(k[0], k[2], defaults().getString(k[1], null));
        }
        // After the book value is removed, pause and resume go through the same intent again. The
        // book link is expected not to be stored a second time.
        defaults().edit().remove("referralBook").commit();
        c.pause().resume();
        assertNull(defaults().getString("referralBook", null));

        c.newIntent(new Intent().setData(Uri.parse("taboo://tb.nanobitgames.com/inactive-player")));
        c.pause().resume();
        assertTrue(defaults().getBoolean("kUserDefaultPlayerIsInactive", false));

        // The preferences are cleared so the deferred link is the only source of the reward. The
        // system property is removed in finally so later tests launch without it.
        defaults().edit().clear().commit();
        System.setProperty("taboo.deferred.link", "taboo://tb.nanobitgames.com/gemReward/D1");
        try {
            launch((String) null);
        } finally {
            System.clearProperty("taboo.deferred.link");
        }
        assertEquals("D1", defaults().getString("kUserDefaultDeepLinkReward", null));
    }

    @Test
    public void pushExtrasAreStoredAndABadStoryIdIsSkipped() {
        // The storyID "x" is not a number, so AppStoryToOpen is expected to stay unset.
        // landingMenu is expected under kUserDefaultOpenMenuType.
        ActivityController<Taboo> c = launch(new Intent().putExtra("pushMsg", "hi").putExtra("pushId", "p1")
                .putExtra("pushType", "t").putExtra("landingMenu", "shop").putExtra("storyID", "x"));
        assertEquals("hi", defaults().getString("pushMsg", null));
        assertEquals("p1", defaults().getString("pushId", null));
        assertEquals("t", defaults().getString("pushType", null));
        assertEquals("shop", defaults().getString("kUserDefaultOpenMenuType", null));
        assertFalse(defaults().contains("AppStoryToOpen"));
        // " 12 " has spaces around the digits and is expected to be trimmed and parsed to 12 when
        // it comes through onNewIntent.
        c.newIntent(new Intent().putExtra("storyID", " 12 "));
        assertEquals(12, defaults().getInt("AppStoryToOpen", 0));
    }

    @Test
    public void quitDialogCancelsOrQuits() {
        Taboo taboo = launch((String) null).get();
        // The dialog is shown through a posted runnable, so the looper must run before
        // getLatestDialog can see it.
        Taboo.showQuitGameDialog();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button only dismisses the dialog, while the positive button below is
        // expected to finish the activity.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(taboo.isFinishing());

        Taboo.showQuitGameDialog();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(taboo.isFinishing());
    }

    @Test
    public void internetCheckReportsAnOpenAndAClosedPort() throws Exception {
        launch((String) null);
        System.setProperty("taboo.internet.host", "127.0.0.1");
        // Port 0 lets the system pick a free port, and the backlog is 1. While the socket is open,
        // the probe is expected to connect and report true. Once try-with-resources has closed it,
        // the same port refuses and the probe reports false.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("taboo.internet.port", Integer.toString(server.getLocalPort()));
            Taboo.isInternetReachable();
            // The record keeps all earlier calls, so the second check waits for a count of 2, not
            // 1.
            await("checkInternetReachabilityResponse", 1);
        }
        try {
            Taboo.isInternetReachable();
            await("checkInternetReachabilityResponse", 2);
        } finally {
            System.clearProperty("taboo.internet.host");
            System.clearProperty("taboo.internet.port");
        }
        assertEquals(List.of("checkInternetReachabilityResponse(true)", "checkInternetReachabilityResponse(false)"),
                NativeCalls.named("checkInternetReachabilityResponse"));
    }

    @Test
    public void backgroundWorkGoesRoundRobinAndInlineWithoutALooper() throws Exception {
        launch((String) null);
        List<String> names = Collections.synchronizedList(new ArrayList<>());
        for (int i = 0; i < 4; i++) {
            CountDownLatch done = new CountDownLatch(1);
            // Each task is awaited before the next is queued, so the order of thread names follows
            // the order of dispatch.
            Taboo.runInBackground(() -> { names.add(Thread.currentThread().getName()); done.countDown(); });
            assertTrue(done.await(5, TimeUnit.SECONDS));
        }
        // The last digit of the first name gives the starting index. A worked example: if the
        // first thread is VL-background-2, the next names are expected to be 0, 1 and 2, following
        // (first + i) % 3.
        int first = names.get(0).charAt(names.get(0).length() - 1) - '0';
        for (int i = 0; i < 4; i++) assertEquals("VL-background-" + (first + i) % 3, names.get(i));

        // Through reflection, the static pool is replaced with three references to one
        // BackgroundThread built here. runInBackground is then expected to run the task inline on
        // the calling thread, which is the case this test is checking.
        Field threads = Taboo.class.getDeclaredField("mBackgroundThreads");
        threads.setAccessible(true);
        BackgroundThread idle = new BackgroundThread("idle", new CountDownLatch(1));
        threads.set(null, List.of(idle, idle, idle));
        names.clear();
        Taboo.runInBackground(() -> names.add(Thread.currentThread().getName()));
        assertEquals(List.of(Thread.currentThread().getName()), names);
    }

    @Test
    public void profileAssetsAreCopiedOncePerBuildNumber() {
        Taboo taboo = launch((String) null).get();
        File copied = new File(taboo.getFilesDir(), "JsonFormat/profiles/player.json");
        // The first call copies the assets and stores build number "2330". The second call sees
        // the same number and skips, so the deleted file stays gone. Setting the stored number to
        // "2329" makes the copy happen again.
        Taboo.updateProfileAssetsIfNeeded();
        assertTrue(copied.exists());
        assertEquals("2330", defaults().getString("lastProfilesVersion", null));
        copied.delete();
        Taboo.updateProfileAssetsIfNeeded();
        assertFalse(copied.exists());
        defaults().edit().putString("lastProfilesVersion", "2329").commit();
        Taboo.updateProfileAssetsIfNeeded();
        assertTrue(copied.exists());
    }

    @Test
    public void activityResultsReachTheGame() {
        Taboo taboo = launch((String) null).get();
        NativeCalls.clear();
        int login = ActivityRequestCode.GOOGLE_LOGIN.getValue();
        // The intents cover these cases: a successful login with an account extra maps to
        // setUserId, and a cancelled login with null data maps to googleSignInFailed. A granted
        // result array maps to true, and an empty grantResults array is expected to map to false.
        taboo.onActivityResult(login, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", "u1"));
        taboo.onActivityResult(login, Activity.RESULT_CANCELED, null);
        taboo.onActivityResult(ActivityRequestCode.REFERRAL_SHARE.getValue(), Activity.RESULT_OK, null);
        taboo.onRequestPermissionsResult(Taboo.REQUEST_POSTNOTIFICATIONS, new String[0], new int[] {PackageManager.PERMISSION_GRANTED});
        taboo.onRequestPermissionsResult(Taboo.REQUEST_POSTNOTIFICATIONS, new String[0], new int[0]);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("setUserId(u1)", "googleSignInFailed()", "referralShareFinished()",
                "notificationPermissionInteracted(true)", "notificationPermissionInteracted(false)"), NativeCalls.calls);
    }

    @Test
    public void lifecycleBridgesReachTheGame() {
        ActivityController<Taboo> c = launch((String) null);
        Taboo taboo = c.get();
        NativeCalls.clear();
        // Pause alone adds no call to the expected list. Stop adds onStopCalled and then
        // backgroundUpdateFunctions. The back press is expected to reach the GL view as key code
        // 4, which is the back key, pressed and released.
        c.pause();
        c.stop();
        c.windowFocusChanged(true);
        taboo.getOnBackPressedDispatcher().onBackPressed();
        Taboo.onAssetarioResponseReceived("p1");
        Taboo.blockGLResumeOnGLThread(true);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("onStopCalled()", "backgroundUpdateFunctions()", "onWindowFocusChangedCalled(true)",
                "blockGLResume(true)", "onAssetarioPredictionReceived(p1)"), NativeCalls.calls);
        // These are static flags, and after focus is gained and the activity is stopped they must
        // read focused and not running.
        assertTrue(Taboo.isInFocus);
        assertFalse(Taboo.sActivityRunning);
        assertTrue(logged("Cocos2dxGLSurfaceView", "onKeyDown 4"));
        assertTrue(logged("Cocos2dxGLSurfaceView", "onKeyUp 4"));
    }

    @Test
    public void helpers() {
        Taboo taboo = launch((String) null).get();
        assertEquals("main.7.org.torbezo.taboo.obb", Taboo.getExpansionAPKFileName(taboo, true, "7"));
        assertEquals("patch.7.org.torbezo.taboo.obb", Taboo.getExpansionAPKFileName(taboo, false, "7"));
        assertEquals("2330", Taboo.getBuildNumber());
        assertEquals("2.28.2", Taboo.getBundleVersion());
        // These values assume the default version name. AlternateStorePurchaseTest changes the
        // name to "2.28.2c" before it launches and then buys from the alternate store.
        assertEquals(AndroidStore.GOOGLE, AndroidStore.getActiveStore());
        assertEquals("google", AndroidStore.getStoreName());
        assertFalse(Taboo.isAlternateStoreBuild());
    }
}
