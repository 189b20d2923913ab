// Stand-in for the ad SDK's init request (not served here): what the core sends to the ad server.
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.ConsentInformation

data class InitRequest(val appKey: String, val userId: String?, val consent: ConsentInformation?)
