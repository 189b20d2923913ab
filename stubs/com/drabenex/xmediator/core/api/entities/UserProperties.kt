// Stand-in for the ad SDK's user properties (not served here): the user id and custom properties.
package com.drabenex.xmediator.core.api.entities

class UserProperties {
    var userId: String? = null
    val customProperties = CustomProperties()

    class CustomProperties {
        val all: MutableMap<String, Any?> = LinkedHashMap()
    }

    override fun toString() = "UserProperties(userId=$userId, customProperties=${customProperties.all})"
}
