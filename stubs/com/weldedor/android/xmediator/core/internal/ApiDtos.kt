// Stand-in for the ad SDK's events request/response bodies (not served here).
package com.weldedor.android.xmediator.core.internal

class EventsRequest

class EventsResponse
