// Stand-in for the ad SDK's log levels (not served here).
package com.drabenex.xmediator.core.utils.logging

enum class Level { DEBUG, INFO, WARN, ERROR, NONE }
