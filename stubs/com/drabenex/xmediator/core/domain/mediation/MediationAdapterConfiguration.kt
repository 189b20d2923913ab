// Stand-in for the ad SDK's mediation adapter configuration (not served here).
package com.drabenex.xmediator.core.domain.mediation

class MediationAdapterConfiguration
