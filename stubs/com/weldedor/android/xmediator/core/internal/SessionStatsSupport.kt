// Stand-in for the ad SDK's session stats support types (not served here): the continuations the
// DAO declares (each hands its result to the caller's continuation), the inserted record and its
// Room insert adapter, and the purchase and impression DAOs.
package com.weldedor.android.xmediator.core.internal

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteStatement
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsReportEntity
import kotlin.coroutines.Continuation

class InsertContinuation(c: Continuation<Unit>) : Continuation<Unit> by c
class ImpressionContinuation(c: Continuation<Unit>) : Continuation<Unit> by c
class CloseContinuation(c: Continuation<Unit>) : Continuation<Unit> by c
class TotalsContinuation(c: Continuation<SessionStatsReportEntity>) : Continuation<SessionStatsReportEntity> by c
class TotalsInRangeContinuation(c: Continuation<SessionStatsReportEntity>) : Continuation<SessionStatsReportEntity> by c
class SessionTotalsContinuation(c: Continuation<SessionStatsReportEntity>) : Continuation<SessionStatsReportEntity> by c
class RecentSessionIdsContinuation(c: Continuation<List<String>>) : Continuation<List<String>> by c

data class SessionStatsRecord(val sessionId: String, val startedAt: Long, val activeDuration: Long, val totalDuration: Long)

class SessionStatsInsertAdapter : EntityInsertAdapter<SessionStatsRecord>() {
    override fun createQuery() = "INSERT OR ABORT INTO `segmentation_session_stats` (`session_id`,`started_at`," +
        "`active_duration`,`total_duration`,`ban_imps`,`sum_ban_ecpm`,`itt_imps`,`sum_itt_ecpm`,`itt_closes`," +
        "`sum_itt_duration`,`rew_imps`,`sum_rew_ecpm`,`rew_closes`,`sum_rew_duration`,`apo_imps`,`sum_apo_ecpm`," +
        "`apo_closes`,`sum_apo_duration`,`nat_imps`,`sum_nat_ecpm`) VALUES (" + List(20) { "?" }.joinToString(",") + ")"

    override fun bind(statement: SQLiteStatement, entity: SessionStatsRecord) {
        statement.bindText(1, entity.sessionId)
        statement.bindLong(2, entity.startedAt)
        statement.bindLong(3, entity.activeDuration)
        statement.bindLong(4, entity.totalDuration)
        // Columns 5 to 20 always get 0 in this stub, unlike a Room-generated insert adapter, which
        // binds every column from the matching field of the entity.
        for (i in 5..20) statement.bindLong(i, 0)
    }
}

interface ImpressionDao

interface PurchaseDao

class ImpressionDaoImpl(db: RoomDatabase) : ImpressionDao

class PurchaseDaoImpl(db: RoomDatabase) : PurchaseDao
