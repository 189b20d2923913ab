/*
 * Declares a Kotlin suspend handler for app events, where the returned Object is either the result
 * or the coroutine suspension marker.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.AppEvent;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AppEventHandler {
    @Nullable
    Object handleEvent(@NotNull AppEvent event, @NotNull Continuation<? super Unit> continuation);
}
