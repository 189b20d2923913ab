// Stand-in for the ad SDK's app-open adapter (not served here).
package com.drabenex.xmediator.core.domain.appopen

interface AppOpenAdapter
