/*
 * Implements the billing type DAO against billing_type_table with Room's runtime helpers. The
 * insert adapter and the delete statement are built once in the constructor and reused; insert
 * runs as a suspending call inside a transaction, while deleteAll and getCount block the calling
 * thread. The two LiveData queries re-run whenever Room's invalidation tracker reports a write to
 * billing_type_table, and both build entities through __entityOf, so renaming a column means
 * changing the insert SQL, the binder and __entityOf together.
 */
package com.dalteza.myreceipts.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalteza.myreceipts.db.entity.BillingTypeListEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BillingTypeListDao_Impl implements BillingTypeListDao {
  private final RoomDatabase __db;

  // Reused for every insert; its SQL and bind order define how entity fields map to columns.
  private final EntityInsertionAdapter<BillingTypeListEntity> __insertionAdapterOfBillingTypeListEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public BillingTypeListDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBillingTypeListEntity = new EntityInsertionAdapter<BillingTypeListEntity>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE turns a row that breaks a primary-key or unique constraint into a silent
        // no-op, so inserting an existing row keeps the stored one instead of updating it.
        return "INSERT OR IGNORE INTO `billing_type_table` (`id`,`effectiveDate`,`billdefaultFlag`,`effeStatus`,`billDesc`,`billerCode`,`billshort`,`categoryType`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BillingTypeListEntity value) {
        // Indexes 1 to 8 follow the column list in the INSERT; each nullable field binds NULL
        // explicitly because bindString and bindLong cannot take a null.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getEffectiveDate() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEffectiveDate());
        }
        if (value.getBilldefaultFlag() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBilldefaultFlag());
        }
        if (value.getEffeStatus() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEffeStatus());
        }
        if (value.getBillDesc() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBillDesc());
        }
        if (value.getBillerCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBillerCode());
        }
        if (value.getBillshort() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getBillshort());
        }
        if (value.getCategoryType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCategoryType());
        }
      }
    };
    // Compiled once and lent out through acquire and release, so repeated deletes share one
    // statement.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM billing_type_table";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final BillingTypeListEntity billingTypeListEntity, final Continuation<? super Unit> continuation) {
    // The true flag runs the callable on Room's transaction dispatcher and suspends the caller
    // until it finishes.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfBillingTypeListEntity.insert(billingTypeListEntity);
          // Marked successful only after the insert returns; if it throws, endTransaction rolls
          // the insert back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public void deleteAll() {
    // Throws if this thread holds a suspending transaction, where starting a blocking one could
    // deadlock.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // Runs even when the delete fails, closing the transaction and returning the shared
      // statement for the next call.
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<BillingTypeListEntity>> getBillingTypeList() {
    final String _sql = "SELECT * from billing_type_table";
    // Released in the callable's finalize rather than after each run, because every invalidation
    // re-queries with this same statement.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means the read runs without a transaction; the table name tells the tracker which
    // writes trigger a re-query.
    return __db.getInvalidationTracker().createLiveData(new String[]{"billing_type_table"}, false, new Callable<List<BillingTypeListEntity>>() {
      @Override
      public List<BillingTypeListEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Sized from the row count; an empty table yields an empty list, never null.
          final List<BillingTypeListEntity> _result = new ArrayList<BillingTypeListEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(__entityOf(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<BillingTypeListEntity> getBillingTypeByID(final String billerCode) {
    final String _sql = "SELECT * FROM billing_type_table WHERE billerCode = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null code binds NULL, and since billerCode = NULL is never true in SQL, such a query
    // always yields null.
    if (billerCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, billerCode);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"billing_type_table"}, false, new Callable<BillingTypeListEntity>() {
      @Override
      public BillingTypeListEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final BillingTypeListEntity _result;
          // Only the first matching row is used if several share a biller code; with no match the
          // LiveData value is null.
          if(_cursor.moveToFirst()) {
            _result = __entityOf(_cursor);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public int getCount() {
    final String _sql = "SELECT COUNT(*) FROM billing_type_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) returns one row even for an empty table, so this normally reads its 0 and the
      // fallback covers only a missing row.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released right away, unlike the LiveData queries, since this statement serves a single
      // call.
      _statement.release();
    }
  }

  // Reads the cursor's current row.
  private BillingTypeListEntity __entityOf(Cursor _cursor) {
    // Column indexes are looked up by name for every row, and a missing column throws instead of
    // reading the wrong field.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfEffectiveDate = CursorUtil.getColumnIndexOrThrow(_cursor, "effectiveDate");
    final int _cursorIndexOfBilldefaultFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "billdefaultFlag");
    final int _cursorIndexOfEffeStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "effeStatus");
    final int _cursorIndexOfBillDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "billDesc");
    final int _cursorIndexOfBillerCode = CursorUtil.getColumnIndexOrThrow(_cursor, "billerCode");
    final int _cursorIndexOfBillshort = CursorUtil.getColumnIndexOrThrow(_cursor, "billshort");
    final int _cursorIndexOfCategoryType = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryType");
    final Integer _tmpId;
    // id is read as an int into an Integer so a NULL column stays null instead of becoming 0.
    if (_cursor.isNull(_cursorIndexOfId)) {
      _tmpId = null;
    } else {
      _tmpId = _cursor.getInt(_cursorIndexOfId);
    }
    return new BillingTypeListEntity(_tmpId,
        _cursor.isNull(_cursorIndexOfEffectiveDate) ? null : _cursor.getString(_cursorIndexOfEffectiveDate),
        _cursor.isNull(_cursorIndexOfBilldefaultFlag) ? null : _cursor.getString(_cursorIndexOfBilldefaultFlag),
        _cursor.isNull(_cursorIndexOfEffeStatus) ? null : _cursor.getString(_cursorIndexOfEffeStatus),
        _cursor.isNull(_cursorIndexOfBillDesc) ? null : _cursor.getString(_cursorIndexOfBillDesc),
        _cursor.isNull(_cursorIndexOfBillerCode) ? null : _cursor.getString(_cursorIndexOfBillerCode),
        _cursor.isNull(_cursorIndexOfBillshort) ? null : _cursor.getString(_cursorIndexOfBillshort),
        _cursor.isNull(_cursorIndexOfCategoryType) ? null : _cursor.getString(_cursorIndexOfCategoryType));
  }
}
