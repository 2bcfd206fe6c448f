/*
 * Implements the drop-down list DAO against dropdownlist_table the same way the billing type DAO
 * works: a reusable insert adapter and delete statement built in the constructor, a suspending
 * insert inside a transaction, blocking deleteAll and getCount, and LiveData queries re-run on
 * every write to the table. The one extra mapping is isTopItem, a Boolean stored as an integer, so
 * the binder and __entityOf must agree on that encoding.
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

import com.dalteza.myreceipts.db.entity.DropDownListEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DropDownListDao_Impl implements DropDownListDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DropDownListEntity> __insertionAdapterOfDropDownListEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public DropDownListDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDropDownListEntity = new EntityInsertionAdapter<DropDownListEntity>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a row that violates a primary-key or unique constraint, so an existing
        // entry is kept, not overwritten.
        return "INSERT OR IGNORE INTO `dropdownlist_table` (`id`,`itemKey`,`itemValue`,`itemCategory`,`isTopItem`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DropDownListEntity value) {
        // Positions 1 to 5 follow the INSERT column list; nulls go through bindNull because
        // bindString and bindLong cannot take a null.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getItemKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getItemKey());
        }
        if (value.getItemValue() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getItemValue());
        }
        if (value.getItemCategory() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getItemCategory());
        }
        // Three states map to three values: true to 1, false to 0, null to NULL.
        final Integer _tmp = value.isTopItem() == null ? null : (value.isTopItem() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM dropdownlist_table";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final DropDownListEntity dropDownListEntity, final Continuation<? super Unit> continuation) {
    // The true flag runs the insert on Room's transaction dispatcher and suspends the caller until
    // it completes.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfDropDownListEntity.insert(dropDownListEntity);
          // Skipped if the insert throws, so endTransaction then rolls back.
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
    // Throws if this thread holds a suspending transaction, where a blocking one could deadlock.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // Runs on failure too, so the transaction is closed and the shared statement returned.
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<DropDownListEntity>> getDropDownList() {
    final String _sql = "SELECT * from dropdownlist_table";
    // Kept for the life of the LiveData and released in finalize, since each invalidation re-runs
    // it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Re-queries whenever a write touches dropdownlist_table; false means no transaction around
    // the read.
    return __db.getInvalidationTracker().createLiveData(new String[]{"dropdownlist_table"}, false, new Callable<List<DropDownListEntity>>() {
      @Override
      public List<DropDownListEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // An empty table gives an empty list rather than null.
          final List<DropDownListEntity> _result = new ArrayList<DropDownListEntity>(_cursor.getCount());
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
  public int getCount() {
    final String _sql = "SELECT COUNT(*) FROM dropdownlist_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Blocks this read from running inside a suspending transaction on the same thread.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) returns one row even for an empty table, so this normally reads its 0.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<DropDownListEntity> getDropdownByID(final String itemKey) {
    final String _sql = "SELECT * FROM dropdownlist_table WHERE itemKey = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key binds NULL, which equals nothing in SQL, so the value is then always null.
    if (itemKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, itemKey);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"dropdownlist_table"}, false, new Callable<DropDownListEntity>() {
      @Override
      public DropDownListEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final DropDownListEntity _result;
          // Only the first row is used if keys repeat; no match gives a null value.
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

  // Reads the cursor's current row; isTopItem is stored as 0 or 1.
  private DropDownListEntity __entityOf(Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfItemKey = CursorUtil.getColumnIndexOrThrow(_cursor, "itemKey");
    final int _cursorIndexOfItemValue = CursorUtil.getColumnIndexOrThrow(_cursor, "itemValue");
    final int _cursorIndexOfItemCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "itemCategory");
    final int _cursorIndexOfIsTopItem = CursorUtil.getColumnIndexOrThrow(_cursor, "isTopItem");
    // id is read as a long into a Long, keeping NULL as null rather than 0.
    final Long _tmpId;
    if (_cursor.isNull(_cursorIndexOfId)) {
      _tmpId = null;
    } else {
      _tmpId = _cursor.getLong(_cursorIndexOfId);
    }
    final Boolean _tmpIsTopItem;
    if (_cursor.isNull(_cursorIndexOfIsTopItem)) {
      _tmpIsTopItem = null;
    } else {
      // Any nonzero value reads back as true, so 1 gives true and 0 gives false.
      _tmpIsTopItem = _cursor.getInt(_cursorIndexOfIsTopItem) != 0;
    }
    return new DropDownListEntity(_tmpId,
        _cursor.isNull(_cursorIndexOfItemKey) ? null : _cursor.getString(_cursorIndexOfItemKey),
        _cursor.isNull(_cursorIndexOfItemValue) ? null : _cursor.getString(_cursorIndexOfItemValue),
        _cursor.isNull(_cursorIndexOfItemCategory) ? null : _cursor.getString(_cursorIndexOfItemCategory),
        _tmpIsTopItem);
  }
}
