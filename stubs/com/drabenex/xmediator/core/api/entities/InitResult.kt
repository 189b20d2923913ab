// Stand-in for the ad SDK's init result (not served here).
package com.drabenex.xmediator.core.api.entities

sealed class InitResult {
    data class Success(val initData: String?) : InitResult()

    data class Error(val errorCode: Int, val message: String) : InitResult()
}
