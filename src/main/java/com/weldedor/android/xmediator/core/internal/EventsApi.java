/*
 * Retrofit suspend call that posts an EventsRequest to the events path with version header 3.
 * Wrapping the reply in Response exposes the HTTP status even for failure codes.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface EventsApi {
    @Headers("X-Api-Version: 3")
    @POST("xmediator/events")
    @Nullable
    Object postEvents(@Body @NotNull EventsRequest request, @NotNull Continuation<? super Response<EventsResponse>> continuation);
}
