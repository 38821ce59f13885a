/*
 * Reads and writes rows of the payment_records SQLite table through Room, turning each row into a
 * PaymentRecordEntity with fifteen columns and back. Inserts go through one insert adapter built
 * in the init block. Updates and deletes use prepared statements. Each write runs through
 * performSuspending on a write connection inside a transaction. Each read runs on a read-only
 * connection: it prepares its SQL, binds arguments by 1-based position, looks up column indexes by
 * name, steps through the rows to build entities, and closes the statement in a finally block. The
 * only shared state is the database handle and the insert adapter, both set once at construction,
 * so the methods need no particular call order.
 */
package com.evnovio.gudariwallet.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * Implements PaymentDao over a RoomDatabase supplied by the caller. Each method is a suspend
 * function that hands its SQL work to performSuspending, whose second and third arguments choose
 * read-only access and whether to wrap the work in a transaction.
 */
@Suppress("UNCHECKED_CAST", "LOCAL_VARIABLE_EXPLICIT_TYPE_ARGUMENTS")
public class PaymentDao_Impl(
  __db: RoomDatabase,
) : PaymentDao {
  /**
   * Database handle that every method passes to performSuspending; it is assigned once in init and
   * never replaced.
   */
  private val __db: RoomDatabase

  /**
   * One adapter shared by insert and insertAll, so the INSERT text and its binding logic live in
   * one place.
   */
  private val __insertAdapterOfPaymentRecordEntity: EntityInsertAdapter<PaymentRecordEntity>
  /**
   * Both fields are assigned here rather than at declaration because the constructor parameter is
   * also named __db, so this.__db is needed to tell the field from the parameter.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfPaymentRecordEntity = object : EntityInsertAdapter<PaymentRecordEntity>() {
      // INSERT OR REPLACE deletes any existing row that collides with the new one on a unique or
      // primary key and then writes the new row. Re-inserting a record with the same key therefore
      // overwrites it instead of failing. The column order here fixes the placeholder positions
      // that bind must follow.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `payment_records` (`checkingId`,`paymentHash`,`amountMsat`,`feeMsat`,`memo`,`time`,`createdAt`,`status`,`bolt11`,`pending`,`preimage`,`extra`,`savedAt`,`pubkey`,`alias`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds one entity into positions 1 to 15 in the same order as the column list above.
      // Adding, removing or reordering a column means changing both together, or values land in
      // the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: PaymentRecordEntity) {
        statement.bindText(1, entity.checkingId)
        statement.bindText(2, entity.paymentHash)
        statement.bindLong(3, entity.amountMsat)
        statement.bindLong(4, entity.feeMsat)
        // A nullable field is checked first and bound as SQL NULL when absent, because bindText
        // and bindLong take non-null values. The same pattern repeats for createdAt, bolt11,
        // preimage, extra, pubkey and alias.
        val _tmpMemo: String? = entity.memo
        if (_tmpMemo == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpMemo)
        }
        statement.bindText(6, entity.time)
        val _tmpCreatedAt: Long? = entity.createdAt
        if (_tmpCreatedAt == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpCreatedAt)
        }
        statement.bindText(8, entity.status)
        val _tmpBolt11: String? = entity.bolt11
        if (_tmpBolt11 == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpBolt11)
        }
        // SQLite has no boolean type, so pending is stored as 1 for true and 0 for false; the
        // readers below turn any nonzero value back into true.
        statement.bindLong(10, if (entity.pending) 1L else 0L)
        val _tmpPreimage: String? = entity.preimage
        if (_tmpPreimage == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpPreimage)
        }
        val _tmpExtra: String? = entity.extra
        if (_tmpExtra == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpExtra)
        }
        // savedAt is a non-null Long on the entity, so every row written through this adapter has
        // a number in this column for getLatestSavedAt to compare.
        statement.bindLong(13, entity.savedAt)
        val _tmpPubkey: String? = entity.pubkey
        if (_tmpPubkey == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpPubkey)
        }
        val _tmpAlias: String? = entity.alias
        if (_tmpAlias == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpAlias)
        }
      }
    }
  }

  /**
   * Writes every entity in the list inside one write transaction, so an exception on any row rolls
   * the transaction back and none of the list stays written. An empty list runs no inserts.
   * Duplicates within the list follow INSERT OR REPLACE, so the last one with a given key wins.
   */
  public override suspend fun insertAll(payments: List<PaymentRecordEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPaymentRecordEntity.insert(_connection, payments)
  }

  /**
   * Single-row form of insertAll, with the same replace-on-conflict rule and its own transaction.
   */
  public override suspend fun insert(payment: PaymentRecordEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPaymentRecordEntity.insert(_connection, payment)
  }

  /**
   * Returns every row, newest first by the time column, or an empty list when the table has no
   * rows.
   */
  public override suspend fun getAll(): List<PaymentRecordEntity> {
    // time is bound and read as text, so DESC compares strings character by character. That
    // matches chronological order only when all values share one fixed-width format: "09" sorts
    // below "10", but "9" sorts above "10".
    val _sql: String = "SELECT * FROM payment_records ORDER BY time DESC"
    // A single SELECT needs no transaction, so this read uses a read-only connection without one.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name once, before the loop, because SELECT * returns
        // columns in table order. getColumnIndexOrThrow throws if a column is missing, so a schema
        // mismatch surfaces here instead of as misread values.
        val _columnIndexOfCheckingId: Int = getColumnIndexOrThrow(_stmt, "checkingId")
        val _columnIndexOfPaymentHash: Int = getColumnIndexOrThrow(_stmt, "paymentHash")
        val _columnIndexOfAmountMsat: Int = getColumnIndexOrThrow(_stmt, "amountMsat")
        val _columnIndexOfFeeMsat: Int = getColumnIndexOrThrow(_stmt, "feeMsat")
        val _columnIndexOfMemo: Int = getColumnIndexOrThrow(_stmt, "memo")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfBolt11: Int = getColumnIndexOrThrow(_stmt, "bolt11")
        val _columnIndexOfPending: Int = getColumnIndexOrThrow(_stmt, "pending")
        val _columnIndexOfPreimage: Int = getColumnIndexOrThrow(_stmt, "preimage")
        val _columnIndexOfExtra: Int = getColumnIndexOrThrow(_stmt, "extra")
        val _columnIndexOfSavedAt: Int = getColumnIndexOrThrow(_stmt, "savedAt")
        val _columnIndexOfPubkey: Int = getColumnIndexOrThrow(_stmt, "pubkey")
        val _columnIndexOfAlias: Int = getColumnIndexOrThrow(_stmt, "alias")
        // A fresh list is filled row by row; an empty result set returns it empty, never null.
        val _result: MutableList<PaymentRecordEntity> = mutableListOf()
        // step advances to the next row and returns false after the last one, so the loop builds
        // one entity per row in query order.
        while (_stmt.step()) {
          val _item: PaymentRecordEntity
          val _tmpCheckingId: String
          _tmpCheckingId = _stmt.getText(_columnIndexOfCheckingId)
          val _tmpPaymentHash: String
          _tmpPaymentHash = _stmt.getText(_columnIndexOfPaymentHash)
          val _tmpAmountMsat: Long
          _tmpAmountMsat = _stmt.getLong(_columnIndexOfAmountMsat)
          val _tmpFeeMsat: Long
          _tmpFeeMsat = _stmt.getLong(_columnIndexOfFeeMsat)
          // Each nullable column is tested with isNull before reading, so a SQL NULL becomes
          // Kotlin null instead of being read through getText or getLong.
          val _tmpMemo: String?
          if (_stmt.isNull(_columnIndexOfMemo)) {
            _tmpMemo = null
          } else {
            _tmpMemo = _stmt.getText(_columnIndexOfMemo)
          }
          val _tmpTime: String
          _tmpTime = _stmt.getText(_columnIndexOfTime)
          val _tmpCreatedAt: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null
          } else {
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpBolt11: String?
          if (_stmt.isNull(_columnIndexOfBolt11)) {
            _tmpBolt11 = null
          } else {
            _tmpBolt11 = _stmt.getText(_columnIndexOfBolt11)
          }
          val _tmpPending: Boolean
          val _tmp: Int
          // Maps the stored 1 or 0 written by the insert adapter back to true or false; any
          // nonzero value reads as true.
          _tmp = _stmt.getLong(_columnIndexOfPending).toInt()
          _tmpPending = _tmp != 0
          val _tmpPreimage: String?
          if (_stmt.isNull(_columnIndexOfPreimage)) {
            _tmpPreimage = null
          } else {
            _tmpPreimage = _stmt.getText(_columnIndexOfPreimage)
          }
          val _tmpExtra: String?
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra)
          }
          val _tmpSavedAt: Long
          _tmpSavedAt = _stmt.getLong(_columnIndexOfSavedAt)
          val _tmpPubkey: String?
          if (_stmt.isNull(_columnIndexOfPubkey)) {
            _tmpPubkey = null
          } else {
            _tmpPubkey = _stmt.getText(_columnIndexOfPubkey)
          }
          val _tmpAlias: String?
          if (_stmt.isNull(_columnIndexOfAlias)) {
            _tmpAlias = null
          } else {
            _tmpAlias = _stmt.getText(_columnIndexOfAlias)
          }
          // Arguments are passed by position, so their order must match the PaymentRecordEntity
          // constructor parameters.
          _item = PaymentRecordEntity(_tmpCheckingId,_tmpPaymentHash,_tmpAmountMsat,_tmpFeeMsat,_tmpMemo,_tmpTime,_tmpCreatedAt,_tmpStatus,_tmpBolt11,_tmpPending,_tmpPreimage,_tmpExtra,_tmpSavedAt,_tmpPubkey,_tmpAlias)
          _result.add(_item)
        }
        // The list is the lambda's last expression, so performSuspending hands it back as the
        // method's result.
        _result
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or a row
        // read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns one page of rows in the same time DESC order as getAll. For example, limit 20 and
   * offset 40 skip the first 40 rows and return rows 41 to 60, or fewer or none near the end. Rows
   * that share a time value have no defined order among themselves, so they can move between pages
   * from one call to the next.
   */
  public override suspend fun getPage(limit: Int, offset: Int): List<PaymentRecordEntity> {
    val _sql: String = "SELECT * FROM payment_records ORDER BY time DESC LIMIT ? OFFSET ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The two placeholders are bound in SQL order, LIMIT first and OFFSET second; swapping
        // them would return a page of the wrong size from the wrong place.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, offset.toLong())
        val _columnIndexOfCheckingId: Int = getColumnIndexOrThrow(_stmt, "checkingId")
        val _columnIndexOfPaymentHash: Int = getColumnIndexOrThrow(_stmt, "paymentHash")
        val _columnIndexOfAmountMsat: Int = getColumnIndexOrThrow(_stmt, "amountMsat")
        val _columnIndexOfFeeMsat: Int = getColumnIndexOrThrow(_stmt, "feeMsat")
        val _columnIndexOfMemo: Int = getColumnIndexOrThrow(_stmt, "memo")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfBolt11: Int = getColumnIndexOrThrow(_stmt, "bolt11")
        val _columnIndexOfPending: Int = getColumnIndexOrThrow(_stmt, "pending")
        val _columnIndexOfPreimage: Int = getColumnIndexOrThrow(_stmt, "preimage")
        val _columnIndexOfExtra: Int = getColumnIndexOrThrow(_stmt, "extra")
        val _columnIndexOfSavedAt: Int = getColumnIndexOrThrow(_stmt, "savedAt")
        val _columnIndexOfPubkey: Int = getColumnIndexOrThrow(_stmt, "pubkey")
        val _columnIndexOfAlias: Int = getColumnIndexOrThrow(_stmt, "alias")
        val _result: MutableList<PaymentRecordEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PaymentRecordEntity
          val _tmpCheckingId: String
          _tmpCheckingId = _stmt.getText(_columnIndexOfCheckingId)
          val _tmpPaymentHash: String
          _tmpPaymentHash = _stmt.getText(_columnIndexOfPaymentHash)
          val _tmpAmountMsat: Long
          _tmpAmountMsat = _stmt.getLong(_columnIndexOfAmountMsat)
          val _tmpFeeMsat: Long
          _tmpFeeMsat = _stmt.getLong(_columnIndexOfFeeMsat)
          val _tmpMemo: String?
          if (_stmt.isNull(_columnIndexOfMemo)) {
            _tmpMemo = null
          } else {
            _tmpMemo = _stmt.getText(_columnIndexOfMemo)
          }
          val _tmpTime: String
          _tmpTime = _stmt.getText(_columnIndexOfTime)
          val _tmpCreatedAt: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null
          } else {
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpBolt11: String?
          if (_stmt.isNull(_columnIndexOfBolt11)) {
            _tmpBolt11 = null
          } else {
            _tmpBolt11 = _stmt.getText(_columnIndexOfBolt11)
          }
          val _tmpPending: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPending).toInt()
          _tmpPending = _tmp != 0
          val _tmpPreimage: String?
          if (_stmt.isNull(_columnIndexOfPreimage)) {
            _tmpPreimage = null
          } else {
            _tmpPreimage = _stmt.getText(_columnIndexOfPreimage)
          }
          val _tmpExtra: String?
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra)
          }
          val _tmpSavedAt: Long
          _tmpSavedAt = _stmt.getLong(_columnIndexOfSavedAt)
          val _tmpPubkey: String?
          if (_stmt.isNull(_columnIndexOfPubkey)) {
            _tmpPubkey = null
          } else {
            _tmpPubkey = _stmt.getText(_columnIndexOfPubkey)
          }
          val _tmpAlias: String?
          if (_stmt.isNull(_columnIndexOfAlias)) {
            _tmpAlias = null
          } else {
            _tmpAlias = _stmt.getText(_columnIndexOfAlias)
          }
          _item = PaymentRecordEntity(_tmpCheckingId,_tmpPaymentHash,_tmpAmountMsat,_tmpFeeMsat,_tmpMemo,_tmpTime,_tmpCreatedAt,_tmpStatus,_tmpBolt11,_tmpPending,_tmpPreimage,_tmpExtra,_tmpSavedAt,_tmpPubkey,_tmpAlias)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the number of rows in payment_records.
   */
  public override suspend fun count(): Int {
    val _sql: String = "SELECT COUNT(*) FROM payment_records"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) yields one row holding 0 even for an empty table, so the else branch is a
        // fallback that also gives 0.
        if (_stmt.step()) {
          val _tmp: Int
          // The count arrives as a 64-bit value and is narrowed to Int to match the return type.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the largest savedAt in the table, or null when the table has no rows.
   */
  public override suspend fun getLatestSavedAt(): Long? {
    // ORDER BY savedAt DESC with LIMIT 1 keeps only the highest value: with rows holding 100, 250
    // and 175, the result is 250.
    val _sql: String = "SELECT savedAt FROM payment_records ORDER BY savedAt DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long?
        if (_stmt.step()) {
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the row whose checkingId equals the argument exactly, or null when no row matches.
   */
  public override suspend fun getByCheckingId(checkingId: String): PaymentRecordEntity? {
    // LIMIT 1 stops after the first match, so if several rows share a checkingId only one comes
    // back, with no defined choice among them.
    val _sql: String = "SELECT * FROM payment_records WHERE checkingId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, checkingId)
        val _columnIndexOfCheckingId: Int = getColumnIndexOrThrow(_stmt, "checkingId")
        val _columnIndexOfPaymentHash: Int = getColumnIndexOrThrow(_stmt, "paymentHash")
        val _columnIndexOfAmountMsat: Int = getColumnIndexOrThrow(_stmt, "amountMsat")
        val _columnIndexOfFeeMsat: Int = getColumnIndexOrThrow(_stmt, "feeMsat")
        val _columnIndexOfMemo: Int = getColumnIndexOrThrow(_stmt, "memo")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfBolt11: Int = getColumnIndexOrThrow(_stmt, "bolt11")
        val _columnIndexOfPending: Int = getColumnIndexOrThrow(_stmt, "pending")
        val _columnIndexOfPreimage: Int = getColumnIndexOrThrow(_stmt, "preimage")
        val _columnIndexOfExtra: Int = getColumnIndexOrThrow(_stmt, "extra")
        val _columnIndexOfSavedAt: Int = getColumnIndexOrThrow(_stmt, "savedAt")
        val _columnIndexOfPubkey: Int = getColumnIndexOrThrow(_stmt, "pubkey")
        val _columnIndexOfAlias: Int = getColumnIndexOrThrow(_stmt, "alias")
        val _result: PaymentRecordEntity?
        if (_stmt.step()) {
          val _tmpCheckingId: String
          _tmpCheckingId = _stmt.getText(_columnIndexOfCheckingId)
          val _tmpPaymentHash: String
          _tmpPaymentHash = _stmt.getText(_columnIndexOfPaymentHash)
          val _tmpAmountMsat: Long
          _tmpAmountMsat = _stmt.getLong(_columnIndexOfAmountMsat)
          val _tmpFeeMsat: Long
          _tmpFeeMsat = _stmt.getLong(_columnIndexOfFeeMsat)
          val _tmpMemo: String?
          if (_stmt.isNull(_columnIndexOfMemo)) {
            _tmpMemo = null
          } else {
            _tmpMemo = _stmt.getText(_columnIndexOfMemo)
          }
          val _tmpTime: String
          _tmpTime = _stmt.getText(_columnIndexOfTime)
          val _tmpCreatedAt: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null
          } else {
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpBolt11: String?
          if (_stmt.isNull(_columnIndexOfBolt11)) {
            _tmpBolt11 = null
          } else {
            _tmpBolt11 = _stmt.getText(_columnIndexOfBolt11)
          }
          val _tmpPending: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPending).toInt()
          _tmpPending = _tmp != 0
          val _tmpPreimage: String?
          if (_stmt.isNull(_columnIndexOfPreimage)) {
            _tmpPreimage = null
          } else {
            _tmpPreimage = _stmt.getText(_columnIndexOfPreimage)
          }
          val _tmpExtra: String?
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra)
          }
          val _tmpSavedAt: Long
          _tmpSavedAt = _stmt.getLong(_columnIndexOfSavedAt)
          val _tmpPubkey: String?
          if (_stmt.isNull(_columnIndexOfPubkey)) {
            _tmpPubkey = null
          } else {
            _tmpPubkey = _stmt.getText(_columnIndexOfPubkey)
          }
          val _tmpAlias: String?
          if (_stmt.isNull(_columnIndexOfAlias)) {
            _tmpAlias = null
          } else {
            _tmpAlias = _stmt.getText(_columnIndexOfAlias)
          }
          // The row's values are assembled into one entity; this branch is skipped when the query
          // found nothing.
          _result = PaymentRecordEntity(_tmpCheckingId,_tmpPaymentHash,_tmpAmountMsat,_tmpFeeMsat,_tmpMemo,_tmpTime,_tmpCreatedAt,_tmpStatus,_tmpBolt11,_tmpPending,_tmpPreimage,_tmpExtra,_tmpSavedAt,_tmpPubkey,_tmpAlias)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Filters rows by six optional criteria combined with AND. Null turns a criterion off, so
   * passing all nulls returns the whole table. Each criterion uses the form "? IS NULL OR ...",
   * which is why every argument is bound more than once.
   */
  public override suspend fun queryAll(
    searchQuery: String?,
    statusPattern: String?,
    minAmountMsat: Long?,
    maxAmountMsat: Long?,
    minCreatedAt: Long?,
    maxCreatedAt: Long?,
  ): List<PaymentRecordEntity> {
    // There are 17 placeholders, numbered by position: the search term fills 1 to 7, the status
    // list 8 and 9, the amount bounds 10 to 13, and the createdAt bounds 14 to 17. Changing the
    // SQL text means renumbering the binds below to match.
    val _sql: String =
        "\n" +
        "        SELECT * FROM payment_records\n" +
        "        WHERE\n" +
        "            (? IS NULL OR (\n" +
        "                lower(memo)        LIKE '%' || lower(?) || '%' OR\n" +
        "                lower(paymentHash) LIKE '%' || lower(?) || '%' OR\n" +
        "                lower(bolt11)      LIKE '%' || lower(?) || '%' OR\n" +
        "                lower(preimage)    LIKE '%' || lower(?) || '%' OR\n" +
        "                lower(pubkey)      LIKE '%' || lower(?) || '%' OR\n" +
        "                lower(alias)       LIKE '%' || lower(?) || '%'\n" +
        "            ))\n" +
        "        AND (? IS NULL OR\n" +
        "                ',' || ? || ',' LIKE '%,' || lower(status) || ',%')\n" +
        "        AND (? IS NULL OR ABS(amountMsat) >= ?)\n" +
        "        AND (? IS NULL OR ABS(amountMsat) <= ?)\n" +
        "        AND (?  IS NULL OR createdAt >= ?)\n" +
        "        AND (?  IS NULL OR createdAt <= ?)\n" +
        "        ORDER BY createdAt DESC, time DESC\n" +
        "    "
    // Results are ordered by createdAt DESC, then time DESC. SQLite treats NULL as smaller than
    // any value, so rows without createdAt come after every dated row and are ordered among
    // themselves by time.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The search term is bound seven times: once for the null test and once for each searched
        // column. Matching is a substring test on lowercased text, and the LIKE wildcards % and _
        // inside the term are not escaped, so they keep their wildcard meaning. A NULL column
        // never matches, so a row whose six searched columns are all NULL is excluded whenever a
        // term is given.
        var _argIndex: Int = 1
        if (searchQuery == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, searchQuery)
        }
        _argIndex = 2
        if (searchQuery == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, searchQuery)
        }
        _argIndex = 3
        if (searchQuery == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, searchQuery)
        }
        _argIndex = 4
        if (searchQuery == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, searchQuery)
        }
        _argIndex = 5
        if (searchQuery == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, searchQuery)
        }
        _argIndex = 6
        if (searchQuery == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, searchQuery)
        }
        _argIndex = 7
        if (searchQuery == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, searchQuery)
        }
        // statusPattern is a comma-separated list that is wrapped in commas and tested against
        // ",status,", so only whole entries match. For example, pattern "a,b" becomes ",a,b,": a
        // row with status "b" matches "%,b,%", but a row with status "ab" does not, because ",ab,"
        // is absent. The row's status is lowercased; the pattern is passed as given.
        _argIndex = 8
        if (statusPattern == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, statusPattern)
        }
        _argIndex = 9
        if (statusPattern == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, statusPattern)
        }
        // Both amount bounds are inclusive and compare against ABS(amountMsat), so the sign is
        // ignored. With min 1000 and max 5000, rows holding 3000 or -3000 both pass, while -6000
        // fails the upper bound.
        _argIndex = 10
        if (minAmountMsat == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, minAmountMsat)
        }
        _argIndex = 11
        if (minAmountMsat == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, minAmountMsat)
        }
        _argIndex = 12
        if (maxAmountMsat == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, maxAmountMsat)
        }
        _argIndex = 13
        if (maxAmountMsat == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, maxAmountMsat)
        }
        // Both createdAt bounds are inclusive. A row whose createdAt is NULL compares as unknown
        // and is dropped whenever either bound is set.
        _argIndex = 14
        if (minCreatedAt == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, minCreatedAt)
        }
        _argIndex = 15
        if (minCreatedAt == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, minCreatedAt)
        }
        _argIndex = 16
        if (maxCreatedAt == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, maxCreatedAt)
        }
        _argIndex = 17
        if (maxCreatedAt == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, maxCreatedAt)
        }
        val _columnIndexOfCheckingId: Int = getColumnIndexOrThrow(_stmt, "checkingId")
        val _columnIndexOfPaymentHash: Int = getColumnIndexOrThrow(_stmt, "paymentHash")
        val _columnIndexOfAmountMsat: Int = getColumnIndexOrThrow(_stmt, "amountMsat")
        val _columnIndexOfFeeMsat: Int = getColumnIndexOrThrow(_stmt, "feeMsat")
        val _columnIndexOfMemo: Int = getColumnIndexOrThrow(_stmt, "memo")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfBolt11: Int = getColumnIndexOrThrow(_stmt, "bolt11")
        val _columnIndexOfPending: Int = getColumnIndexOrThrow(_stmt, "pending")
        val _columnIndexOfPreimage: Int = getColumnIndexOrThrow(_stmt, "preimage")
        val _columnIndexOfExtra: Int = getColumnIndexOrThrow(_stmt, "extra")
        val _columnIndexOfSavedAt: Int = getColumnIndexOrThrow(_stmt, "savedAt")
        val _columnIndexOfPubkey: Int = getColumnIndexOrThrow(_stmt, "pubkey")
        val _columnIndexOfAlias: Int = getColumnIndexOrThrow(_stmt, "alias")
        val _result: MutableList<PaymentRecordEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PaymentRecordEntity
          val _tmpCheckingId: String
          _tmpCheckingId = _stmt.getText(_columnIndexOfCheckingId)
          val _tmpPaymentHash: String
          _tmpPaymentHash = _stmt.getText(_columnIndexOfPaymentHash)
          val _tmpAmountMsat: Long
          _tmpAmountMsat = _stmt.getLong(_columnIndexOfAmountMsat)
          val _tmpFeeMsat: Long
          _tmpFeeMsat = _stmt.getLong(_columnIndexOfFeeMsat)
          val _tmpMemo: String?
          if (_stmt.isNull(_columnIndexOfMemo)) {
            _tmpMemo = null
          } else {
            _tmpMemo = _stmt.getText(_columnIndexOfMemo)
          }
          val _tmpTime: String
          _tmpTime = _stmt.getText(_columnIndexOfTime)
          val _tmpCreatedAt: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null
          } else {
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpBolt11: String?
          if (_stmt.isNull(_columnIndexOfBolt11)) {
            _tmpBolt11 = null
          } else {
            _tmpBolt11 = _stmt.getText(_columnIndexOfBolt11)
          }
          val _tmpPending: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPending).toInt()
          _tmpPending = _tmp != 0
          val _tmpPreimage: String?
          if (_stmt.isNull(_columnIndexOfPreimage)) {
            _tmpPreimage = null
          } else {
            _tmpPreimage = _stmt.getText(_columnIndexOfPreimage)
          }
          val _tmpExtra: String?
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra)
          }
          val _tmpSavedAt: Long
          _tmpSavedAt = _stmt.getLong(_columnIndexOfSavedAt)
          val _tmpPubkey: String?
          if (_stmt.isNull(_columnIndexOfPubkey)) {
            _tmpPubkey = null
          } else {
            _tmpPubkey = _stmt.getText(_columnIndexOfPubkey)
          }
          val _tmpAlias: String?
          if (_stmt.isNull(_columnIndexOfAlias)) {
            _tmpAlias = null
          } else {
            _tmpAlias = _stmt.getText(_columnIndexOfAlias)
          }
          _item = PaymentRecordEntity(_tmpCheckingId,_tmpPaymentHash,_tmpAmountMsat,_tmpFeeMsat,_tmpMemo,_tmpTime,_tmpCreatedAt,_tmpStatus,_tmpBolt11,_tmpPending,_tmpPreimage,_tmpExtra,_tmpSavedAt,_tmpPubkey,_tmpAlias)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row with one statement inside a write transaction; running it on an empty table
   * is not an error.
   */
  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM payment_records"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // A single step executes the DELETE; it produces no result rows to read.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Sets pubkey and alias on every row whose paymentHash equals the argument, and passing null
   * clears that column to NULL. If no row matches, nothing changes and no error is raised; if
   * several rows share the hash, all of them are updated.
   */
  public override suspend fun updatePubkeyAlias(
    paymentHash: String,
    pubkey: String?,
    alias: String?,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE payment_records SET pubkey = ?, alias = ? WHERE paymentHash = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      if (pubkey == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, pubkey)
      }
      _argIndex = 2
      if (alias == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, alias)
      }
      // The WHERE placeholder comes last in the SQL, so paymentHash is bound at position 3, after
      // the two SET values.
      _argIndex = 3
      _stmt.bindText(_argIndex, paymentHash)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns no converter classes: every column here is bound and read directly as text or a 64-bit
   * integer, so none are needed.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
