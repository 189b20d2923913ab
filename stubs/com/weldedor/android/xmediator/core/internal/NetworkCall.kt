// Stand-in for the ad SDK's network call tracking types (not served here).
package com.weldedor.android.xmediator.core.internal

import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.Response

interface NetworkCallback {
    val tag: String

    fun onFailure(exception: IOException, url: HttpUrl)

    fun onResponse(response: Response, httpUrl: HttpUrl)
}

interface NetworkCallInfo {
    val tag: String
}

class NetworkCallInfoImpl(override val tag: String) : NetworkCallInfo
