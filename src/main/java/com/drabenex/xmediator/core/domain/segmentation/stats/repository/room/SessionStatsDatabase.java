/*
 * Declares the Room database for segmentation session stats, purchases and impressions, with three
 * abstract DAO accessors. The nested factory builds it on the application context under a fixed
 * file name. It also attaches a callback that only logs creation, opening and destructive
 * migration. Finally, it registers the chained migrations, so a file at any schema version from 1
 * to 4 is upgraded step by step to 5. A subclass provides the concrete Room implementation.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room;

import android.app.Application;
import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;
import com.weldedor.android.xmediator.core.internal.ImpressionDao;
import com.weldedor.android.xmediator.core.internal.PurchaseDao;
import com.weldedor.android.xmediator.core.internal.SessionStatsDao;
import com.weldedor.android.xmediator.core.internal.SessionStatsLog;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public abstract class SessionStatsDatabase extends RoomDatabase {
    /**
     * One shared callback instance, which the factory attaches to the builder.
     */
    public static final LoggingCallback loggingCallback = new LoggingCallback();

    /** Schema migrations from version 1 up to version 5. */
    public static final Migration[] migrations = {new Migration(1, 2) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            // Version 1 to 2 adds purchases keyed by id. The columns amount_usd, sku and name are
            // nullable, so a purchase without them can still be stored. IF NOT EXISTS lets this
            // step run on a file that already has the table.
            database.execSQL("CREATE TABLE IF NOT EXISTS purchases(\n    id TEXT NOT NULL,\n    session_id TEXT NOT NULL,\n    date INTEGER NOT NULL,\n    amount REAL NOT NULL,\n    currency TEXT NOT NULL,\n    amount_usd REAL,\n    sku TEXT,\n    name TEXT,\n    PRIMARY KEY(id)\n)");
            // Indexes purchases by date, so lookups or ordering by date do not have to scan the
            // whole table.
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_purchases_date` ON `purchases` (`date`)");
        }
    }, new Migration(2, 3) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            // Version 2 to 3 adds impressions without a session_id column. The next step adds that
            // column.
            database.execSQL("CREATE TABLE IF NOT EXISTS impressions(\n    id TEXT NOT NULL,\n    date INTEGER NOT NULL,\n    placement_id TEXT NOT NULL,\n    ad_type TEXT NOT NULL,\n    ecpm REAL NOT NULL,\n    ad_space TEXT,\n    duration INTEGER,\n    PRIMARY KEY(id)\n)");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_impressions_date` ON `impressions` (`date`)");
        }
    }, new Migration(3, 4) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            // Rebuilds impressions through a new table so that session_id sits right after id as
            // NOT NULL with a default. Existing rows are then copied across.
            database.execSQL("CREATE TABLE impressions_new(\n    id TEXT NOT NULL,\n    session_id TEXT NOT NULL DEFAULT '',\n    date INTEGER NOT NULL,\n    placement_id TEXT NOT NULL,\n    ad_type TEXT NOT NULL,\n    ecpm REAL NOT NULL,\n    ad_space TEXT,\n    duration INTEGER,\n    PRIMARY KEY(id)\n)");
            // Copies every existing impression and gives it the same session_id value as the
            // column default.
            database.execSQL("INSERT INTO impressions_new (id, session_id, date, placement_id, ad_type, ecpm, ad_space, duration)\nSELECT id, '' as session_id, date, placement_id, ad_type, ecpm, ad_space, duration\nFROM impressions");
            // The old table must be dropped before the rename, because the new table takes over
            // its name.
            database.execSQL("DROP TABLE impressions");
            database.execSQL("ALTER TABLE impressions_new RENAME TO impressions");
            // Dropping the old table also dropped its date index, so the index is created again on
            // the renamed table.
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_impressions_date` ON `impressions` (`date`)");
        }
    }, new Migration(4, 5) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            // Version 4 to 5 adds nat_imps and sum_nat_ecpm with zero defaults, so existing stats
            // rows satisfy NOT NULL without being rewritten.
            database.execSQL("ALTER TABLE segmentation_session_stats ADD COLUMN nat_imps INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE segmentation_session_stats ADD COLUMN sum_nat_ecpm REAL NOT NULL DEFAULT 0.0");
        }
    }};

    public abstract ImpressionDao impressionDao();

    public abstract PurchaseDao purchaseDao();

    public abstract SessionStatsDao sessionStatsDao();

    /**
     * Logs database lifecycle events under the SessionStatsLog category and never touches the
     * schema. Each message is passed to the logger as a method reference rather than as a built
     * string.
     */
    static final class LoggingCallback extends RoomDatabase.Callback {

        public static final String createdMessage() {
            return "Created database";
        }

        public static final String destructiveMigrationMessage() {
            return "Destructive migration was triggered";
        }

        public static final String openedMessage() {
            return "Opened database";
        }

        @Override
        public final void onCreate(SupportSQLiteDatabase db) {
            XMediatorLogger.INSTANCE.debug_brL6HTI(SessionStatsLog.CATEGORY, LoggingCallback::createdMessage);
        }

        @Override
        public final void onDestructiveMigration(SupportSQLiteDatabase db) {
            // Room calls this when it recreates the database instead of migrating it. Here the
            // event is only logged.
            XMediatorLogger.INSTANCE.debug_brL6HTI(SessionStatsLog.CATEGORY, LoggingCallback::destructiveMigrationMessage);
        }

        @Override
        public final void onOpen(SupportSQLiteDatabase db) {
            XMediatorLogger.INSTANCE.debug_brL6HTI(SessionStatsLog.CATEGORY, LoggingCallback::openedMessage);
        }
    }

    public static final class SessionStatsDatabaseFactory {

        @NotNull
        public static SessionStatsDatabase create(@NotNull Application application) {
            // Builds on the application context, so the database does not keep a reference to a
            // shorter-lived context such as an Activity.
            Context applicationContext = application.getApplicationContext();
            RoomDatabase.Builder<SessionStatsDatabase> builder = Room.databaseBuilder(applicationContext,
                    SessionStatsDatabase.class, "session_stats_database").addCallback(SessionStatsDatabase.loggingCallback);
            Migration[] allMigrations = SessionStatsDatabase.migrations;
            // Passes a copy of the shared migrations array to the builder. No destructive fallback
            // is configured, so without these migrations Room fails to open an older file.
            return builder.addMigrations(Arrays.copyOf(allMigrations, allMigrations.length)).build();
        }
    }
}
