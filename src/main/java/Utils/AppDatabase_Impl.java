/*
 * Builds Room's open helper for the single user_info table: it creates the table on first use,
 * checks the schema on every open and connects the invalidation tracker to it. userDao hands out
 * one lazily built UserInfoInterface_Impl per database, and clearAllTables empties the table off
 * the main thread. The identity hash written at creation is the same one passed to RoomOpenHelper,
 * so an existing file whose stored hash differs makes the open fail.
 */
package Utils;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Written by hand in the shape room-compiler 2.3.0 generates (no annotation processing in this
// build). Room.databaseBuilder loads it by name, so the name must stay AppDatabase_Impl.
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // volatile, so the unlocked read in userDao sees a fully built instance created on another
  // thread.
  private volatile UserInfoInterface _userInfoInterface;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1. Opening a file of another version runs the builder's migrations, or runs
    // dropAllTables then createAllTables when destructive migration is allowed.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The columns are the ones UserInfoInterface_Impl binds and reads, in the same order;
        // booleans are stored as INTEGER 0/1.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_info` (`userId` INTEGER, `url` TEXT, `is_notification_enabled` INTEGER, `password` TEXT, `user_key` TEXT, `user_name` TEXT, `user_avatar` TEXT, `user_display_name` TEXT, `user_email` TEXT, `can_change_password` INTEGER, `can_update_user` INTEGER, `all_open_requests_count` INTEGER, `pending_approvals_count` INTEGER, `approvals_count` INTEGER, `notification_type` TEXT, `can_administer_jIRA` INTEGER, `agent_for_portal` INTEGER, `user_cookies` TEXT, `is_cloud` INTEGER, `account_id` TEXT, PRIMARY KEY(`userId`))");
        // Room keeps the schema's identity hash in this table and compares it with the hashes
        // passed to RoomOpenHelper each time the file opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps the one row, so recreating the tables overwrites the stored hash
        // instead of adding a second one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bd7b275514eb95c6578418dc284170c0')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs on destructive migration; the builder's callbacks are then told the table and its
        // data are gone.
        _db.execSQL("DROP TABLE IF EXISTS `user_info`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open connection for RoomDatabase and sets up the tracker's triggers on it
        // before the builder's callbacks see the database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops the triggers Room uses to keep FTS tables in sync, so a migration can alter
        // tables; this schema declares no FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Every column is nullable, because every UserInfoModel property is; userId is the
        // primary key (position 1).
        final HashMap<String, TableInfo.Column> _columnsUserInfo = new HashMap<String, TableInfo.Column>(20);
        // The fourth argument is the column's position in the primary key: 1 for userId, and 0 for
        // every other column.
        _columnsUserInfo.put("userId", new TableInfo.Column("userId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("is_notification_enabled", new TableInfo.Column("is_notification_enabled", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("password", new TableInfo.Column("password", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("user_key", new TableInfo.Column("user_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("user_name", new TableInfo.Column("user_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("user_avatar", new TableInfo.Column("user_avatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("user_display_name", new TableInfo.Column("user_display_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("user_email", new TableInfo.Column("user_email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("can_change_password", new TableInfo.Column("can_change_password", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("can_update_user", new TableInfo.Column("can_update_user", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("all_open_requests_count", new TableInfo.Column("all_open_requests_count", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("pending_approvals_count", new TableInfo.Column("pending_approvals_count", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("approvals_count", new TableInfo.Column("approvals_count", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("notification_type", new TableInfo.Column("notification_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("can_administer_jIRA", new TableInfo.Column("can_administer_jIRA", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("agent_for_portal", new TableInfo.Column("agent_for_portal", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("user_cookies", new TableInfo.Column("user_cookies", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("is_cloud", new TableInfo.Column("is_cloud", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("account_id", new TableInfo.Column("account_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserInfo = new TableInfo("user_info", _columnsUserInfo, _foreignKeysUserInfo, _indicesUserInfo);
        final TableInfo _existingUserInfo = TableInfo.read(_db, "user_info");
        // TableInfo equality compares columns, foreign keys and indices. Any difference, for
        // example a column stored as TEXT instead of INTEGER, fails validation, and the message
        // lists the expected and found tables.
        if (! _infoUserInfo.equals(_existingUserInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "user_info(Models.UserInfoModel).\n"
                  + " Expected:\n" + _infoUserInfo + "\n"
                  + " Found:\n" + _existingUserInfo);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "bd7b275514eb95c6578418dc284170c0", "bd7b275514eb95c6578418dc284170c0");
    // The file name and the open-helper factory both come from the builder's configuration.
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
    // Only user_info is observed; with no shadow tables or views, only a write to that table
    // notifies observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user_info");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `user_info`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves the deletions into the main file.
      // VACUUM, which cannot run inside a transaction, then shrinks the file, and it is skipped
      // while an outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // UserInfoInterface_Impl reports which type converters it needs, so Room can check that the
    // builder supplied them.
    _typeConvertersMap.put(UserInfoInterface.class, UserInfoInterface_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public UserInfoInterface userDao() {
    // Double-checked locking: the common path reads the field without a lock, and the synchronized
    // block builds the DAO at most once.
    if (_userInfoInterface != null) {
      return _userInfoInterface;
    } else {
      synchronized(this) {
        if(_userInfoInterface == null) {
          _userInfoInterface = new UserInfoInterface_Impl(this);
        }
        return _userInfoInterface;
      }
    }
  }
}
