// Stand-in for the ad SDK's ad container view (not served here): a FrameLayout.
package com.weldedor.android.xmediator.core.internal

import android.content.Context
import android.widget.FrameLayout

open class AdContainerLayout(context: Context) : FrameLayout(context)
