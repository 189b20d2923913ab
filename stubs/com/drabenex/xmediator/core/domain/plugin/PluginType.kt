// Stand-in for the ad SDK's plugin service types (not served here).
package com.drabenex.xmediator.core.domain.plugin

enum class PluginType { MMP, ANALYTICS }

interface MMPService
