// Stand-in for the ad SDK's adapter loading collaborators (not served here): coroutine context,
// settings, consent source, user properties, request and the SDK-wide common parameters.
package com.weldedor.android.xmediator.core.internal

import android.util.Log
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.consent.EconomicArea
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext

class CoroutineProvider(val context: Lazy<CoroutineContext>)

class CoroutineContextProvider(val userProperties: AtomicReference<UserProperties> = AtomicReference(UserProperties()))

class Settings

data class ConsentSnapshot(val consent: ConsentConfiguration, val economicArea: EconomicArea?)

fun interface ConsentSource {
    fun snapshot(): ConsentSnapshot
}

data class AdapterRequest(val className: String, val name: String, val params: Map<String, Any?>)

val commonParams: MutableMap<String, Any?> = LinkedHashMap()

fun addCommonParams(params: MutableMap<String, Any?>) {
    Log.d("CommonParams", "adding $commonParams")
    params.putAll(commonParams)
}
