/*
 * Wraps a banner adapter and forwards load, view, load-listener and impression-aware calls
 * straight to it, while keeping its own show listener. The constructor installs a
 * ShowListenerBridge as the inner adapter's show listener, so the inner adapter's show callbacks
 * go to the bridge rather than straight to callers. Events held in pendingEvents are replayed, in
 * order, to the next listener passed to setShowListener. Expiration and ad-space calls reach the
 * inner adapter only when it implements those interfaces. destroy runs the cleaner first, then the
 * adapter's own destroy, then detaches the bridge.
 */
package com.weldedor.android.xmediator.core.internal;

import android.view.View;

import com.drabenex.xmediator.core.domain.banner.AdSpaceUpdatable;
import com.drabenex.xmediator.core.domain.banner.BannerAdapter;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BannerAdapterWrapper implements BannerAdapter, AdSpaceUpdatable, Expirable {
    @NotNull
    public final BannerAdapter adapter;

    /**
     * Always the shared DefaultAdapterCleaner instance, and destroy hands it the inner adapter.
     */
    @NotNull
    public final AdapterCleaner cleaner;

    /**
     * This is the caller's listener, kept on the wrapper, while the inner adapter's show listener
     * is the bridge set in the constructor.
     */
    @Nullable
    public AdapterShowListener showListener;

    // Show events that are replayed to the next show listener that is set
    @NotNull
    public final ArrayList<PendingShowEvent> pendingEvents;

    public BannerAdapterWrapper(final BannerAdapter adapter) {
        this.adapter = adapter;
        this.cleaner = DefaultAdapterCleaner.INSTANCE;
        this.pendingEvents = new ArrayList<>();
        // The bridge is installed once here, and within this class only destroy replaces it.
        adapter.setShowListener(new ShowListenerBridge(this));
    }

    @Override
    public void destroy() {
        // The cleaner runs on the adapter before it is destroyed, and the bridge is detached from
        // it last.
        this.cleaner.clean(this.adapter);
        this.adapter.destroy();
        this.adapter.setShowListener(null);
    }

    @Override // com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
    @Nullable
    public AdapterExpirationListener getExpirationListener() {
        BannerAdapter bannerAdapter = this.adapter;
        // Adapters that do not implement Expirable have no expiration listener, so this returns
        // null.
        Expirable expirable = bannerAdapter instanceof Expirable ? (Expirable) bannerAdapter : null;
        if (expirable != null) {
            return expirable.getExpirationListener();
        }
        return null;
    }

    @Override
    @Nullable
    public LoadableListener getLoadListener() {
        return this.adapter.getLoadListener();
    }

    @Override
    public boolean getNetworkImpressionAware() {
        return this.adapter.getNetworkImpressionAware();
    }

    @Override
    @Nullable
    public AdapterShowListener getShowListener() {
        return this.showListener;
    }

    @Override
    @Nullable
    public View getView() {
        return this.adapter.getView();
    }

    @Override
    public void load() {
        this.adapter.load();
    }

    @Override // com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
    public void setExpirationListener(@Nullable final AdapterExpirationListener adapterExpirationListener) {
        BannerAdapter bannerAdapter = this.adapter;
        Expirable expirable = bannerAdapter instanceof Expirable ? (Expirable) bannerAdapter : null;
        if (expirable != null) {
            expirable.setExpirationListener(adapterExpirationListener);
        }
    }

    @Override
    public void setLoadListener(@Nullable final LoadableListener loadableListener) {
        this.adapter.setLoadListener(loadableListener);
    }

    @Override
    public void setNetworkImpressionAware(final boolean networkImpressionAware) {
        this.adapter.setNetworkImpressionAware(networkImpressionAware);
    }

    @Override
    public void setShowListener(@Nullable final AdapterShowListener adapterShowListener) {
        // Copies and clears the queue before replaying, so the loop walks a fixed list even if
        // pendingEvents changes during callbacks.
        Iterable<PendingShowEvent> snapshot = CollectionsKt.toList(this.pendingEvents);
        this.pendingEvents.clear();
        Iterator<PendingShowEvent> iterator = snapshot.iterator();
        while (iterator.hasNext()) {
            PendingShowEvent pendingShowEvent = iterator.next();
            // A null listener discards the queued events. For example, with two queued events and
            // listener L, L gets both in queue order, the queue is left empty, and then L is
            // stored.
            if (adapterShowListener != null) {
                ShowEventReplayer.replay(adapterShowListener, pendingShowEvent);
            }
        }
        this.showListener = adapterShowListener;
    }

    @Override
    public void setView(@Nullable final View view) {
        this.adapter.setView(view);
    }

    @Override // com.drabenex.xmediator.core.domain.banner.AdSpaceUpdatable
    public void updateAdSpace(@Nullable final String adSpace) {
        BannerAdapter bannerAdapter = this.adapter;
        // Ad space updates are dropped for adapters that are not AdSpaceUpdatable.
        AdSpaceUpdatable adSpaceUpdatable = bannerAdapter instanceof AdSpaceUpdatable ? (AdSpaceUpdatable) bannerAdapter : null;
        if (adSpaceUpdatable != null) {
            adSpaceUpdatable.updateAdSpace(adSpace);
        }
    }
}
