package org.torbezo.taboo.purchase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.torbezo.taboo.purchase.util.IabHelper;

import gameserver.VerificationServer;
import store.AlternateStoreService;

/**
 * The host's part for the purchase stand-ins, for tests and the start: runs the verification
 * server (its URL goes to taboo.verification.url) and installs the alternate store's billing
 * service as the device would have it. Call install() before Taboo is created.
 */
public final class StoreSetup {

    public static void install() throws Exception {
        System.setProperty("taboo.verification.url", VerificationServer.start());
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(IabHelper.BIND_ACTION).setPackage(IabHelper.STORE_PACKAGE);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = AlternateStoreService.PACKAGE;
        info.serviceInfo.name = AlternateStoreService.class.getName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(AlternateStoreService.PACKAGE, AlternateStoreService.class.getName()),
                Robolectric.setupService(AlternateStoreService.class).onBind(bind));
    }

    /** Runs main-looper tasks one at a time until done holds; background answers arrive meanwhile. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int waits = 0; !done.getAsBoolean(); ) {
            if (!looper.isIdle()) looper.runOneTask();
            else if (++waits > 5000) throw new AssertionError("timed out");
            else Thread.sleep(2);
        }
    }
}
