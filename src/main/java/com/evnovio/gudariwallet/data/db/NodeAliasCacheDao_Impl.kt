/*
 * Implements NodeAliasCacheDao over a RoomDatabase by preparing SQL statements on a connection
 * handed out by performSuspending, whose two flags mark reads as read-only outside a transaction
 * and writes as writable inside one. Inserts go through a single adapter built in init, while
 * reads bind their arguments, find column indexes by name and map each row into a
 * NodeAliasCacheEntity. Every prepared statement is closed in a finally block, so an exception
 * while binding or stepping still releases it.
 */
package com.evnovio.gudariwallet.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.collections.emptyList
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST"])
public class NodeAliasCacheDao_Impl(
  __db: RoomDatabase,
) : NodeAliasCacheDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfNodeAliasCacheEntity: EntityInsertAdapter<NodeAliasCacheEntity>
  init {
    this.__db = __db
    // Placeholders are 1-based and follow the column list, so index 1 is pubkey, 2 is alias and 3
    // is savedAt; changing one order without the other would store values in the wrong columns.
    this.__insertAdapterOfNodeAliasCacheEntity = object : EntityInsertAdapter<NodeAliasCacheEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `node_alias_cache` (`pubkey`,`alias`,`savedAt`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: NodeAliasCacheEntity) {
        statement.bindText(1, entity.pubkey)
        statement.bindText(2, entity.alias)
        statement.bindLong(3, entity.savedAt)
      }
    }
  }

  /**
   * A row with the same pubkey is replaced instead of failing on the primary key.
   */
  public override suspend fun insert(entry: NodeAliasCacheEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfNodeAliasCacheEntity.insert(_connection, entry)
  }

  public override suspend fun getByPubkey(pubkey: String): NodeAliasCacheEntity? {
    val _sql: String = "SELECT * FROM node_alias_cache WHERE pubkey = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, pubkey)
        // Columns are found by name because SELECT * fixes no order; a missing column throws
        // rather than reading the wrong one.
        val _columnIndexOfPubkey: Int = getColumnIndexOrThrow(_stmt, "pubkey")
        val _columnIndexOfAlias: Int = getColumnIndexOrThrow(_stmt, "alias")
        val _columnIndexOfSavedAt: Int = getColumnIndexOrThrow(_stmt, "savedAt")
        val _result: NodeAliasCacheEntity?
        if (_stmt.step()) {
          val _tmpPubkey: String
          _tmpPubkey = _stmt.getText(_columnIndexOfPubkey)
          val _tmpAlias: String
          _tmpAlias = _stmt.getText(_columnIndexOfAlias)
          val _tmpSavedAt: Long
          _tmpSavedAt = _stmt.getLong(_columnIndexOfSavedAt)
          _result = NodeAliasCacheEntity(_tmpPubkey,_tmpAlias,_tmpSavedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAll(): List<NodeAliasCacheEntity> {
    val _sql: String = "SELECT * FROM node_alias_cache"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfPubkey: Int = getColumnIndexOrThrow(_stmt, "pubkey")
        val _columnIndexOfAlias: Int = getColumnIndexOrThrow(_stmt, "alias")
        val _columnIndexOfSavedAt: Int = getColumnIndexOrThrow(_stmt, "savedAt")
        val _result: MutableList<NodeAliasCacheEntity> = mutableListOf()
        // Each step moves to the next row until it returns false, so an empty table yields an
        // empty list.
        while (_stmt.step()) {
          val _item: NodeAliasCacheEntity
          val _tmpPubkey: String
          _tmpPubkey = _stmt.getText(_columnIndexOfPubkey)
          val _tmpAlias: String
          _tmpAlias = _stmt.getText(_columnIndexOfAlias)
          val _tmpSavedAt: Long
          _tmpSavedAt = _stmt.getLong(_columnIndexOfSavedAt)
          _item = NodeAliasCacheEntity(_tmpPubkey,_tmpAlias,_tmpSavedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteByPubkey(pubkey: String) {
    val _sql: String = "DELETE FROM node_alias_cache WHERE pubkey = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, pubkey)
        // One step runs the DELETE; a pubkey with no row removes nothing and raises no error.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM node_alias_cache"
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
    /**
     * The list is empty because every column maps to plain text or integer types.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
