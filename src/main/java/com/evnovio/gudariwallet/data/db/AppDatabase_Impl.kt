package com.evnovio.gudariwallet.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION",
    "REMOVAL"])
public class AppDatabase_Impl : AppDatabase() {
  private val _paymentDao: Lazy<PaymentDao> = lazy {
    PaymentDao_Impl(this as RoomDatabase)
  }

  private val _lnurlCacheDao: Lazy<LnurlCacheDao> = lazy {
    LnurlCacheDao_Impl(this as RoomDatabase)
  }

  private val _nodeAliasCacheDao: Lazy<NodeAliasCacheDao> = lazy {
    NodeAliasCacheDao_Impl(this as RoomDatabase)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(6,
        "db7a9540e8cec640575168e3852e5c10", "9e942efb25abd737527bb9fae463b6ca") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("""
            CREATE TABLE IF NOT EXISTS `payment_records` (`checkingId` TEXT NOT NULL, `paymentHash` TEXT NOT NULL, `amountMsat` INTEGER NOT NULL, `feeMsat` INTEGER NOT NULL, `memo` TEXT, `time` TEXT NOT NULL, `createdAt` INTEGER, `status` TEXT NOT NULL, `bolt11` TEXT, `pending` INTEGER NOT NULL, `preimage` TEXT, `extra` TEXT, `savedAt` INTEGER NOT NULL, `pubkey` TEXT, `alias` TEXT, PRIMARY KEY(`checkingId`))
        """.trimIndent())
        connection.execSQL("""
            CREATE INDEX IF NOT EXISTS `index_payment_records_status` ON `payment_records` (`status`)
        """.trimIndent())
        connection.execSQL("""
            CREATE INDEX IF NOT EXISTS `index_payment_records_createdAt` ON `payment_records` (`createdAt`)
        """.trimIndent())
        connection.execSQL("""
            CREATE INDEX IF NOT EXISTS `index_payment_records_amountMsat` ON `payment_records` (`amountMsat`)
        """.trimIndent())
        connection.execSQL("""
            CREATE INDEX IF NOT EXISTS `index_payment_records_status_createdAt` ON `payment_records` (`status`, `createdAt`)
        """.trimIndent())
        connection.execSQL("""
            CREATE TABLE IF NOT EXISTS `lnurl_cache` (`key` TEXT NOT NULL, `responseJson` TEXT NOT NULL, `savedAt` INTEGER NOT NULL, PRIMARY KEY(`key`))
        """.trimIndent())
        connection.execSQL("""
            CREATE TABLE IF NOT EXISTS `node_alias_cache` (`pubkey` TEXT NOT NULL, `alias` TEXT NOT NULL, `savedAt` INTEGER NOT NULL, PRIMARY KEY(`pubkey`))
        """.trimIndent())
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'db7a9540e8cec640575168e3852e5c10')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `payment_records`")
        connection.execSQL("DROP TABLE IF EXISTS `lnurl_cache`")
        connection.execSQL("DROP TABLE IF EXISTS `node_alias_cache`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsPaymentRecords: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsPaymentRecords.put("checkingId", TableInfo.Column("checkingId", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentRecords.put("paymentHash", TableInfo.Column("paymentHash", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentRecords.put("amountMsat", TableInfo.Column("amountMsat", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentRecords.put("feeMsat", TableInfo.Column("feeMsat", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentRecords.put("memo", TableInfo.Column("memo", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentRecords.put("time", TableInfo.Column("time", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentRecords.put("createdAt", TableInfo.Column("createdAt", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentRecords.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentRecords.put("bolt11", TableInfo.Column("bolt11", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentRecords.put("pending", TableInfo.Column("pending", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentRecords.put("preimage", TableInfo.Column("preimage", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentRecords.put("extra", TableInfo.Column("extra", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentRecords.put("savedAt", TableInfo.Column("savedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentRecords.put("pubkey", TableInfo.Column("pubkey", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentRecords.put("alias", TableInfo.Column("alias", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPaymentRecords: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPaymentRecords: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesPaymentRecords.add(TableInfo.Index("index_payment_records_status", false,
            listOf("status"), listOf("ASC")))
        _indicesPaymentRecords.add(TableInfo.Index("index_payment_records_createdAt", false,
            listOf("createdAt"), listOf("ASC")))
        _indicesPaymentRecords.add(TableInfo.Index("index_payment_records_amountMsat", false,
            listOf("amountMsat"), listOf("ASC")))
        _indicesPaymentRecords.add(TableInfo.Index("index_payment_records_status_createdAt", false,
            listOf("status", "createdAt"), listOf("ASC", "ASC")))
        val _infoPaymentRecords: TableInfo = TableInfo("payment_records", _columnsPaymentRecords,
            _foreignKeysPaymentRecords, _indicesPaymentRecords)
        val _existingPaymentRecords: TableInfo = read(connection, "payment_records")
        if (!_infoPaymentRecords.equals(_existingPaymentRecords)) {
          return RoomOpenDelegate.ValidationResult(false,
              "payment_records(com.evnovio.gudariwallet.data.db.PaymentRecordEntity).\n Expected:\n" +
              _infoPaymentRecords + "\n Found:\n" + _existingPaymentRecords)
        }
        val _columnsLnurlCache: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsLnurlCache.put("key", TableInfo.Column("key", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLnurlCache.put("responseJson", TableInfo.Column("responseJson", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLnurlCache.put("savedAt", TableInfo.Column("savedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLnurlCache: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLnurlCache: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoLnurlCache: TableInfo = TableInfo("lnurl_cache", _columnsLnurlCache,
            _foreignKeysLnurlCache, _indicesLnurlCache)
        val _existingLnurlCache: TableInfo = read(connection, "lnurl_cache")
        if (!_infoLnurlCache.equals(_existingLnurlCache)) {
          return RoomOpenDelegate.ValidationResult(false,
              "lnurl_cache(com.evnovio.gudariwallet.data.db.LnurlCacheEntity).\n Expected:\n" +
              _infoLnurlCache + "\n Found:\n" + _existingLnurlCache)
        }
        val _columnsNodeAliasCache: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsNodeAliasCache.put("pubkey", TableInfo.Column("pubkey", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNodeAliasCache.put("alias", TableInfo.Column("alias", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNodeAliasCache.put("savedAt", TableInfo.Column("savedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysNodeAliasCache: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesNodeAliasCache: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoNodeAliasCache: TableInfo = TableInfo("node_alias_cache",
            _columnsNodeAliasCache, _foreignKeysNodeAliasCache, _indicesNodeAliasCache)
        val _existingNodeAliasCache: TableInfo = read(connection, "node_alias_cache")
        if (!_infoNodeAliasCache.equals(_existingNodeAliasCache)) {
          return RoomOpenDelegate.ValidationResult(false,
              "node_alias_cache(com.evnovio.gudariwallet.data.db.NodeAliasCacheEntity).\n Expected:\n" +
              _infoNodeAliasCache + "\n Found:\n" + _existingNodeAliasCache)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "payment_records",
        "lnurl_cache", "node_alias_cache")
  }

  public override fun clearAllTables() {
    super.performClear(false, "payment_records", "lnurl_cache", "node_alias_cache")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(PaymentDao::class, PaymentDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LnurlCacheDao::class, LnurlCacheDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(NodeAliasCacheDao::class, NodeAliasCacheDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun paymentDao(): PaymentDao = _paymentDao.value

  public override fun lnurlCacheDao(): LnurlCacheDao = _lnurlCacheDao.value

  public override fun nodeAliasCacheDao(): NodeAliasCacheDao = _nodeAliasCacheDao.value
}
