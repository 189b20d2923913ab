// Stand-in for the ad SDK's load result (not served here).
package com.drabenex.xmediator.core.api.entities

class LoadResult
