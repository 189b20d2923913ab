// Stand-in for the ad SDK's adapter listener types (not served here).
package com.drabenex.xmediator.core.domain.fullscreen.listeners

interface LoadableListener

class AdapterExpirationInfo

class AdapterImpressionInfo
