/*
 * Stores and aggregates per-session ad statistics in the segmentation_session_stats table through
 * Room. A session row is written once with insert and then changed in place. updateDurations
 * overwrites the two duration columns. Each record method adds one to a per-format counter and
 * adds an eCPM or a duration to the matching running sum. The three totals queries fold rows into
 * one SessionStatsReportEntity with COUNT and SUM, and getRecentSessionIds lists other session ids
 * by descending rowid. Every write except updateDurations is a suspending call through the shared
 * RoomDatabase, and every read runs read-only without a transaction.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDatabase_Impl;
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsReportEntity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements SessionStatsDao by preparing raw SQL on a connection that DBUtil hands to a lambda.
 * Each method prepares, binds, steps and closes its own statement, so no statement outlives the
 * call that made it.
 */
public final class SessionStatsDaoImpl implements SessionStatsDao {
  /**
   * The database every method runs against. DBUtil takes connections from it and opens write
   * transactions on it.
   */
  @NotNull
  public final RoomDatabase __db;

  /**
   * Created once per DAO and reused by every insert call. How a record maps to columns is decided
   * inside SessionStatsInsertAdapter, not here.
   */
  @NotNull
  public final SessionStatsInsertAdapter __insertAdapterOfSessionStatsRecord;

  /**
   * Accepts the generated database class and keeps it under its RoomDatabase supertype, which is
   * all DBUtil needs.
   */
  public SessionStatsDaoImpl(@NotNull final SessionStatsDatabase_Impl __db) {
    this.__db = __db;
    this.__insertAdapterOfSessionStatsRecord = new SessionStatsInsertAdapter();
  }

  @Nullable
  @Override
  public Object insert(@NotNull final SessionStatsRecord record,
      @NotNull final InsertContinuation $completion) {
    // The flags request a writable connection (isReadOnly false) inside a transaction (true). If
    // the adapter throws, the transaction does not commit, so a failed insert leaves the table as
    // it was.
    final Object _result = DBUtil.performSuspending(__db, false, true, (SQLiteConnection _connection) -> {
      __insertAdapterOfSessionStatsRecord.insert(_connection, record);
      return Unit.INSTANCE;
    }, $completion);
    // Still suspended: hand the marker back to the caller
    if (_result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
      return _result;
    }
    // The block finished without suspending. The method reports completion with Unit rather than
    // the lambda's own return value.
    return Unit.INSTANCE;
  }

