/*
 * Retrofit suspend call that posts an InitRequest to the init path with version header 3. It
 * resumes with the decoded InitResponse body rather than the raw HTTP response.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface InitApi {
    @Headers({"X-Api-Version: 3"})
    @POST("xmediator/init")
    @Nullable
    Object init(
            @Body
            @NotNull
            InitRequest request,
            @NotNull
            Continuation<? super InitResponse> continuation);
}
