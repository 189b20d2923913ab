// Stand-in for the ad SDK's init and events request/response bodies (not served here).
package com.weldedor.android.xmediator.core.internal

class InitRequest

class InitResponse

class EventsRequest

class EventsResponse
