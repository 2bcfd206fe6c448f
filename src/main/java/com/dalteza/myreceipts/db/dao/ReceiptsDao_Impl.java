/*
 * Stores and reads rows of receipts_table through Room. The constructor prepares one statement
 * object for each kind of write: insert, delete by id, update by id and delete-all. Insert and
 * update both bind through __bindReceipt, so their columns line up the same way. Every write runs
 * in a transaction that commits only once setTransactionSuccessful is reached, so an exception
 * rolls it back. The two reads return LiveData that rerun their query whenever receipts_table
 * changes, and each row is turned into an entity by __entityOf.
 */
package com.dalteza.myreceipts.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalteza.myreceipts.db.entity.ReceiptEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ReceiptsDao_Impl implements ReceiptsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ReceiptEntity> __insertionAdapterOfReceiptEntity;

  private final EntityDeletionOrUpdateAdapter<ReceiptEntity> __deletionAdapterOfReceiptEntity;

  private final EntityDeletionOrUpdateAdapter<ReceiptEntity> __updateAdapterOfReceiptEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ReceiptsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReceiptEntity = new EntityInsertionAdapter<ReceiptEntity>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE drops a row that breaks a table constraint without an error, and the stored
        // row stays as it was. The id is bound as given, so the caller chooses it.
        return "INSERT OR IGNORE INTO `receipts_table` (`id`,`date`,`paymentType`,`amount`,`currency`,`expenseType`,`billingType`,`expenseDescription`,`nonPerfMerchant`,`merchant`,`isSelected`,`images`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReceiptEntity value) {
        __bindReceipt(stmt, value);
      }
    };
    this.__deletionAdapterOfReceiptEntity = new EntityDeletionOrUpdateAdapter<ReceiptEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `receipts_table` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReceiptEntity value) {
        // Only the id is bound, so the other fields of the passed entity play no part in which row
        // is deleted.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfReceiptEntity = new EntityDeletionOrUpdateAdapter<ReceiptEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure throw, which rolls back the transaction opened in
        // updateReceipt.
        return "UPDATE OR ABORT `receipts_table` SET `id` = ?,`date` = ?,`paymentType` = ?,`amount` = ?,`currency` = ?,`expenseType` = ?,`billingType` = ?,`expenseDescription` = ?,`nonPerfMerchant` = ?,`merchant` = ?,`isSelected` = ?,`images` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReceiptEntity value) {
        __bindReceipt(stmt, value);
        // Parameter 13 is the WHERE id, and the first twelve come from __bindReceipt. The matching
        // row keeps its id and has every other column overwritten, nulls included. An id that
        // matches no row changes nothing.
        stmt.bindLong(13, value.getId());
      }
    };
    // This is one reusable DELETE with no WHERE clause, so it empties the whole table. deleteAll
    // acquires it and releases it around each use.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM receipts_table";
        return _query;
      }
    };
  }

  // Binds the twelve columns in table order; isSelected is stored as 0 or 1.
  private static void __bindReceipt(SupportSQLiteStatement stmt, ReceiptEntity value) {
    stmt.bindLong(1, value.getId());
    if (value.getDate() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getDate());
    }
    if (value.getPaymentType() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getPaymentType());
    }
    if (value.getAmount() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getAmount());
    }
    if (value.getCurrency() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getCurrency());
    }
    if (value.getExpenseType() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.getExpenseType());
    }
    if (value.getBillingType() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.getBillingType());
    }
    if (value.getExpenseDescription() == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, value.getExpenseDescription());
    }
    if (value.getNonPerfMerchant() == null) {
      stmt.bindNull(9);
    } else {
      stmt.bindString(9, value.getNonPerfMerchant());
    }
    if (value.getMerchant() == null) {
      stmt.bindNull(10);
    } else {
      stmt.bindString(10, value.getMerchant());
    }
    // A null isSelected is stored as NULL rather than as 0, and __entityOf reads it back as null.
    final Integer _tmp = value.isSelected() == null ? null : (value.isSelected() ? 1 : 0);
    if (_tmp == null) {
      stmt.bindNull(11);
    } else {
      stmt.bindLong(11, _tmp);
    }
    if (value.getImages() == null) {
      stmt.bindNull(12);
    } else {
      stmt.bindString(12, value.getImages());
    }
  }

  @Override
  public Object insert(final ReceiptEntity receiptEntity, final Continuation<? super Unit> continuation) {
    // The true flag runs the callable in a transaction context through Room's coroutine support,
    // and the suspend call resumes through the continuation once the callable returns.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The insert gets its own transaction, so a throw inside insert reaches endTransaction
        // with nothing committed.
        __db.beginTransaction();
        try {
          __insertionAdapterOfReceiptEntity.insert(receiptEntity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public void deleteReceipt(final ReceiptEntity merchantDetailsModel) {
    // Room checks that the caller is not inside a suspending transaction before this blocking
    // write runs.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle deletes the row whose id matches, and an id with no row is not an error.
      __deletionAdapterOfReceiptEntity.handle(merchantDetailsModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateReceipt(final ReceiptEntity receiptsListModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfReceiptEntity.handle(receiptsListModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the finally after it ends,
    // so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<ReceiptEntity>> getReceiptsList() {
    final String _sql = "SELECT * from receipts_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false flag means the query is not run in a transaction. The callable runs when the
    // LiveData becomes active and again after each write to receipts_table.
    return __db.getInvalidationTracker().createLiveData(new String[]{"receipts_table"}, false, new Callable<List<ReceiptEntity>>() {
      @Override
      public List<ReceiptEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The list is sized from the row count, so an empty table gives an empty list, never
          // null.
          final List<ReceiptEntity> _result = new ArrayList<ReceiptEntity>(_cursor.getCount());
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
        // Every rerun reuses the same query, so it is released only when the callable itself is
        // collected.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<ReceiptEntity> getReceiptByID(final long id) {
    final String _sql = "SELECT * FROM receipts_table WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound once here, so every rerun of this LiveData reads the same id.
    _statement.bindLong(_argIndex, id);
    return __db.getInvalidationTracker().createLiveData(new String[]{"receipts_table"}, false, new Callable<ReceiptEntity>() {
      @Override
      public ReceiptEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final ReceiptEntity _result;
          // Only the first row is read; no match gives null, which the LiveData then holds.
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

  // Reads the cursor's current row.
  private ReceiptEntity __entityOf(Cursor _cursor) {
    // Indexes are looked up by name, so SELECT * column order does not matter. A missing column
    // throws, and the lookup is repeated for each row read.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
    final int _cursorIndexOfPaymentType = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentType");
    final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
    final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
    final int _cursorIndexOfExpenseType = CursorUtil.getColumnIndexOrThrow(_cursor, "expenseType");
    final int _cursorIndexOfBillingType = CursorUtil.getColumnIndexOrThrow(_cursor, "billingType");
    final int _cursorIndexOfExpenseDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "expenseDescription");
    final int _cursorIndexOfNonPerfMerchant = CursorUtil.getColumnIndexOrThrow(_cursor, "nonPerfMerchant");
    final int _cursorIndexOfMerchant = CursorUtil.getColumnIndexOrThrow(_cursor, "merchant");
    final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
    final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
    final Boolean _tmpIsSelected;
    if (_cursor.isNull(_cursorIndexOfIsSelected)) {
      _tmpIsSelected = null;
    } else {
      // Any nonzero value reads as true; for example, 1 gives true and 0 gives false.
      _tmpIsSelected = _cursor.getInt(_cursorIndexOfIsSelected) != 0;
    }
    // Each text column turns SQL NULL into null, while id is read as a long with no null check.
    return new ReceiptEntity(_cursor.getLong(_cursorIndexOfId),
        _cursor.isNull(_cursorIndexOfDate) ? null : _cursor.getString(_cursorIndexOfDate),
        _cursor.isNull(_cursorIndexOfPaymentType) ? null : _cursor.getString(_cursorIndexOfPaymentType),
        _cursor.isNull(_cursorIndexOfAmount) ? null : _cursor.getString(_cursorIndexOfAmount),
        _cursor.isNull(_cursorIndexOfCurrency) ? null : _cursor.getString(_cursorIndexOfCurrency),
        _cursor.isNull(_cursorIndexOfExpenseType) ? null : _cursor.getString(_cursorIndexOfExpenseType),
        _cursor.isNull(_cursorIndexOfBillingType) ? null : _cursor.getString(_cursorIndexOfBillingType),
        _cursor.isNull(_cursorIndexOfExpenseDescription) ? null : _cursor.getString(_cursorIndexOfExpenseDescription),
        _cursor.isNull(_cursorIndexOfNonPerfMerchant) ? null : _cursor.getString(_cursorIndexOfNonPerfMerchant),
        _cursor.isNull(_cursorIndexOfMerchant) ? null : _cursor.getString(_cursorIndexOfMerchant),
        _tmpIsSelected,
        _cursor.isNull(_cursorIndexOfImages) ? null : _cursor.getString(_cursorIndexOfImages));
  }
}
