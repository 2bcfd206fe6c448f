/*
 * Stores and reads the user row of user_table through Room. Insert suspends and runs in its own
 * transaction, and deleteAll empties the table through one shared statement. Both lookups block
 * and go through readUser, which builds the entity from the first matching row. The currency
 * column passes through CurrencyListConverter, with fromList on writing and toList on reading.
 */
package com.dalteza.myreceipts.db.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalteza.myreceipts.db.converter.CurrencyListConverter;
import com.dalteza.myreceipts.db.entity.UserDetailsEntity;

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDetailsDao_Impl implements UserDetailsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UserDetailsEntity> __insertionAdapterOfUserDetailsEntity;

  // One converter instance serves both the insert binding and readUser, so the column is written
  // and read by the same object.
  private final CurrencyListConverter __currencyListConverter = new CurrencyListConverter();

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public UserDetailsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserDetailsEntity = new EntityInsertionAdapter<UserDetailsEntity>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 becomes NULL, so SQLite assigns the next one.
        return "INSERT OR IGNORE INTO `user_table` (`id`,`EMPLID`,`firstName`,`lastName`,`email`,`corporateCard`,`currecncy`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserDetailsEntity value) {
        // Any nonzero id is stored as given. Under OR IGNORE, a row that breaks a constraint, such
        // as a repeated key, is dropped without error.
        stmt.bindLong(1, value.getId());
        if (value.getEMPLID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEMPLID());
        }
        if (value.getFirstName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLastName());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEmail());
        }
        if (value.getCorporateCard() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCorporateCard());
        }
        // The list becomes one text value through the converter, and a null result from it is
        // stored as NULL.
        final String _tmp = __currencyListConverter.fromList(value.getCurrecncy());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM user_table";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final UserDetailsEntity userDetailsEntity, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfUserDetailsEntity.insert(userDetailsEntity);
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
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released after it ends, even
    // when the delete throws.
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
  public UserDetailsEntity getUserDetails() {
    final String _sql = "SELECT * from user_table";
    // There is no WHERE clause, so when the table holds several rows only the first the cursor
    // returns is read. An empty table gives null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return readUser(_statement);
  }

  @Override
  public UserDetailsEntity getUserByID(final String empID) {
    final String _sql = "SELECT * FROM user_table WHERE EMPLID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null empID binds NULL. Since = NULL matches no row in SQL, the call then returns null.
    if (empID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, empID);
    }
    return readUser(_statement);
  }

  // Runs the query and reads its first row; null when no row matches.
  private UserDetailsEntity readUser(final RoomSQLiteQuery _statement) {
    // Room checks that the caller is not inside a suspending transaction before this blocking
    // read.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up before moving to a row, so a missing column throws even when the
      // result is empty.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEMPLID = CursorUtil.getColumnIndexOrThrow(_cursor, "EMPLID");
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfCorporateCard = CursorUtil.getColumnIndexOrThrow(_cursor, "corporateCard");
      final int _cursorIndexOfCurrecncy = CursorUtil.getColumnIndexOrThrow(_cursor, "currecncy");
      final UserDetailsEntity _result;
      if(_cursor.moveToFirst()) {
        final String _tmp = _cursor.isNull(_cursorIndexOfCurrecncy) ? null : _cursor.getString(_cursorIndexOfCurrecncy);
        // id is read as an int, and the currency text, possibly null, is handed to toList.
        _result = new UserDetailsEntity(_cursor.getInt(_cursorIndexOfId),
            _cursor.isNull(_cursorIndexOfEMPLID) ? null : _cursor.getString(_cursorIndexOfEMPLID),
            _cursor.isNull(_cursorIndexOfFirstName) ? null : _cursor.getString(_cursorIndexOfFirstName),
            _cursor.isNull(_cursorIndexOfLastName) ? null : _cursor.getString(_cursorIndexOfLastName),
            _cursor.isNull(_cursorIndexOfEmail) ? null : _cursor.getString(_cursorIndexOfEmail),
            _cursor.isNull(_cursorIndexOfCorporateCard) ? null : _cursor.getString(_cursorIndexOfCorporateCard),
            __currencyListConverter.toList(_tmp));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The query is used once, so it goes back to Room right after the cursor closes.
      _statement.release();
    }
  }
}
