package com.evnovio.gudariwallet.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION",
    "REMOVAL"])
public class LnurlCacheDao_Impl(
  __db: RoomDatabase,
) : LnurlCacheDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfLnurlCacheEntity: EntityInsertAdapter<LnurlCacheEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfLnurlCacheEntity = object : EntityInsertAdapter<LnurlCacheEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `lnurl_cache` (`key`,`responseJson`,`savedAt`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, `entity`: LnurlCacheEntity) {
        statement.bindText(1, entity.key)
        statement.bindText(2, entity.responseJson)
        statement.bindLong(3, entity.savedAt)
      }
    }
  }

  public override suspend fun insert(entry: LnurlCacheEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfLnurlCacheEntity.insert(_connection, entry)
  }

  public override suspend fun getByKey(key: String): LnurlCacheEntity? {
    val _sql: String = "SELECT * FROM lnurl_cache WHERE `key` = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, key)
        val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
        val _columnIndexOfResponseJson: Int = getColumnIndexOrThrow(_stmt, "responseJson")
        val _columnIndexOfSavedAt: Int = getColumnIndexOrThrow(_stmt, "savedAt")
        val _result: LnurlCacheEntity?
        if (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfKey)
          val _tmpResponseJson: String
          _tmpResponseJson = _stmt.getText(_columnIndexOfResponseJson)
          val _tmpSavedAt: Long
          _tmpSavedAt = _stmt.getLong(_columnIndexOfSavedAt)
          _result = LnurlCacheEntity(_tmpKey,_tmpResponseJson,_tmpSavedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteByKey(key: String) {
    val _sql: String = "DELETE FROM lnurl_cache WHERE `key` = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, key)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM lnurl_cache"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
