// Stand-in for the ad SDK's session stats log category (not served here); Java sees a Category as its text.
package com.weldedor.android.xmediator.core.internal;

public final class SessionStatsLog {
    public static final String CATEGORY = "SESSION-STATS";
}
