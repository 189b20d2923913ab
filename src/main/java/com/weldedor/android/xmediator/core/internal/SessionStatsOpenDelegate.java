/*
 * Room open delegate for a database of three tables: per-session ad statistics, purchases and ad
 * impressions. createAllTables builds the tables, their date indexes and the Room master table.
 * dropAllTables removes the three data tables, and onValidateSchema checks each table against the
 * expected layout. The SQL in createAllTables and the Column and Index values in onValidateSchema
 * describe the same tables, so they must change together, along with the version and hashes given
 * to the constructor. onOpen passes each opened connection to the database class.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.RoomOpenDelegate;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.TableInfo.Column;
import androidx.room.util.TableInfo.ForeignKey;
import androidx.room.util.TableInfo.Index;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDatabase_Impl;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;

public final class SessionStatsOpenDelegate extends RoomOpenDelegate {
    /**
     * The owning database, used only in onOpen to set up each opened connection.
     */
    public final SessionStatsDatabase_Impl database;

    public SessionStatsOpenDelegate(final SessionStatsDatabase_Impl database) {
        // Passes schema version 5, the identity hash and a legacy hash to Room. The first hash is
        // the same string that createAllTables writes into room_master_table, so both must change
        // together when the schema changes.
        super(5, "f68ecef7fc4f64e161cd87fb61ab1528", "27ad49ea3c589200b20ae672333c2fe8");
        this.database = database;
    }

    @Override // androidx.room.RoomOpenDelegate
    public void createAllTables(final SQLiteConnection connection) {
        // IF NOT EXISTS lets this run against a database that already holds some of the tables
        // without failing. session_id is the only primary key column, so there is one row per
        // session.
        SQLite.execSQL(connection,
                "CREATE TABLE IF NOT EXISTS `segmentation_session_stats` (`session_id` TEXT NOT NULL, `started_at` INTEGER NOT NULL, `active_duration` INTEGER NOT NULL, `total_duration` INTEGER NOT NULL, `ban_imps` INTEGER NOT NULL, `sum_ban_ecpm` REAL NOT NULL, `itt_imps` INTEGER NOT NULL, `sum_itt_ecpm` REAL NOT NULL, `itt_closes` INTEGER NOT NULL, `sum_itt_duration` INTEGER NOT NULL, `rew_imps` INTEGER NOT NULL, `sum_rew_ecpm` REAL NOT NULL, `rew_closes` INTEGER NOT NULL, `sum_rew_duration` INTEGER NOT NULL, `apo_imps` INTEGER NOT NULL, `sum_apo_ecpm` REAL NOT NULL, `apo_closes` INTEGER NOT NULL, `sum_apo_duration` INTEGER NOT NULL, `nat_imps` INTEGER NOT NULL, `sum_nat_ecpm` REAL NOT NULL, PRIMARY KEY(`session_id`))");
        // This index on started_at matches the ascending Index entry of the same name that
        // validation expects.
        SQLite.execSQL(connection,
                "CREATE INDEX IF NOT EXISTS `index_segmentation_session_stats_started_at` ON `segmentation_session_stats` (`started_at`)");
        SQLite.execSQL(connection,
                "CREATE TABLE IF NOT EXISTS `purchases` (`id` TEXT NOT NULL, `session_id` TEXT NOT NULL, `date` INTEGER NOT NULL, `amount` REAL NOT NULL, `currency` TEXT NOT NULL, `amount_usd` REAL, `sku` TEXT, `name` TEXT, PRIMARY KEY(`id`))");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_purchases_date` ON `purchases` (`date`)");
        // The DEFAULT clause on session_id must read exactly like the default given to that Column
        // in onValidateSchema, because the stored default is part of what validation compares.
        SQLite.execSQL(connection,
                "CREATE TABLE IF NOT EXISTS `impressions` (`id` TEXT NOT NULL, `session_id` TEXT NOT NULL DEFAULT '', `date` INTEGER NOT NULL, `placement_id` TEXT NOT NULL, `ad_type` TEXT NOT NULL, `ecpm` REAL NOT NULL, `ad_space` TEXT, `duration` INTEGER, PRIMARY KEY(`id`))");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_impressions_date` ON `impressions` (`date`)");
        // The master table stores the identity hash, and INSERT OR REPLACE overwrites the row with
        // that fixed id instead of adding a second row when the tables are created again.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        SQLite.execSQL(connection,
                "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f68ecef7fc4f64e161cd87fb61ab1528')");
    }

    @Override // androidx.room.RoomOpenDelegate
    public void dropAllTables(final SQLiteConnection connection) {
        // Drops only the three data tables and leaves room_master_table in place. IF EXISTS keeps
        // a partly created database from failing here.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `segmentation_session_stats`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `purchases`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `impressions`");
    }

    @Override // androidx.room.RoomOpenDelegate
    public void onCreate(final SQLiteConnection connection) {
    }

    @Override // androidx.room.RoomOpenDelegate
    public void onOpen(final SQLiteConnection connection) {
        // Hands every opened connection to the database class for its own setup.
        SessionStatsDatabase_Impl.initializeConnection(this.database, connection);
    }

    @Override // androidx.room.RoomOpenDelegate
    public void onPostMigrate(final SQLiteConnection connection) {
    }

    @Override // androidx.room.RoomOpenDelegate
    public void onPreMigrate(final SQLiteConnection connection) {
        // Runs before migrations and clears Room's full-text search sync triggers from the
        // connection.
        DBUtil.dropFtsSyncTriggers(connection);
    }

    @Override // androidx.room.RoomOpenDelegate
    public ValidationResult onValidateSchema(final SQLiteConnection connection) {
        // Builds the expected layout table by table and returns at the first mismatch, checking
        // sessions, then purchases, then impressions. Each Column gives the name, SQL type,
        // not-null flag and primary key position, where 1 marks the first key column and 0 a
        // column outside the key.
        Map<String, Column> columns = new LinkedHashMap<>();
        columns.put("session_id", new Column("session_id", "TEXT", true, 1, null, 1));
        columns.put("started_at", new Column("started_at", "INTEGER", true, 0, null, 1));
        columns.put("active_duration", new Column("active_duration", "INTEGER", true, 0, null, 1));
        columns.put("total_duration", new Column("total_duration", "INTEGER", true, 0, null, 1));
        columns.put("ban_imps", new Column("ban_imps", "INTEGER", true, 0, null, 1));
        columns.put("sum_ban_ecpm", new Column("sum_ban_ecpm", "REAL", true, 0, null, 1));
        columns.put("itt_imps", new Column("itt_imps", "INTEGER", true, 0, null, 1));
        columns.put("sum_itt_ecpm", new Column("sum_itt_ecpm", "REAL", true, 0, null, 1));
        columns.put("itt_closes", new Column("itt_closes", "INTEGER", true, 0, null, 1));
        columns.put("sum_itt_duration", new Column("sum_itt_duration", "INTEGER", true, 0, null, 1));
        columns.put("rew_imps", new Column("rew_imps", "INTEGER", true, 0, null, 1));
        columns.put("sum_rew_ecpm", new Column("sum_rew_ecpm", "REAL", true, 0, null, 1));
        columns.put("rew_closes", new Column("rew_closes", "INTEGER", true, 0, null, 1));
        columns.put("sum_rew_duration", new Column("sum_rew_duration", "INTEGER", true, 0, null, 1));
        columns.put("apo_imps", new Column("apo_imps", "INTEGER", true, 0, null, 1));
        columns.put("sum_apo_ecpm", new Column("sum_apo_ecpm", "REAL", true, 0, null, 1));
        columns.put("apo_closes", new Column("apo_closes", "INTEGER", true, 0, null, 1));
        columns.put("sum_apo_duration", new Column("sum_apo_duration", "INTEGER", true, 0, null, 1));
        columns.put("nat_imps", new Column("nat_imps", "INTEGER", true, 0, null, 1));
        columns.put("sum_nat_ecpm", new Column("sum_nat_ecpm", "REAL", true, 0, null, 1));
        Set<ForeignKey> foreignKeys = new LinkedHashSet<>();
        Set<Index> indices = new LinkedHashSet<>();
        // The Index arguments are the name, not unique, the indexed column and its ascending
        // order.
        indices.add(new Index("index_segmentation_session_stats_started_at", false, CollectionsKt.listOf("started_at"), CollectionsKt.listOf("ASC")));
        TableInfo expected = new TableInfo("segmentation_session_stats", columns, foreignKeys, indices);
        // TableInfo.read gets the layout actually stored for that table on this connection. A
        // missing column or a changed type, nullability or index makes equals fail.
        TableInfo existing = TableInfo.read(connection, "segmentation_session_stats");
        if (!expected.equals(existing)) {
            // The message names the table and its entity class and prints the expected and found
            // layouts for comparison.
            return new ValidationResult(false, "segmentation_session_stats(com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsEntity).\n Expected:\n" + expected + "\n Found:\n" + existing);
        }
        Map<String, Column> columns2 = new LinkedHashMap<>();
        columns2.put("id", new Column("id", "TEXT", true, 1, null, 1));
        columns2.put("session_id", new Column("session_id", "TEXT", true, 0, null, 1));
        columns2.put("date", new Column("date", "INTEGER", true, 0, null, 1));
        columns2.put("amount", new Column("amount", "REAL", true, 0, null, 1));
        columns2.put("currency", new Column("currency", "TEXT", true, 0, null, 1));
        // amount_usd, sku and name are nullable, matching the columns without NOT NULL in
        // createAllTables.
        columns2.put("amount_usd", new Column("amount_usd", "REAL", false, 0, null, 1));
        columns2.put("sku", new Column("sku", "TEXT", false, 0, null, 1));
        columns2.put("name", new Column("name", "TEXT", false, 0, null, 1));
        Set<ForeignKey> foreignKeys2 = new LinkedHashSet<>();
        Set<Index> indices2 = new LinkedHashSet<>();
        indices2.add(new Index("index_purchases_date", false, CollectionsKt.listOf("date"), CollectionsKt.listOf("ASC")));
        TableInfo expected2 = new TableInfo("purchases", columns2, foreignKeys2, indices2);
        TableInfo existing2 = TableInfo.read(connection, "purchases");
        // For example, if the stored purchases table lacked sku, the first table passes, this
        // check fails, and the method returns false without reading impressions.
        if (!expected2.equals(existing2)) {
            return new ValidationResult(false, "purchases(com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room.PurchaseEntity).\n Expected:\n" + expected2 + "\n Found:\n" + existing2);
        }
        Map<String, Column> columns3 = new LinkedHashMap<>();
        columns3.put("id", new Column("id", "TEXT", true, 1, null, 1));
        // This is the only column here with a default, and its text must match the DEFAULT clause
        // in createAllTables.
        columns3.put("session_id", new Column("session_id", "TEXT", true, 0, "''", 1));
        columns3.put("date", new Column("date", "INTEGER", true, 0, null, 1));
        columns3.put("placement_id", new Column("placement_id", "TEXT", true, 0, null, 1));
        columns3.put("ad_type", new Column("ad_type", "TEXT", true, 0, null, 1));
        columns3.put("ecpm", new Column("ecpm", "REAL", true, 0, null, 1));
        columns3.put("ad_space", new Column("ad_space", "TEXT", false, 0, null, 1));
        columns3.put("duration", new Column("duration", "INTEGER", false, 0, null, 1));
        Set<ForeignKey> foreignKeys3 = new LinkedHashSet<>();
        Set<Index> indices3 = new LinkedHashSet<>();
        indices3.add(new Index("index_impressions_date", false, CollectionsKt.listOf("date"), CollectionsKt.listOf("ASC")));
        TableInfo expected3 = new TableInfo("impressions", columns3, foreignKeys3, indices3);
        TableInfo existing3 = TableInfo.read(connection, "impressions");
        if (!expected3.equals(existing3)) {
            return new ValidationResult(false, "impressions(com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room.ImpressionEntity).\n Expected:\n" + expected3 + "\n Found:\n" + existing3);
        }
        // Reached only when all three tables match.
        return new ValidationResult(true, null);
    }
}
