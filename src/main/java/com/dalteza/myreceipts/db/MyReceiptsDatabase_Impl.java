package com.dalteza.myreceipts.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.dalteza.myreceipts.db.dao.BillingTypeListDao;
import com.dalteza.myreceipts.db.dao.BillingTypeListDao_Impl;
import com.dalteza.myreceipts.db.dao.DropDownListDao;
import com.dalteza.myreceipts.db.dao.DropDownListDao_Impl;
import com.dalteza.myreceipts.db.dao.ReceiptsDao;
import com.dalteza.myreceipts.db.dao.ReceiptsDao_Impl;
import com.dalteza.myreceipts.db.dao.UserDetailsDao;
import com.dalteza.myreceipts.db.dao.UserDetailsDao_Impl;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Room's concrete database: clears all tables and hands out one lazily built instance of each DAO.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MyReceiptsDatabase_Impl extends MyReceiptsDatabase {
  // Volatile so a thread skipping the lock in an accessor sees a fully built DAO, not a
  // half-initialised one.
  public volatile UserDetailsDao _userDetailsDao;

  public volatile BillingTypeListDao _billingTypeListDao;

  public volatile DropDownListDao _dropDownListDao;

  public volatile ReceiptsDao _receiptsDao;

  // Accessors used by the open helper delegate in MyReceiptsDatabase_Impl$1
  public static SupportSQLiteDatabase setDatabase(MyReceiptsDatabase_Impl impl, SupportSQLiteDatabase database) {
    impl.mDatabase = database;
    return database;
  }

  public static List getCallbacks(MyReceiptsDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  // Returns the same list as getCallbacks; it may be null, so callers check before iterating.
  public static List callbacksOf(MyReceiptsDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static void initInvalidationTracker(MyReceiptsDatabase_Impl impl, SupportSQLiteDatabase database) {
    impl.internalInitInvalidationTracker(database);
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new MyReceiptsDatabase_Impl$1(this, 1), "4ac5657316b24c1fc3db9b776dbbde38", "4ac5657316b24c1fc3db9b776dbbde38");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "receipts_table","dropdownlist_table","user_table","billing_type_table");
  }

  @Override
  public void clearAllTables() {
    // Room rejects this call on the main thread, since the deletes and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `receipts_table`");
      _db.execSQL("DELETE FROM `dropdownlist_table`");
      _db.execSQL("DELETE FROM `user_table`");
      _db.execSQL("DELETE FROM `billing_type_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside an open transaction, so it is skipped if an outer transaction is still
      // active after endTransaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public UserDetailsDao userDetailsDao() {
    // Double-checked locking: each DAO is created at most once per database, and later calls skip
    // the lock.
    if (_userDetailsDao != null) {
      return _userDetailsDao;
    } else {
      synchronized(this) {
        if(_userDetailsDao == null) {
          _userDetailsDao = new UserDetailsDao_Impl(this);
        }
        return _userDetailsDao;
      }
    }
  }

  @Override
  public BillingTypeListDao billingTypeDao() {
    if (_billingTypeListDao != null) {
      return _billingTypeListDao;
    } else {
      synchronized(this) {
        if(_billingTypeListDao == null) {
          _billingTypeListDao = new BillingTypeListDao_Impl(this);
        }
        return _billingTypeListDao;
      }
    }
  }

  @Override
  public DropDownListDao dropDownListDao() {
    if (_dropDownListDao != null) {
      return _dropDownListDao;
    } else {
      synchronized(this) {
        if(_dropDownListDao == null) {
          _dropDownListDao = new DropDownListDao_Impl(this);
        }
        return _dropDownListDao;
      }
    }
  }

  @Override
  public ReceiptsDao receiptsDao() {
    if (_receiptsDao != null) {
      return _receiptsDao;
    } else {
      synchronized(this) {
        if(_receiptsDao == null) {
          _receiptsDao = new ReceiptsDao_Impl(this);
        }
        return _receiptsDao;
      }
    }
  }
}
