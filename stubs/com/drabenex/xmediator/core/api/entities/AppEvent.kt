// Stand-in for the ad SDK's app event entity (not served here).
package com.drabenex.xmediator.core.api.entities

class AppEvent
