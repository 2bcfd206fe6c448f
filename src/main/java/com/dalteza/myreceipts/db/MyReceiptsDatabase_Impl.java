/*
 * Implements a Room database over four tables: receipts, dropdown items, user details and billing
 * types. createOpenHelper builds a RoomOpenHelper that calls OpenHelperDelegate to create, drop,
 * validate or open the schema, and the delegate forwards open and create events to any registered
 * callbacks. On open, the delegate stores the connection in this instance and starts the
 * invalidation tracker, which watches the four tables named in createInvalidationTracker. Each DAO
 * accessor lazily builds one DAO instance bound to this database and reuses it afterwards.
 * clearAllTables empties all four tables in one transaction, then checkpoints and vacuums the
 * file.
 */
package com.dalteza.myreceipts.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Suppresses the warnings raised by the raw List accessors and their casts to
 * RoomDatabase.Callback in the delegate, and by deprecated Room members such as mDatabase and
 * mCallbacks.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MyReceiptsDatabase_Impl extends MyReceiptsDatabase {
  // Each DAO field stays null until its accessor first runs; volatile lets the unlocked read in
  // the accessor see a fully constructed DAO published by another thread.
  public volatile UserDetailsDao _userDetailsDao;

  public volatile BillingTypeListDao _billingTypeListDao;

  public volatile DropDownListDao _dropDownListDao;

  public volatile ReceiptsDao _receiptsDao;

  // Accessors used by the open helper delegate, OpenHelperDelegate below
  public static SupportSQLiteDatabase setDatabase(MyReceiptsDatabase_Impl impl, SupportSQLiteDatabase database) {
    // Later queries and transactions on this instance use the connection stored here, so the
    // delegate must call this before anything touches the DAOs.
    impl.mDatabase = database;
    return database;
  }

  // May return null, which is why every loop in the delegate checks for null before iterating.
  public static List getCallbacks(MyReceiptsDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  // Returns the same list as getCallbacks; onOpen uses this one with a typed local variable.
  public static List callbacksOf(MyReceiptsDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  // Lets the delegate set up the invalidation tracker on the connection that has just been opened.
  public static void initInvalidationTracker(MyReceiptsDatabase_Impl impl, SupportSQLiteDatabase database) {
    impl.internalInitInvalidationTracker(database);
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The same hash string is also written into room_master_table by createAllTables, so
    // RoomOpenHelper can detect a schema that does not match this code. The delegate is given
    // version 1 for migration checks.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new OpenHelperDelegate(this, 1), "4ac5657316b24c1fc3db9b776dbbde38", "4ac5657316b24c1fc3db9b776dbbde38");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration picks the concrete SQLite helper; this method only
    // supplies the name and the Room callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views, so the tracker
    // only needs the four table names passed below.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "receipts_table","dropdownlist_table","user_table","billing_type_table");
  }

  @Override
  public void clearAllTables() {
    // Room throws here when called on the main thread unless main-thread queries were allowed in
    // the builder.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four DELETEs share one transaction, so if one throws, endTransaction rolls all of them
      // back and no table is left half cleared.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `receipts_table`");
      _db.execSQL("DELETE FROM `dropdownlist_table`");
      _db.execSQL("DELETE FROM `user_table`");
      _db.execSQL("DELETE FROM `billing_type_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full checkpoint moves WAL contents into the main database file before VACUUM runs. The
      // returned cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside an open transaction, so it is skipped when the caller had wrapped this
      // call in an outer transaction that is still active.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public UserDetailsDao userDetailsDao() {
    if (_userDetailsDao != null) {
      return _userDetailsDao;
    } else {
      // The second null check under the lock stops two threads that both saw null from creating
      // two DAO instances. The other three accessors follow the same pattern.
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

  // Receives RoomOpenHelper's lifecycle calls and applies them to the schema and to the owning
  // database instance held in impl.
  public static class OpenHelperDelegate extends RoomOpenHelper.Delegate {
    public final MyReceiptsDatabase_Impl impl;

    public OpenHelperDelegate(MyReceiptsDatabase_Impl impl, int version) {
      // RoomOpenHelper compares this version with the one stored in the file to choose between
      // create, migrate and validate.
      super(version);
      this.impl = impl;
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase _db) {
      // Unlike the other tables, receipts_table has no AUTOINCREMENT, so the caller must supply
      // each id, and a repeated id conflicts on insert.
      _db.execSQL("CREATE TABLE IF NOT EXISTS `receipts_table` (`id` INTEGER NOT NULL, `date` TEXT, `paymentType` TEXT, `amount` TEXT, `currency` TEXT, `expenseType` TEXT, `billingType` TEXT, `expenseDescription` TEXT, `nonPerfMerchant` TEXT, `merchant` TEXT, `isSelected` INTEGER, `images` TEXT, PRIMARY KEY(`id`))");
      _db.execSQL("CREATE TABLE IF NOT EXISTS `dropdownlist_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `itemKey` TEXT, `itemValue` TEXT, `itemCategory` TEXT, `isTopItem` INTEGER)");
      // Only user_table marks its autoincrement id NOT NULL; onValidateSchema mirrors this with
      // notNull true for its id.
      _db.execSQL("CREATE TABLE IF NOT EXISTS `user_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `EMPLID` TEXT, `firstName` TEXT, `lastName` TEXT, `email` TEXT, `corporateCard` TEXT, `currecncy` TEXT)");
      _db.execSQL("CREATE TABLE IF NOT EXISTS `billing_type_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `effectiveDate` TEXT, `billdefaultFlag` TEXT, `effeStatus` TEXT, `billDesc` TEXT, `billerCode` TEXT, `billshort` TEXT, `categoryType` TEXT)");
      _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
      // INSERT OR REPLACE keeps exactly one row with the fixed id, so recreating the tables
      // overwrites the stored hash rather than adding a second row.
      _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4ac5657316b24c1fc3db9b776dbbde38')");
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase _db) {
      // Dropping all tables and then notifying onDestructiveMigration lets registered callbacks
      // react once the old data is gone.
      _db.execSQL("DROP TABLE IF EXISTS `receipts_table`");
      _db.execSQL("DROP TABLE IF EXISTS `dropdownlist_table`");
      _db.execSQL("DROP TABLE IF EXISTS `user_table`");
      _db.execSQL("DROP TABLE IF EXISTS `billing_type_table`");
      if (MyReceiptsDatabase_Impl.getCallbacks(impl) != null) {
        for (int _i = 0, _size = MyReceiptsDatabase_Impl.getCallbacks(impl).size(); _i < _size; _i++) {
          ((RoomDatabase.Callback) MyReceiptsDatabase_Impl.getCallbacks(impl).get(_i)).onDestructiveMigration(_db);
        }
      }
    }

    @Override
    public void onCreate(SupportSQLiteDatabase _db) {
      // Runs after RoomOpenHelper has created the tables, so callbacks can already insert seed
      // rows.
      if (MyReceiptsDatabase_Impl.getCallbacks(impl) != null) {
        for (int _i = 0, _size = MyReceiptsDatabase_Impl.getCallbacks(impl).size(); _i < _size; _i++) {
          ((RoomDatabase.Callback) MyReceiptsDatabase_Impl.getCallbacks(impl).get(_i)).onCreate(_db);
        }
      }
    }

    @Override
    public void onOpen(SupportSQLiteDatabase _db) {
      // The connection is stored and the tracker started before user callbacks run, so a callback
      // that queries through a DAO finds the database ready.
      MyReceiptsDatabase_Impl.setDatabase(impl, _db);
      MyReceiptsDatabase_Impl.initInvalidationTracker(impl, _db);
      final List<RoomDatabase.Callback> _callbacks = MyReceiptsDatabase_Impl.callbacksOf(impl);
      if (_callbacks != null) {
        for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
          _callbacks.get(_i).onOpen(_db);
        }
      }
    }

    @Override
    public void onPreMigrate(SupportSQLiteDatabase _db) {
      // Removes the triggers Room uses to keep FTS tables in sync before any migration changes the
      // schema.
      DBUtil.dropFtsSyncTriggers(_db);
    }

    /**
     * No extra work is needed after migrations for this schema.
     */
    @Override
    public void onPostMigrate(SupportSQLiteDatabase _db) {
    }

    @Override
    protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
      // Each Column takes the name, affinity, a not-null flag and the primary key position (0
      // means not part of the key). Here id is INTEGER, not null and key position 1, matching the
      // CREATE TABLE above.
      final HashMap<String, TableInfo.Column> _columnsReceiptsTable = new HashMap<String, TableInfo.Column>(12);
      _columnsReceiptsTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
      _columnsReceiptsTable.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, 1));
      _columnsReceiptsTable.put("paymentType", new TableInfo.Column("paymentType", "TEXT", false, 0, null, 1));
      _columnsReceiptsTable.put("amount", new TableInfo.Column("amount", "TEXT", false, 0, null, 1));
      _columnsReceiptsTable.put("currency", new TableInfo.Column("currency", "TEXT", false, 0, null, 1));
      _columnsReceiptsTable.put("expenseType", new TableInfo.Column("expenseType", "TEXT", false, 0, null, 1));
      _columnsReceiptsTable.put("billingType", new TableInfo.Column("billingType", "TEXT", false, 0, null, 1));
      _columnsReceiptsTable.put("expenseDescription", new TableInfo.Column("expenseDescription", "TEXT", false, 0, null, 1));
      _columnsReceiptsTable.put("nonPerfMerchant", new TableInfo.Column("nonPerfMerchant", "TEXT", false, 0, null, 1));
      _columnsReceiptsTable.put("merchant", new TableInfo.Column("merchant", "TEXT", false, 0, null, 1));
      _columnsReceiptsTable.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", false, 0, null, 1));
      _columnsReceiptsTable.put("images", new TableInfo.Column("images", "TEXT", false, 0, null, 1));
      final HashSet<TableInfo.ForeignKey> _foreignKeysReceiptsTable = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesReceiptsTable = new HashSet<TableInfo.Index>(0);
      final TableInfo _infoReceiptsTable = new TableInfo("receipts_table", _columnsReceiptsTable, _foreignKeysReceiptsTable, _indicesReceiptsTable);
      // Reads the columns, foreign keys and indices actually present in the file so they can be
      // compared with the expected description.
      final TableInfo _existingReceiptsTable = TableInfo.read(_db, "receipts_table");
      // On the first mismatch a failure result is returned with both descriptions, and the tables
      // after it are not checked. RoomOpenHelper then refuses to open the database.
      if (! _infoReceiptsTable.equals(_existingReceiptsTable)) {
        return new RoomOpenHelper.ValidationResult(false, "receipts_table(com.dalteza.myreceipts.db.entity.ReceiptEntity).\n"
                + " Expected:\n" + _infoReceiptsTable + "\n"
                + " Found:\n" + _existingReceiptsTable);
      }
      final HashMap<String, TableInfo.Column> _columnsDropdownlistTable = new HashMap<String, TableInfo.Column>(5);
      // notNull is false here because the dropdownlist_table DDL declares id without NOT NULL;
      // setting it true would make validation fail against tables created by createAllTables.
      _columnsDropdownlistTable.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
      _columnsDropdownlistTable.put("itemKey", new TableInfo.Column("itemKey", "TEXT", false, 0, null, 1));
      _columnsDropdownlistTable.put("itemValue", new TableInfo.Column("itemValue", "TEXT", false, 0, null, 1));
      _columnsDropdownlistTable.put("itemCategory", new TableInfo.Column("itemCategory", "TEXT", false, 0, null, 1));
      _columnsDropdownlistTable.put("isTopItem", new TableInfo.Column("isTopItem", "INTEGER", false, 0, null, 1));
      final HashSet<TableInfo.ForeignKey> _foreignKeysDropdownlistTable = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesDropdownlistTable = new HashSet<TableInfo.Index>(0);
      final TableInfo _infoDropdownlistTable = new TableInfo("dropdownlist_table", _columnsDropdownlistTable, _foreignKeysDropdownlistTable, _indicesDropdownlistTable);
      final TableInfo _existingDropdownlistTable = TableInfo.read(_db, "dropdownlist_table");
      if (! _infoDropdownlistTable.equals(_existingDropdownlistTable)) {
        return new RoomOpenHelper.ValidationResult(false, "dropdownlist_table(com.dalteza.myreceipts.db.entity.DropDownListEntity).\n"
                + " Expected:\n" + _infoDropdownlistTable + "\n"
                + " Found:\n" + _existingDropdownlistTable);
      }
      final HashMap<String, TableInfo.Column> _columnsUserTable = new HashMap<String, TableInfo.Column>(7);
      _columnsUserTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
      _columnsUserTable.put("EMPLID", new TableInfo.Column("EMPLID", "TEXT", false, 0, null, 1));
      _columnsUserTable.put("firstName", new TableInfo.Column("firstName", "TEXT", false, 0, null, 1));
      _columnsUserTable.put("lastName", new TableInfo.Column("lastName", "TEXT", false, 0, null, 1));
      _columnsUserTable.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, 1));
      _columnsUserTable.put("corporateCard", new TableInfo.Column("corporateCard", "TEXT", false, 0, null, 1));
      _columnsUserTable.put("currecncy", new TableInfo.Column("currecncy", "TEXT", false, 0, null, 1));
      final HashSet<TableInfo.ForeignKey> _foreignKeysUserTable = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesUserTable = new HashSet<TableInfo.Index>(0);
      final TableInfo _infoUserTable = new TableInfo("user_table", _columnsUserTable, _foreignKeysUserTable, _indicesUserTable);
      final TableInfo _existingUserTable = TableInfo.read(_db, "user_table");
      if (! _infoUserTable.equals(_existingUserTable)) {
        return new RoomOpenHelper.ValidationResult(false, "user_table(com.dalteza.myreceipts.db.entity.UserDetailsEntity).\n"
                + " Expected:\n" + _infoUserTable + "\n"
                + " Found:\n" + _existingUserTable);
      }
      final HashMap<String, TableInfo.Column> _columnsBillingTypeTable = new HashMap<String, TableInfo.Column>(8);
      // As with dropdownlist_table, the billing id is a nullable autoincrement key in its DDL, so
      // the expected column must also be nullable.
      _columnsBillingTypeTable.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
      _columnsBillingTypeTable.put("effectiveDate", new TableInfo.Column("effectiveDate", "TEXT", false, 0, null, 1));
      _columnsBillingTypeTable.put("billdefaultFlag", new TableInfo.Column("billdefaultFlag", "TEXT", false, 0, null, 1));
      _columnsBillingTypeTable.put("effeStatus", new TableInfo.Column("effeStatus", "TEXT", false, 0, null, 1));
      _columnsBillingTypeTable.put("billDesc", new TableInfo.Column("billDesc", "TEXT", false, 0, null, 1));
      _columnsBillingTypeTable.put("billerCode", new TableInfo.Column("billerCode", "TEXT", false, 0, null, 1));
      _columnsBillingTypeTable.put("billshort", new TableInfo.Column("billshort", "TEXT", false, 0, null, 1));
      _columnsBillingTypeTable.put("categoryType", new TableInfo.Column("categoryType", "TEXT", false, 0, null, 1));
      final HashSet<TableInfo.ForeignKey> _foreignKeysBillingTypeTable = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesBillingTypeTable = new HashSet<TableInfo.Index>(0);
      final TableInfo _infoBillingTypeTable = new TableInfo("billing_type_table", _columnsBillingTypeTable, _foreignKeysBillingTypeTable, _indicesBillingTypeTable);
      final TableInfo _existingBillingTypeTable = TableInfo.read(_db, "billing_type_table");
      if (! _infoBillingTypeTable.equals(_existingBillingTypeTable)) {
        return new RoomOpenHelper.ValidationResult(false, "billing_type_table(com.dalteza.myreceipts.db.entity.BillingTypeListEntity).\n"
                + " Expected:\n" + _infoBillingTypeTable + "\n"
                + " Found:\n" + _existingBillingTypeTable);
      }
      // Reached only when all four tables match their expected descriptions.
      return new RoomOpenHelper.ValidationResult(true, null);
    }
  }
}
