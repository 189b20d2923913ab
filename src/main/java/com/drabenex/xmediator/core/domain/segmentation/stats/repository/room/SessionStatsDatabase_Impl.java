/*
 * Provides the concrete Room wiring for the session stats database. It supplies the open delegate,
 * an invalidation tracker over the three tables, and DAO implementations bound to this database.
 * Each DAO is built on first access through its Lazy, and the same instance is returned
 * afterwards. No auto-migrations, auto-migration specs or type converters are declared, so every
 * schema upgrade depends on the manual migrations registered by the factory.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegateMarker;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.SQLiteConnection;

import com.weldedor.android.xmediator.core.internal.ImpressionDao;
import com.weldedor.android.xmediator.core.internal.ImpressionDaoImpl;
import com.weldedor.android.xmediator.core.internal.PurchaseDao;
import com.weldedor.android.xmediator.core.internal.PurchaseDaoImpl;
import com.weldedor.android.xmediator.core.internal.SessionStatsDao;
import com.weldedor.android.xmediator.core.internal.SessionStatsDaoImpl;
import com.weldedor.android.xmediator.core.internal.SessionStatsOpenDelegate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

/**
 * Room implementation of [SessionStatsDatabase].
 */
public final class SessionStatsDatabase_Impl extends SessionStatsDatabase {
    /**
     * kotlin.Lazy in its default synchronized mode builds each DAO only once, even when several
     * threads request it at the same time.
     */
    public final Lazy<SessionStatsDao> sessionStatsDaoLazy = LazyKt.lazy(() -> createSessionStatsDao(this));
    public final Lazy<PurchaseDao> purchaseDaoLazy = LazyKt.lazy(() -> createPurchaseDao(this));
    public final Lazy<ImpressionDao> impressionDaoLazy = LazyKt.lazy(() -> createImpressionDao(this));

    public static final ImpressionDaoImpl createImpressionDao(SessionStatsDatabase_Impl database) {
        return new ImpressionDaoImpl(database);
    }

    /**
     * Lets the invalidation tracker set itself up on the given connection.
     */
    public static final void initializeConnection(SessionStatsDatabase_Impl database, SQLiteConnection connection) {
        database.internalInitInvalidationTracker(connection);
    }

    public static final PurchaseDaoImpl createPurchaseDao(SessionStatsDatabase_Impl database) {
        return new PurchaseDaoImpl(database);
    }

    public static final SessionStatsDaoImpl createSessionStatsDao(SessionStatsDatabase_Impl database) {
        return new SessionStatsDaoImpl(database);
    }

    @Override
    public final ImpressionDao impressionDao() {
        return impressionDaoLazy.getValue();
    }

    @Override
    public final PurchaseDao purchaseDao() {
        return purchaseDaoLazy.getValue();
    }

    @Override
    public final SessionStatsDao sessionStatsDao() {
        return sessionStatsDaoLazy.getValue();
    }

    @Override
    public final void clearAllTables() {
        // The table list must match the schema's tables, because any table left out here would
        // keep its rows after a clear.
        performClear(false, "segmentation_session_stats", "purchases", "impressions");
    }

    @Override
    public final List<Migration> createAutoMigrations(
            Map<KClass<? extends AutoMigrationSpec>, ? extends AutoMigrationSpec> autoMigrationSpecs) {
        // Returns an empty list, because all version steps come from the manual migrations in
        // SessionStatsDatabase.
        return new ArrayList<>();
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        LinkedHashMap<String, String> shadowTables = new LinkedHashMap<>();
        LinkedHashMap<String, Set<String>> viewTables = new LinkedHashMap<>();
        // Watches exactly these three tables for changes. The empty maps mean there are no shadow
        // tables and no views to track.
        return new InvalidationTracker(this, shadowTables, viewTables, "segmentation_session_stats", "purchases",
                "impressions");
    }

    @Override
    public final RoomOpenDelegateMarker createOpenDelegate() {
        // Room uses the returned delegate, bound to this database, when it opens the file.
        return new SessionStatsOpenDelegate(this);
    }

    @Override
    public final Set<KClass<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecClasses() {
        return new LinkedHashSet<>();
    }

    @Override
    public final Map<KClass<?>, List<KClass<?>>> getRequiredTypeConverterClasses() {
        Map<KClass<?>, List<KClass<?>>> map = new LinkedHashMap<>();
        // Maps each DAO to an empty list, so none of them requires a type converter.
        map.put(Reflection.getOrCreateKotlinClass(SessionStatsDao.class), CollectionsKt.emptyList());
        map.put(Reflection.getOrCreateKotlinClass(PurchaseDao.class), CollectionsKt.emptyList());
        map.put(Reflection.getOrCreateKotlinClass(ImpressionDao.class), CollectionsKt.emptyList());
        return map;
    }
}
