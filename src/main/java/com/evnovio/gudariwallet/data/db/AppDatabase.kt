/*
 * Builds the app's single Room database, which holds payment records, an LNURL response cache and
 * a node alias cache, and exposes a DAO for each. getInstance creates it on first call and returns
 * the same object after that. An installed database is upgraded through the listed migrations,
 * each raising the schema by one version until it reaches version 6.
 */
package com.evnovio.gudariwallet.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(
    entities = [PaymentRecordEntity::class, LnurlCacheEntity::class, NodeAliasCacheEntity::class],
    version = 6,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun paymentDao(): PaymentDao
    abstract fun lnurlCacheDao(): LnurlCacheDao
    abstract fun nodeAliasCacheDao(): NodeAliasCacheDao

    companion object {
        /**
         * Written inside the synchronized block but read outside it, so Volatile is what lets
         * another thread see the finished instance without taking the lock.
         */
        @Volatile private var INSTANCE: AppDatabase? = null

        /** v1 → v2: add lnurl_cache table. No existing columns are touched. */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS `lnurl_cache` (
                        `key`          TEXT    NOT NULL,
                        `responseJson` TEXT    NOT NULL,
                        `savedAt`      INTEGER NOT NULL,
                        PRIMARY KEY(`key`)
                    )
                """.trimIndent())
            }
        }

        /** v2 → v3: add node_alias_cache table. No existing columns are touched. */
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS `node_alias_cache` (
                        `pubkey`  TEXT    NOT NULL,
                        `alias`   TEXT    NOT NULL,
                        `savedAt` INTEGER NOT NULL,
                        PRIMARY KEY(`pubkey`)
                    )
                """.trimIndent())
            }
        }

        /**
         * v3 → v4: Add `createdAt INTEGER` to `payment_records`.
         * Back-fills rows where `time` already holds a Unix-second timestamp.
         */
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE payment_records ADD COLUMN createdAt INTEGER")
                // SQLite casts non-numeric text to 0, so only rows whose time reads as a number
                // above 1000000000 are copied: "1700000000" becomes 1700000000, while "abc" or
                // "12" leaves the new nullable createdAt null.
                db.execSQL("""
                    UPDATE payment_records
                    SET createdAt = CAST(time AS INTEGER)
                    WHERE CAST(time AS INTEGER) > 1000000000
                """.trimIndent())
            }
        }

        /**
         * v4 → v5: Add `pubkey` and `alias` optional columns to `payment_records`.
         */
        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE payment_records ADD COLUMN pubkey TEXT")
                db.execSQL("ALTER TABLE payment_records ADD COLUMN alias TEXT")
            }
        }

        /**
         * v5 → v6: Add indexes to payment_records on status, createdAt, amountMsat,
         * and (status, createdAt).
         */
        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Room checks the migrated schema against the entity definitions when it opens the
                // database and fails on a mismatch, so these index names and columns must match
                // the indices declared on PaymentRecordEntity.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_payment_records_status` ON `payment_records` (`status`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_payment_records_createdAt` ON `payment_records` (`createdAt`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_payment_records_amountMsat` ON `payment_records` (`amountMsat`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_payment_records_status_createdAt` ON `payment_records` (`status`, `createdAt`)")
            }
        }

        /**
         * Migrations chain, so a version 3 database runs 3→4, 4→5 and 5→6 in order; no destructive
         * fallback is set, so a version with no migration path fails when the database is opened.
         */
        fun getInstance(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                // The second null check under the lock stops two threads that both saw null from
                // building two databases.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "gudari_wallet.db"
                )
                    .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6)
                    .build()
                    .also { INSTANCE = it }
            }
    }
}
