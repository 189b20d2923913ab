// Stand-in for the ad SDK's internal log category names (not served here).
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category

val Category.Companion.sanitize: Category
    get() = Category("SANITIZE")
