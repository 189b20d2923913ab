/*
 * Drives the session stats DAO through its continuation-taking methods from plain coroutines. It
 * runs them against a fresh database and against a version 1 database built by hand. withDao opens
 * the database through the factory on Dispatchers.IO and closes it in finally, even when an
 * assertion fails.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room

import android.app.Application
import android.content.Context
import com.weldedor.android.xmediator.core.internal.CloseContinuation
import com.weldedor.android.xmediator.core.internal.ImpressionContinuation
import com.weldedor.android.xmediator.core.internal.InsertContinuation
import com.weldedor.android.xmediator.core.internal.RecentSessionIdsContinuation
import com.weldedor.android.xmediator.core.internal.SessionStatsDao
import com.weldedor.android.xmediator.core.internal.SessionStatsRecord
import com.weldedor.android.xmediator.core.internal.SessionTotalsContinuation
import com.weldedor.android.xmediator.core.internal.TotalsContinuation
import com.weldedor.android.xmediator.core.internal.TotalsInRangeContinuation
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SessionStatsDatabaseTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * The result is block's return value unless that is COROUTINE_SUSPENDED. In that case the
     * continuation wrapper must resume the coroutine later.
     */
    private suspend fun <T> call(block: (Continuation<T>) -> Any?): T = suspendCoroutineUninterceptedOrReturn { block(it) }

    private fun withDao(block: suspend SessionStatsDao.() -> Unit) = runBlocking(Dispatchers.IO) {
        val db = SessionStatsDatabase.SessionStatsDatabaseFactory.create(app)
        try { db.sessionStatsDao().block() } finally { db.close() }
    }

    private suspend fun SessionStatsDao.totals(id: String) = call { getSessionTotals(id, SessionTotalsContinuation(it)) }

    @Test
    fun freshDatabaseRecordsAndTotalsSessions() = withDao {
        // Each record is inserted with 1 and 2 as its two duration fields. Start times 1000, 1999
        // and 2000 probe the edges of the range query below.
        listOf("s1" to 1000L, "s2" to 1999L, "s3" to 2000L).forEach { (id, at) ->
            call<Unit> { insert(SessionStatsRecord(id, at, 1, 2), InsertContinuation(it)) }
        }
        call<Unit> { recordBannerImpression("s1", 1.5, ImpressionContinuation(it)) }
        call<Unit> { recordBannerImpression("s1", 2.5, ImpressionContinuation(it)) }
        call<Unit> { recordInterstitialImpression("s1", 1.0, ImpressionContinuation(it)) }
        call<Unit> { recordRewardedImpression("s1", 2.0, ImpressionContinuation(it)) }
        call<Unit> { recordAppOpenImpression("s1", 3.0, ImpressionContinuation(it)) }
        call<Unit> { recordNativeImpression("s1", 5.0, ImpressionContinuation(it)) }
        call<Unit> { recordInterstitialClose("s1", 3000, CloseContinuation(it)) }
        call<Unit> { recordRewardedClose("s1", 5000, CloseContinuation(it)) }
        call<Unit> { recordAppOpenClose("s1", 7000, CloseContinuation(it)) }
        // updateDurations is an ordinary suspend function, so it needs no call wrapper. The totals
        // show 30 and 40 replacing the inserted 1 and 2, not adding to them.
        updateDurations("s1", 30, 40)
        // The entity's order here is: session count; the two durations; impression counts for
        // banner, interstitial, rewarded, app open and native; their eCPM sums; then close counts
        // and close durations for interstitial, rewarded and app open.
        assertEquals(SessionStatsReportEntity(1, 30, 40, 2, 1, 1, 1, 1, 4.0, 1.0, 2.0, 3.0, 5.0, 1, 1, 1, 3000, 5000, 7000), totals("s1"))
        // An unknown id gives totals with a session count of 0, not an error.
        assertEquals(0, totals("none").sessionCount)
        // The range end is exclusive. s1 at 1000 and s2 at 1999 count, but s3 at 2000 does not, so
        // active time is s1's 30 plus s2's 1, which is 31.
        val inRange = call { getTotalsInRange(1000, 2000, TotalsInRangeContinuation(it)) }
        assertEquals(2 to 31L, inRange.sessionCount to inRange.activeTime)
        assertEquals(3, call { getTotals(TotalsContinuation(it)) }.sessionCount)
        // The given id is excluded and the limit applies. Results come newest start first, so
        // excluding s2 leaves s3 then s1.
        assertEquals(listOf("s2"), call { getRecentSessionIds("s3", 1, RecentSessionIdsContinuation(it)) })
        assertEquals(listOf("s3", "s1"), call { getRecentSessionIds("s2", 5, RecentSessionIdsContinuation(it)) })
    }

    @Test
    fun version1DatabaseMigratesKeepingItsRows() {
        // The version 1 table has no native columns. ecpm columns are REAL and all others are
        // INTEGER.
        val columns = ("started_at active_duration total_duration ban_imps sum_ban_ecpm itt_imps sum_itt_ecpm itt_closes " +
            "sum_itt_duration rew_imps sum_rew_ecpm rew_closes sum_rew_duration apo_imps sum_apo_ecpm apo_closes sum_apo_duration").split(" ")
        app.openOrCreateDatabase("session_stats_database", Context.MODE_PRIVATE, null).use { old ->
            old.execSQL("CREATE TABLE `segmentation_session_stats` (`session_id` TEXT NOT NULL, " +
                columns.joinToString { "`$it` ${if (it.endsWith("ecpm")) "REAL" else "INTEGER"} NOT NULL" } + ", PRIMARY KEY(`session_id`))")
            old.execSQL("CREATE INDEX `index_segmentation_session_stats_started_at` ON `segmentation_session_stats` (`started_at`)")
            // The row gets the values 1 through 17 in column order, so started_at is 1,
            // active_duration is 2, and so on.
            old.execSQL("INSERT INTO segmentation_session_stats VALUES (?${",?".repeat(17)})", arrayOf<Any>("old", *Array(17) { it + 1L }))
            old.version = 1
        }
        withDao {
            call<Unit> { recordNativeImpression("old", 0.5, ImpressionContinuation(it)) }
            // Migration keeps 1 to 17 in their new places, for example ban_imps 4 and sum_ban_ecpm
            // 5.0. The added native columns hold only the single 0.5 impression recorded above.
            assertEquals(SessionStatsReportEntity(1, 2, 3, 4, 6, 10, 14, 1, 5.0, 7.0, 11.0, 15.0, 0.5, 8, 12, 16, 9, 13, 17), totals("old"))
        }
    }
}
