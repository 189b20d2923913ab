// Stand-in for the renderer's controller: components by key, and reports logged and kept.
package io.bidmachine.rendering.internal.controller

import android.util.Log

open class RenderController {
    val components = mutableMapOf<String, Any>()
    val reports = mutableListOf<String>()

    fun findComponent(key: String): Any? = components[key]

    fun reportMissing(owner: String, key: String) = report("missing $owner $key")

    fun reportWrongType(owner: String, key: String, type: String) = report("wrongType $owner $key $type")

    private fun report(text: String) {
        Log.w("RenderController", text)
        reports += text
    }
}
