// Stand-in for the ad SDK's per-ad-type logger (not served here).
package com.drabenex.xmediator.core.utils.logging

class AdTypeLogger
