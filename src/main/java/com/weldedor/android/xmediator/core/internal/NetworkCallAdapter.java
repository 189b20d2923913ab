/*
 * Adapts call info to the NetworkCallback interface: the tag comes from the wrapped info, and both
 * callbacks do nothing.
 */
package com.weldedor.android.xmediator.core.internal;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public final class NetworkCallAdapter implements NetworkCallback {
    @NotNull
    public final NetworkCallInfo callInfo;

    /**
     * Takes the concrete NetworkCallInfoImpl but keeps only its NetworkCallInfo view.
     */
    public NetworkCallAdapter(@NotNull NetworkCallInfoImpl callInfo) {
        this.callInfo = callInfo;
    }

    @Override
    @NotNull
    public String getTag() {
        return this.callInfo.getTag();
    }

    // Failures are ignored
    @Override
    public void onFailure(@NotNull IOException exception, @NotNull HttpUrl url) {
    }

    // Responses are ignored
    @Override
    public void onResponse(@NotNull Response response, @NotNull HttpUrl httpUrl) {
    }
}
