/*
 * Builds a version-1 database file by hand with raw SQLite, then opens it through
 * AppDatabase.getInstance so Room migrates it, and checks the migrated row and its index names
 * against those of a fresh install. forgetInstance runs before and after each test. It closes the
 * database held in AppDatabase's private static INSTANCE field through reflection and clears that
 * field, so the next getInstance opens whatever file is on disk. The test depends on its order:
 * the v1 file must exist before the first getInstance, and the singleton must be cleared and the
 * file deleted before the fresh one opens.
 */
package com.evnovio.gudariwallet.data.db

import android.app.Application
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// A plain Application: these tests need none of the app's start-up.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppDatabaseMigrationTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * getInstance has to open this same file name; otherwise the hand-built v1 file would be
     * ignored and no migration would run.
     */
    private val dbName = "gudari_wallet.db"

    @Before
    @After
    fun forgetInstance() {
        // getInstance keeps one database per process; each test opens its own file.
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.get(null)
            ?.let { (it as AppDatabase).close() }
        // Clearing after closing means the next getInstance builds a new database instead of
        // returning the closed one.
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun version1DatabaseMigratesToTheGeneratedVersion6Schema() = runBlocking {
        // The payment table as version 1 created it, one row whose time is Unix seconds.
        val file = context.getDatabasePath(dbName).apply { parentFile?.mkdirs() }
        // `use` closes this plain handle before Room opens the same file.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { v1 ->
            v1.execSQL(
                "CREATE TABLE IF NOT EXISTS `payment_records` (`checkingId` TEXT NOT NULL, `paymentHash` TEXT NOT NULL, " +
                    "`amountMsat` INTEGER NOT NULL, `feeMsat` INTEGER NOT NULL, `memo` TEXT, `time` TEXT NOT NULL, " +
                    "`status` TEXT NOT NULL, `bolt11` TEXT, `pending` INTEGER NOT NULL, `preimage` TEXT, `extra` TEXT, " +
                    "`savedAt` INTEGER NOT NULL, PRIMARY KEY(`checkingId`))"
            )
            // Values follow the column order: checkingId c1, paymentHash h1, amountMsat -21000,
            // feeMsat 0, memo coffee, time "1700000000" as text, status success, then bolt11,
            // pending 0, preimage, extra, savedAt 1.
            v1.execSQL(
                "INSERT INTO payment_records VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                arrayOf<Any?>("c1", "h1", -21000L, 0L, "coffee", "1700000000", "success", null, 0, null, null, 1L),
            )
            // SQLite's user_version is what Room reads as the file's version. Left at 0, the file
            // would not be taken for a version-1 database.
            v1.version = 1
        }

        // Opening runs migrations 1→6; Room validates the result against the generated schema.
        val migrated = AppDatabase.getInstance(context)
        val row = migrated.paymentDao().getByCheckingId("c1")!!
        // The text time "1700000000" must come through as the number 1_700_000_000, still in
        // seconds and not scaled.
        assertEquals(1_700_000_000L, row.createdAt)
        assertEquals("coffee", row.memo)
        val upgradedIndexes = indexNames(migrated)

        // A fresh install gets the generated schema's index names; an upgraded one must match it.
        forgetInstance()
        // Deleting the file makes the next getInstance take Room's create path rather than a
        // migration.
        context.deleteDatabase(dbName)
        val fresh = AppDatabase.getInstance(context)
        // No rows shows this is the newly created file and not the migrated one.
        assertEquals(0, fresh.paymentDao().count())
        assertEquals(indexNames(fresh), upgradedIndexes)
        assertEquals(
            listOf(
                "index_payment_records_amountMsat", "index_payment_records_createdAt",
                "index_payment_records_status", "index_payment_records_status_createdAt",
            ),
            upgradedIndexes,
        )
    }

    /**
     * `LIKE 'index_%'` leaves out SQLite's own automatic primary-key index. ORDER BY makes the
     * lists comparable, and the sequence reads the cursor until moveToNext returns false.
     */
    private fun indexNames(db: AppDatabase): List<String> =
        db.openHelper.readableDatabase
            .query("SELECT name FROM sqlite_master WHERE type = 'index' AND tbl_name = ? AND name LIKE 'index_%' ORDER BY name", arrayOf("payment_records"))
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
}