  @Override
  public void updateDurations(@NotNull final String sessionId, final long active,
      final long total) {
    // Unlike the other writes, this uses performBlocking. It runs on the caller's thread and
    // returns only after the update has finished, so calling it on a UI thread stalls that thread
    // for the whole database round trip.
    DBUtil.performBlocking(__db, false, true, (SQLiteConnection _connection) -> {
      // Both durations are overwritten, not added to, so callers must pass running totals. A later
      // call with smaller values lowers the stored ones. If no row has this sessionId, the
      // statement changes nothing and raises no error.
      final String _sql = "\n"
              + "            UPDATE segmentation_session_stats\n"
              + "            SET active_duration = ?,\n"
              + "                total_duration = ?\n"
              + "            WHERE session_id = ?\n"
              + "        ";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // SQLite parameters are 1-based and follow the order of the ? marks in the SQL: active,
        // then total, then sessionId. Reordering the SET clause means reordering these binds.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, active);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, total);
        _argIndex = 3;
        _stmt.bindText(_argIndex, sessionId);
        // An UPDATE returns no rows, so a single step runs it to completion.
        _stmt.step();
      } finally {
        // Closing in finally releases the prepared statement even when a bind or the step throws.
        _stmt.close();
      }
      return Unit.INSTANCE;
    });
  }

  @Nullable
  @Override
  public Object recordBannerImpression(@NotNull final String sessionId, final double ecpm,
      @NotNull final ImpressionContinuation $completion) {
    // The counter and the eCPM sum change in one statement inside a transaction, so the stored
    // count and sum always move together. Example: calls with 1.5 and then 2.5 raise ban_imps by 2
    // and sum_ban_ecpm by 4.0, which gives an average of 2.0 when the sum is divided by the count.
    final Object _result = DBUtil.performSuspending(__db, false, true, (SQLiteConnection _connection) -> {
      // The additions are done by SQL against the stored values. No read-then-write happens in
      // Java, so two calls for the same session both land.
      final String _sql = "\n"
              + "        UPDATE segmentation_session_stats\n"
              + "        SET ban_imps = ban_imps + 1,\n"
              + "            sum_ban_ecpm = sum_ban_ecpm + ?\n"
              + "        WHERE session_id = ?\n"
              + "        ";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // ecpm is bound as a double, so fractional values accumulate without rounding to an
        // integer.
        _stmt.bindDouble(_argIndex, ecpm);
        _argIndex = 2;
        _stmt.bindText(_argIndex, sessionId);
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return Unit.INSTANCE;
    }, $completion);
    // If the work is still pending, the coroutine marker goes back to the caller, the same as in
    // insert.
    if (_result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
      return _result;
    }
    return Unit.INSTANCE;
  }

  @Nullable
  @Override
  public Object recordInterstitialImpression(@NotNull final String sessionId,
      final double ecpm, @NotNull final ImpressionContinuation $completion) {
    // Same shape as the banner method but on the itt_ columns. An unknown sessionId again matches
    // no row and is dropped without error.
    final Object _result = DBUtil.performSuspending(__db, false, true, (SQLiteConnection _connection) -> {
      final String _sql = "\n"
              + "        UPDATE segmentation_session_stats\n"
              + "        SET itt_imps = itt_imps + 1,\n"
              + "            sum_itt_ecpm = sum_itt_ecpm + ?\n"
              + "        WHERE session_id = ?\n"
              + "        ";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindDouble(_argIndex, ecpm);
        _argIndex = 2;
        _stmt.bindText(_argIndex, sessionId);
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return Unit.INSTANCE;
    }, $completion);
    if (_result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
      return _result;
    }
    return Unit.INSTANCE;
  }

  @Nullable
  @Override
  public Object recordInterstitialClose(@NotNull final String sessionId, final long duration,
      @NotNull final CloseContinuation $completion) {
    // A close adds one to itt_closes and adds duration to sum_itt_duration. Example: closes of
    // 3000 and 5000 leave itt_closes +2 and sum_itt_duration +8000, so sum divided by closes gives
    // a mean of 4000 per close.
    final Object _result = DBUtil.performSuspending(__db, false, true, (SQLiteConnection _connection) -> {
      final String _sql = "\n"
              + "        UPDATE segmentation_session_stats\n"
              + "        SET itt_closes = itt_closes + 1,\n"
              + "            sum_itt_duration = sum_itt_duration + ?\n"
              + "        WHERE session_id = ?\n"
              + "        ";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // duration is bound as a long, so the duration sum stays an integer.
        _stmt.bindLong(_argIndex, duration);
        _argIndex = 2;
        _stmt.bindText(_argIndex, sessionId);
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return Unit.INSTANCE;
    }, $completion);
    if (_result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
      return _result;
    }
    return Unit.INSTANCE;
  }

  @Nullable
  @Override
  public Object recordRewardedImpression(@NotNull final String sessionId, final double ecpm,
      @NotNull final ImpressionContinuation $completion) {
    // Rewarded counterpart of the banner method, touching rew_imps and sum_rew_ecpm in one
    // transactional statement.
    final Object _result = DBUtil.performSuspending(__db, false, true, (SQLiteConnection _connection) -> {
      final String _sql = "\n"
              + "        UPDATE segmentation_session_stats\n"
              + "        SET rew_imps = rew_imps + 1,\n"
              + "            sum_rew_ecpm = sum_rew_ecpm + ?\n"
              + "        WHERE session_id = ?\n"
              + "        ";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindDouble(_argIndex, ecpm);
        _argIndex = 2;
        _stmt.bindText(_argIndex, sessionId);
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return Unit.INSTANCE;
    }, $completion);
    if (_result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
      return _result;
    }
    return Unit.INSTANCE;
  }

  @Nullable
  @Override
  public Object recordRewardedClose(@NotNull final String sessionId, final long duration,
      @NotNull final CloseContinuation $completion) {
    // Rewarded counterpart of recordInterstitialClose. The mean per close is sum_rew_duration
    // divided by rew_closes.
    final Object _result = DBUtil.performSuspending(__db, false, true, (SQLiteConnection _connection) -> {
      final String _sql = "\n"
              + "        UPDATE segmentation_session_stats\n"
              + "        SET rew_closes = rew_closes + 1,\n"
              + "            sum_rew_duration = sum_rew_duration + ?\n"
              + "        WHERE session_id = ?\n"
              + "        ";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, duration);
        _argIndex = 2;
        _stmt.bindText(_argIndex, sessionId);
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return Unit.INSTANCE;
    }, $completion);
    if (_result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
      return _result;
    }
    return Unit.INSTANCE;
  }

  @Nullable
  @Override
  public Object recordAppOpenImpression(@NotNull final String sessionId, final double ecpm,
      @NotNull final ImpressionContinuation $completion) {
    // App-open counterpart of the impression methods, updating apo_imps and sum_apo_ecpm together.
    final Object _result = DBUtil.performSuspending(__db, false, true, (SQLiteConnection _connection) -> {
      final String _sql = "\n"
              + "        UPDATE segmentation_session_stats\n"
              + "        SET apo_imps = apo_imps + 1,\n"
              + "            sum_apo_ecpm = sum_apo_ecpm + ?\n"
              + "        WHERE session_id = ?\n"
              + "        ";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindDouble(_argIndex, ecpm);
        _argIndex = 2;
        _stmt.bindText(_argIndex, sessionId);
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return Unit.INSTANCE;
    }, $completion);
    if (_result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
      return _result;
    }
    return Unit.INSTANCE;
  }

  @Nullable
  @Override
  public Object recordAppOpenClose(@NotNull final String sessionId, final long duration,
      @NotNull final CloseContinuation $completion) {
    // App-open counterpart of the close methods, updating apo_closes and sum_apo_duration
    // together.
    final Object _result = DBUtil.performSuspending(__db, false, true, (SQLiteConnection _connection) -> {
      final String _sql = "\n"
              + "        UPDATE segmentation_session_stats\n"
              + "        SET apo_closes = apo_closes + 1,\n"
              + "            sum_apo_duration = sum_apo_duration + ?\n"
              + "        WHERE session_id = ?\n"
              + "        ";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, duration);
        _argIndex = 2;
        _stmt.bindText(_argIndex, sessionId);
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return Unit.INSTANCE;
    }, $completion);
    if (_result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
      return _result;
    }
    return Unit.INSTANCE;
  }

  @Nullable
  @Override
  public Object recordNativeImpression(@NotNull final String sessionId, final double ecpm,
      @NotNull final ImpressionContinuation $completion) {
    // Native counterpart of the impression methods, updating nat_imps and sum_nat_ecpm together.
    final Object _result = DBUtil.performSuspending(__db, false, true, (SQLiteConnection _connection) -> {
      final String _sql = "\n"
              + "        UPDATE segmentation_session_stats\n"
              + "        SET nat_imps = nat_imps + 1,\n"
              + "            sum_nat_ecpm = sum_nat_ecpm + ?\n"
              + "        WHERE session_id = ?\n"
              + "        ";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindDouble(_argIndex, ecpm);
        _argIndex = 2;
        _stmt.bindText(_argIndex, sessionId);
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return Unit.INSTANCE;
    }, $completion);
    if (_result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
      return _result;
    }
    return Unit.INSTANCE;
  }

  @Nullable
  @Override
  public Object getTotals(@NotNull final TotalsContinuation $completion) {
    // The query has neither GROUP BY nor WHERE, so it yields exactly one row covering the whole
    // table. On an empty table, COUNT is 0 and each SUM is NULL.
    final String _sql = "\n"
            + "        SELECT\n"
            + "            COUNT(session_id)       AS sessionCount,\n"
            + "            SUM(active_duration)    AS activeTime,\n"
            + "            SUM(total_duration)     AS totalTime,\n"
            + "            SUM(ban_imps)           AS bannerImpressions,\n"
            + "            SUM(itt_imps)           AS interstitialImpressions,\n"
            + "            SUM(rew_imps)           AS rewardedImpressions,\n"
            + "            SUM(apo_imps)           AS appOpenImpressions,\n"
            + "            SUM(nat_imps)           AS nativeImpressions,\n"
            + "            SUM(sum_ban_ecpm)       AS sumBannerEcpm,\n"
            + "            SUM(sum_itt_ecpm)       AS sumInterstitialEcpm,\n"
            + "            SUM(sum_rew_ecpm)       AS sumRewardedEcpm,\n"
            + "            SUM(sum_apo_ecpm)       AS sumAppOpenEcpm,\n"
            + "            SUM(sum_nat_ecpm)       AS sumNativeEcpm,\n"
            + "            SUM(itt_closes)         AS interstitialCloses,\n"
            + "            SUM(rew_closes)         AS rewardedCloses,\n"
            + "            SUM(apo_closes)         AS appOpenCloses,\n"
            + "            SUM(sum_itt_duration)   AS sumInterstitialDuration,\n"
            + "            SUM(sum_rew_duration)   AS sumRewardedDuration,\n"
            + "            SUM(sum_apo_duration)   AS sumAppOpenDuration\n"
            + "        FROM segmentation_session_stats\n"
            + "        ";
    // Uses a read-only connection (true) with no transaction (false), because a single SELECT
    // changes nothing that would need rolling back.
    return DBUtil.performSuspending(__db, true, false, (SQLiteConnection _connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final SessionStatsReportEntity _result;
        // step() is true for the single aggregate row. The else branch throws only when the driver
        // returns no row at all.
        if (_stmt.step()) {
          final int _tmpSessionCount;
          // The column indexes follow the SELECT list, 0 through 18. Adding or moving a column in
          // the SQL means shifting every index here and in the two sibling queries. COUNT arrives
          // as a 64-bit value, and the cast keeps only its low 32 bits.
          _tmpSessionCount = (int) (_stmt.getLong(0));
          final long _tmpActiveTime;
          // When the table is empty, SUM yields NULL, and SQLite reads NULL as 0 for integer and
          // real reads, so the report holds zeros.
          _tmpActiveTime = _stmt.getLong(1);
          final long _tmpTotalTime;
          _tmpTotalTime = _stmt.getLong(2);
          final int _tmpBannerImpressions;
          _tmpBannerImpressions = (int) (_stmt.getLong(3));
          final int _tmpInterstitialImpressions;
          _tmpInterstitialImpressions = (int) (_stmt.getLong(4));
          final int _tmpRewardedImpressions;
          _tmpRewardedImpressions = (int) (_stmt.getLong(5));
          final int _tmpAppOpenImpressions;
          _tmpAppOpenImpressions = (int) (_stmt.getLong(6));
          final int _tmpNativeImpressions;
          _tmpNativeImpressions = (int) (_stmt.getLong(7));
          final double _tmpSumBannerEcpm;
          // The eCPM sums are read as doubles because they accumulate the double values bound by
          // the impression methods.
          _tmpSumBannerEcpm = _stmt.getDouble(8);
          final double _tmpSumInterstitialEcpm;
          _tmpSumInterstitialEcpm = _stmt.getDouble(9);
          final double _tmpSumRewardedEcpm;
          _tmpSumRewardedEcpm = _stmt.getDouble(10);
          final double _tmpSumAppOpenEcpm;
          _tmpSumAppOpenEcpm = _stmt.getDouble(11);
          final double _tmpSumNativeEcpm;
          _tmpSumNativeEcpm = _stmt.getDouble(12);
          final int _tmpInterstitialCloses;
          _tmpInterstitialCloses = (int) (_stmt.getLong(13));
          final int _tmpRewardedCloses;
          _tmpRewardedCloses = (int) (_stmt.getLong(14));
          final int _tmpAppOpenCloses;
          _tmpAppOpenCloses = (int) (_stmt.getLong(15));
          final long _tmpSumInterstitialDuration;
          _tmpSumInterstitialDuration = _stmt.getLong(16);
          final long _tmpSumRewardedDuration;
          _tmpSumRewardedDuration = _stmt.getLong(17);
          final long _tmpSumAppOpenDuration;
          _tmpSumAppOpenDuration = _stmt.getLong(18);
          // Argument order must match the entity constructor: counts and times, then the five eCPM
          // sums, then the three close counts and the three duration sums. Mixing up two values of
          // the same type would still compile.
          _result = new SessionStatsReportEntity(_tmpSessionCount,_tmpActiveTime,_tmpTotalTime,_tmpBannerImpressions,_tmpInterstitialImpressions,_tmpRewardedImpressions,_tmpAppOpenImpressions,_tmpNativeImpressions,_tmpSumBannerEcpm,_tmpSumInterstitialEcpm,_tmpSumRewardedEcpm,_tmpSumAppOpenEcpm,_tmpSumNativeEcpm,_tmpInterstitialCloses,_tmpRewardedCloses,_tmpAppOpenCloses,_tmpSumInterstitialDuration,_tmpSumRewardedDuration,_tmpSumAppOpenDuration);
        } else {
          throw new IllegalStateException("The query result was empty, but expected a single row to return a NON-NULL object of type <com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsReportEntity>.");
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Nullable
  @Override
  public Object getTotalsInRange(final long fromEpochMillis, final long toEpochMillis,
      @NotNull final TotalsInRangeContinuation $completion) {
    // The range is half-open. A started_at equal to fromEpochMillis counts and one equal to
    // toEpochMillis does not, so ranges [0,1000) and [1000,2000) never share a session. When from
    // is greater than or equal to to, nothing matches and the report comes back as sessionCount 0
    // with zero sums.
    final String _sql = "\n"
            + "        SELECT\n"
            + "            COUNT(session_id)       AS sessionCount,\n"
            + "            SUM(active_duration)    AS activeTime,\n"
            + "            SUM(total_duration)     AS totalTime,\n"
            + "            SUM(ban_imps)           AS bannerImpressions,\n"
            + "            SUM(itt_imps)           AS interstitialImpressions,\n"
            + "            SUM(rew_imps)           AS rewardedImpressions,\n"
            + "            SUM(apo_imps)           AS appOpenImpressions,\n"
            + "            SUM(nat_imps)           AS nativeImpressions,\n"
            + "            SUM(sum_ban_ecpm)       AS sumBannerEcpm,\n"
            + "            SUM(sum_itt_ecpm)       AS sumInterstitialEcpm,\n"
            + "            SUM(sum_rew_ecpm)       AS sumRewardedEcpm,\n"
            + "            SUM(sum_apo_ecpm)       AS sumAppOpenEcpm,\n"
            + "            SUM(sum_nat_ecpm)       AS sumNativeEcpm,\n"
            + "            SUM(itt_closes)         AS interstitialCloses,\n"
            + "            SUM(rew_closes)         AS rewardedCloses,\n"
            + "            SUM(apo_closes)         AS appOpenCloses,\n"
            + "            SUM(sum_itt_duration)   AS sumInterstitialDuration,\n"
            + "            SUM(sum_rew_duration)   AS sumRewardedDuration,\n"
            + "            SUM(sum_apo_duration)   AS sumAppOpenDuration\n"
            + "        FROM segmentation_session_stats\n"
            + "        WHERE started_at >= ?\n"
            + "            AND started_at < ?\n"
            + "        ";
    return DBUtil.performSuspending(__db, true, false, (SQLiteConnection _connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The binds follow the placeholders: lower bound first, upper bound second. Swapping them
        // gives an empty range instead of an error.
        _stmt.bindLong(_argIndex, fromEpochMillis);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, toEpochMillis);
        final SessionStatsReportEntity _result;
        // Like getTotals, the aggregate returns one row even when the range matches nothing, so an
        // empty range yields zeros rather than the exception below.
        if (_stmt.step()) {
          final int _tmpSessionCount;
          _tmpSessionCount = (int) (_stmt.getLong(0));
          final long _tmpActiveTime;
          _tmpActiveTime = _stmt.getLong(1);
          final long _tmpTotalTime;
          _tmpTotalTime = _stmt.getLong(2);
          final int _tmpBannerImpressions;
          _tmpBannerImpressions = (int) (_stmt.getLong(3));
          final int _tmpInterstitialImpressions;
          _tmpInterstitialImpressions = (int) (_stmt.getLong(4));
          final int _tmpRewardedImpressions;
          _tmpRewardedImpressions = (int) (_stmt.getLong(5));
          final int _tmpAppOpenImpressions;
          _tmpAppOpenImpressions = (int) (_stmt.getLong(6));
          final int _tmpNativeImpressions;
          _tmpNativeImpressions = (int) (_stmt.getLong(7));
          final double _tmpSumBannerEcpm;
          _tmpSumBannerEcpm = _stmt.getDouble(8);
          final double _tmpSumInterstitialEcpm;
          _tmpSumInterstitialEcpm = _stmt.getDouble(9);
          final double _tmpSumRewardedEcpm;
          _tmpSumRewardedEcpm = _stmt.getDouble(10);
          final double _tmpSumAppOpenEcpm;
          _tmpSumAppOpenEcpm = _stmt.getDouble(11);
          final double _tmpSumNativeEcpm;
          _tmpSumNativeEcpm = _stmt.getDouble(12);
          final int _tmpInterstitialCloses;
          _tmpInterstitialCloses = (int) (_stmt.getLong(13));
          final int _tmpRewardedCloses;
          _tmpRewardedCloses = (int) (_stmt.getLong(14));
          final int _tmpAppOpenCloses;
          _tmpAppOpenCloses = (int) (_stmt.getLong(15));
          final long _tmpSumInterstitialDuration;
          _tmpSumInterstitialDuration = _stmt.getLong(16);
          final long _tmpSumRewardedDuration;
          _tmpSumRewardedDuration = _stmt.getLong(17);
          final long _tmpSumAppOpenDuration;
          _tmpSumAppOpenDuration = _stmt.getLong(18);
          _result = new SessionStatsReportEntity(_tmpSessionCount,_tmpActiveTime,_tmpTotalTime,_tmpBannerImpressions,_tmpInterstitialImpressions,_tmpRewardedImpressions,_tmpAppOpenImpressions,_tmpNativeImpressions,_tmpSumBannerEcpm,_tmpSumInterstitialEcpm,_tmpSumRewardedEcpm,_tmpSumAppOpenEcpm,_tmpSumNativeEcpm,_tmpInterstitialCloses,_tmpRewardedCloses,_tmpAppOpenCloses,_tmpSumInterstitialDuration,_tmpSumRewardedDuration,_tmpSumAppOpenDuration);
        } else {
          throw new IllegalStateException("The query result was empty, but expected a single row to return a NON-NULL object of type <com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsReportEntity>.");
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Nullable
  @Override
  public Object getSessionTotals(@NotNull final String sessionId,
      @NotNull final SessionTotalsContinuation $completion) {
    // The same aggregate, restricted to one session_id. sessionCount is the number of rows with
    // that id. An unknown id still returns a row, with a count of 0 and zero sums, instead of
    // throwing.
    final String _sql = "\n"
            + "        SELECT\n"
            + "            COUNT(session_id)       AS sessionCount,\n"
            + "            SUM(active_duration)    AS activeTime,\n"
            + "            SUM(total_duration)     AS totalTime,\n"
            + "            SUM(ban_imps)           AS bannerImpressions,\n"
            + "            SUM(itt_imps)           AS interstitialImpressions,\n"
            + "            SUM(rew_imps)           AS rewardedImpressions,\n"
            + "            SUM(apo_imps)           AS appOpenImpressions,\n"
            + "            SUM(nat_imps)           AS nativeImpressions,\n"
            + "            SUM(sum_ban_ecpm)       AS sumBannerEcpm,\n"
            + "            SUM(sum_itt_ecpm)       AS sumInterstitialEcpm,\n"
            + "            SUM(sum_rew_ecpm)       AS sumRewardedEcpm,\n"
            + "            SUM(sum_apo_ecpm)       AS sumAppOpenEcpm,\n"
            + "            SUM(sum_nat_ecpm)       AS sumNativeEcpm,\n"
            + "            SUM(itt_closes)         AS interstitialCloses,\n"
            + "            SUM(rew_closes)         AS rewardedCloses,\n"
            + "            SUM(apo_closes)         AS appOpenCloses,\n"
            + "            SUM(sum_itt_duration)   AS sumInterstitialDuration,\n"
            + "            SUM(sum_rew_duration)   AS sumRewardedDuration,\n"
            + "            SUM(sum_apo_duration)   AS sumAppOpenDuration\n"
            + "        FROM segmentation_session_stats\n"
            + "        WHERE session_id = ?\n"
            + "        ";
    return DBUtil.performSuspending(__db, true, false, (SQLiteConnection _connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // sessionId is the only parameter. The column order read below is identical to the other
        // two totals queries.
        _stmt.bindText(_argIndex, sessionId);
        final SessionStatsReportEntity _result;
        if (_stmt.step()) {
          final int _tmpSessionCount;
          _tmpSessionCount = (int) (_stmt.getLong(0));
          final long _tmpActiveTime;
          _tmpActiveTime = _stmt.getLong(1);
          final long _tmpTotalTime;
          _tmpTotalTime = _stmt.getLong(2);
          final int _tmpBannerImpressions;
          _tmpBannerImpressions = (int) (_stmt.getLong(3));
          final int _tmpInterstitialImpressions;
          _tmpInterstitialImpressions = (int) (_stmt.getLong(4));
          final int _tmpRewardedImpressions;
          _tmpRewardedImpressions = (int) (_stmt.getLong(5));
          final int _tmpAppOpenImpressions;
          _tmpAppOpenImpressions = (int) (_stmt.getLong(6));
          final int _tmpNativeImpressions;
          _tmpNativeImpressions = (int) (_stmt.getLong(7));
          final double _tmpSumBannerEcpm;
          _tmpSumBannerEcpm = _stmt.getDouble(8);
          final double _tmpSumInterstitialEcpm;
          _tmpSumInterstitialEcpm = _stmt.getDouble(9);
          final double _tmpSumRewardedEcpm;
          _tmpSumRewardedEcpm = _stmt.getDouble(10);
          final double _tmpSumAppOpenEcpm;
          _tmpSumAppOpenEcpm = _stmt.getDouble(11);
          final double _tmpSumNativeEcpm;
          _tmpSumNativeEcpm = _stmt.getDouble(12);
          final int _tmpInterstitialCloses;
          _tmpInterstitialCloses = (int) (_stmt.getLong(13));
          final int _tmpRewardedCloses;
          _tmpRewardedCloses = (int) (_stmt.getLong(14));
          final int _tmpAppOpenCloses;
          _tmpAppOpenCloses = (int) (_stmt.getLong(15));
          final long _tmpSumInterstitialDuration;
          _tmpSumInterstitialDuration = _stmt.getLong(16);
          final long _tmpSumRewardedDuration;
          _tmpSumRewardedDuration = _stmt.getLong(17);
          final long _tmpSumAppOpenDuration;
          _tmpSumAppOpenDuration = _stmt.getLong(18);
          // Builds the entity exactly as getTotals does, so any change to the SELECT list must be
          // mirrored in all three queries and their index reads.
          _result = new SessionStatsReportEntity(_tmpSessionCount,_tmpActiveTime,_tmpTotalTime,_tmpBannerImpressions,_tmpInterstitialImpressions,_tmpRewardedImpressions,_tmpAppOpenImpressions,_tmpNativeImpressions,_tmpSumBannerEcpm,_tmpSumInterstitialEcpm,_tmpSumRewardedEcpm,_tmpSumAppOpenEcpm,_tmpSumNativeEcpm,_tmpInterstitialCloses,_tmpRewardedCloses,_tmpAppOpenCloses,_tmpSumInterstitialDuration,_tmpSumRewardedDuration,_tmpSumAppOpenDuration);
        } else {
          throw new IllegalStateException("The query result was empty, but expected a single row to return a NON-NULL object of type <com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsReportEntity>.");
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Nullable
  @Override
  public Object getRecentSessionIds(@NotNull final String excludeSessionId, final int limit,
      @NotNull final RecentSessionIdsContinuation $completion) {
    // Sorting by rowId DESC puts the highest row ids first, and the != filter keeps
    // excludeSessionId out of the list. Example: rows 1..5 with row 5 excluded and a limit of 2
    // yield the ids of rows 4 and 3.
    final String _sql = "\n"
            + "            SELECT\n"
            + "                session_id\n"
            + "                FROM segmentation_session_stats\n"
            + "            WHERE session_id != ?\n"
            + "            ORDER BY rowId DESC\n"
            + "            LIMIT ?\n"
            + "            ";
    return DBUtil.performSuspending(__db, true, false, (SQLiteConnection _connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindText(_argIndex, excludeSessionId);
        _argIndex = 2;
        // limit is bound as a long. A limit of 0 yields an empty list, and SQLite treats a
        // negative LIMIT as no limit at all.
        _stmt.bindLong(_argIndex, limit);
        // The list grows one element per row. No match, or an empty table, gives an empty list
        // rather than an exception.
        final List<String> _result = new ArrayList<String>();
        while (_stmt.step()) {
          final String _item;
          // Column 0 is session_id, the only selected column, read as text in rowid order.
          _item = _stmt.getText(0);
          _result.add(_item);
        }
        return _result;
      } finally {
        // The statement is closed before the list is returned, whether or not stepping failed.
        _stmt.close();
      }
    }, $completion);
  }
}
