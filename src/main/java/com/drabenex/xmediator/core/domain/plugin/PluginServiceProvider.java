package com.drabenex.xmediator.core.domain.plugin;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

import unnamed.Unreachable;

/**
 * Holds the MMP and analytics services registered by plugins.
 */
public final class PluginServiceProvider {

    /**
     * All state lives in static fields, so INSTANCE and any other instance share the same
     * registrations.
     */
    @NotNull
    public static final PluginServiceProvider INSTANCE = new PluginServiceProvider();

    /**
     * Registration keys in the form "TYPE:ClassName", used to skip duplicate registrations.
     */
    public static final Set<String> registeredKeys = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Copy-on-write lists let callers iterate or take a snapshot while another thread registers.
     */
    @NotNull
    public static final CopyOnWriteArrayList<MMPService> mmpServices = new CopyOnWriteArrayList<>();

    @NotNull
    public static final CopyOnWriteArrayList<AnalyticsService> analyticsServices = new CopyOnWriteArrayList<>();

    /**
     * Returns a copy of the currently registered MMP services.
     */
    @NotNull
    public final List<MMPService> allMmp$com_weldedor_android_xmediator_core() {
        return CollectionsKt.toList(mmpServices);
    }

    /**
     * Returns a copy of the currently registered Analytics services.
     */
    @NotNull
    public final List<AnalyticsService> allAnalytics$com_weldedor_android_xmediator_core() {
        return CollectionsKt.toList(analyticsServices);
    }

    /**
     * Clears all registered services and registration keys.
     */
    public final void reset$com_weldedor_android_xmediator_core() {
        // Keys are cleared together with the lists so that the same service class can register
        // again after a reset.
        registeredKeys.clear();
        mmpServices.clear();
        analyticsServices.clear();
    }

    /**
     * Registers a plugin service of the given type. Each (type, class name) pair is
     * handled at most once; a service that does not implement the interface for
     * [type] is not added.
     */
    public final void register$com_weldedor_android_xmediator_core(@NotNull Object service, @NotNull PluginType type) {
        // The key uses the class name, not the instance, so a second instance of the same class is
        // ignored (for example "MMP:a.b.Tracker"). The key is added before the instanceof check,
        // so a service that fails the check still blocks later registrations of its class under
        // that type.
        if (registeredKeys.add(type.name() + ":" + service.getClass().getName())) {
            switch (type) {
                case MMP:
                    if (service instanceof MMPService) {
                        mmpServices.add((MMPService) service);
                    }
                    break;
                case ANALYTICS:
                    if (service instanceof AnalyticsService) {
                        analyticsServices.add((AnalyticsService) service);
                    }
                    break;
                default:
                    Unreachable.fail();
            }
        }
    }
}
