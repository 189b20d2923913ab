// Stand-in for the renderer's cast helper: the component only when it is an instance of the class.
package io.bidmachine.util

import io.bidmachine.rendering.internal.controller.RenderComponent

fun castOrNull(type: Class<*>, value: Any): RenderComponent? =
    if (type.isInstance(value)) value as? RenderComponent else null
