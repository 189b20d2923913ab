// Stand-in for the ad SDK's adapter interfaces (not served here): loadable, expirable, initializable.
package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference

interface Loadable {
    var loadListener: LoadableListener?
    fun load()
    fun destroy()
}

interface Expirable {
    var expirationListener: AdapterExpirationListener?
}

interface InitializableNetwork {
    suspend fun isInitialized(params: Map<String, Any?>, application: Application): Either<AdapterLoadError, Boolean>

    suspend fun initialize(
        params: Map<String, Any?>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit>
}
