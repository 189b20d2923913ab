// Stand-in for the ad SDK's session stats DAO interface (not served here), as its Room _Impl implements it.
package com.weldedor.android.xmediator.core.internal;

public interface SessionStatsDao {
    Object insert(SessionStatsRecord record, InsertContinuation $completion);

    void updateDurations(String sessionId, long active, long total);

    Object recordBannerImpression(String sessionId, double ecpmMicros, ImpressionContinuation $completion);

    Object recordInterstitialImpression(String sessionId, double ecpmMicros, ImpressionContinuation $completion);

    Object recordInterstitialClose(String sessionId, long duration, CloseContinuation $completion);

    Object recordRewardedImpression(String sessionId, double ecpmMicros, ImpressionContinuation $completion);

    Object recordRewardedClose(String sessionId, long duration, CloseContinuation $completion);

    Object recordAppOpenImpression(String sessionId, double ecpmMicros, ImpressionContinuation $completion);

    Object recordAppOpenClose(String sessionId, long duration, CloseContinuation $completion);

    Object recordNativeImpression(String sessionId, double ecpmMicros, ImpressionContinuation $completion);

    Object getTotals(TotalsContinuation $completion);

    Object getTotalsInRange(long fromEpochMillis, long toEpochMillis, TotalsInRangeContinuation $completion);

    Object getSessionTotals(String sessionId, SessionTotalsContinuation $completion);

    Object getRecentSessionIds(String excludeSessionId, int limit, RecentSessionIdsContinuation $completion);
}
