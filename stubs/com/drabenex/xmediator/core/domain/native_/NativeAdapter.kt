// Stand-in for the ad SDK's native adapter and component actions (not served here).
package com.drabenex.xmediator.core.domain.native_

interface NativeAdapter

enum class NativeComponentAction { CLEAR, HIDE, GONE }
