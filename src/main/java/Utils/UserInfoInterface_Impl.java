/*
 * Stores and loads user_info records through Room by implementing UserInfoInterface over one
 * RoomDatabase handle that every method shares. The constructor builds three statement adapters:
 * an insert, a delete keyed by userId, and a full-row update keyed by userId. Each adapter binds a
 * UserInfoModel's fields to numbered SQL placeholders in column order. insertUser, delete and
 * updateUser each run their adapter inside a transaction that commits only if the adapter returns
 * without throwing. getUser queries the table without a WHERE clause and maps only the first row
 * back into a model, turning most stored 0/1 flag columns into Booleans.
 */
package Utils;

import Models.UserInfoModel;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserInfoInterface_Impl implements UserInfoInterface {
  // Database handle shared by all three adapters and by every query method; it supplies the
  // transactions and the cursor that getUser reads.
  private final RoomDatabase __db;

  // Adapter built once in the constructor and reused for every insertUser call, so its SQL is set
  // up a single time rather than on each call.
  private final EntityInsertionAdapter<UserInfoModel> __insertionAdapterOfUserInfoModel;

  // Delete adapter whose statement matches on userId alone; every other field of the model passed
  // in is ignored.
  private final EntityDeletionOrUpdateAdapter<UserInfoModel> __deletionAdapterOfUserInfoModel;

  // Update adapter that rewrites all twenty columns of the row whose userId equals the model's
  // userId.
  private final EntityDeletionOrUpdateAdapter<UserInfoModel> __updateAdapterOfUserInfoModel;

  // All adapters are created here, before any DAO method can run, so the methods can rely on the
  // fields being non-null.
  public UserInfoInterface_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserInfoModel = new EntityInsertionAdapter<UserInfoModel>(__db) {
      public String createQuery() {
        // OR ABORT makes a constraint violation, such as inserting a userId already present if
        // that column is the key, abort the statement and throw. The enclosing transaction in
        // insertUser then rolls back.
        return "INSERT OR ABORT INTO `user_info` (`userId`,`url`,`is_notification_enabled`,`password`,`user_key`,`user_name`,`user_avatar`,`user_display_name`,`user_email`,`can_change_password`,`can_update_user`,`all_open_requests_count`,`pending_approvals_count`,`approvals_count`,`notification_type`,`can_administer_jIRA`,`agent_for_portal`,`user_cookies`,`is_cloud`,`account_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Placeholder numbers must follow the column order of the INSERT text exactly. For example,
      // index 9 is user_email, so reordering one list without the other would store values in the
      // wrong columns.
      public void bind(SupportSQLiteStatement stmt, UserInfoModel value) {
        // Every nullable field follows the same pattern: a Java null is bound as SQL NULL,
        // otherwise the value is bound with the matching long or string binder.
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getUserId());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        // isNotificationEnabled is bound straight as a number, with no Boolean-to-0/1 step.
        // getUser likewise reads it back as an Integer, so any stored integer round-trips
        // unchanged.
        if (value.isNotificationEnabled() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.isNotificationEnabled());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPassword());
        }
        if (value.getUserKey() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUserKey());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUserName());
        }
        if (value.getUserAvatar() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUserAvatar());
        }
        if (value.getUserDisplayName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUserDisplayName());
        }
        if (value.getUserEmail() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUserEmail());
        }
        final Integer _tmp;
        // Boolean flags are stored as integers: true becomes 1, false becomes 0, and null stays
        // null. The same three-way mapping repeats for placeholders 11, 16, 17 and 19.
        _tmp = value.getCanChangePassword() == null ? null : (value.getCanChangePassword() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp);
        }
        final Integer _tmp_1;
        _tmp_1 = value.getCanUpdateUser() == null ? null : (value.getCanUpdateUser() ? 1 : 0);
        if (_tmp_1 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_1);
        }
        if (value.getAllOpenRequestsCount() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getAllOpenRequestsCount());
        }
        if (value.getPendingApprovalsCount() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getPendingApprovalsCount());
        }
        if (value.getApprovalsCount() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getApprovalsCount());
        }
        if (value.getNotificationType() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getNotificationType());
        }
        final Integer _tmp_2;
        _tmp_2 = value.getCanAdministerJIRA() == null ? null : (value.getCanAdministerJIRA() ? 1 : 0);
        if (_tmp_2 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp_2);
        }
        final Integer _tmp_3;
        _tmp_3 = value.getAgentForPortal() == null ? null : (value.getAgentForPortal() ? 1 : 0);
        if (_tmp_3 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, _tmp_3);
        }
        if (value.getUserCookies() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getUserCookies());
        }
        final Integer _tmp_4;
        _tmp_4 = value.isCloud() == null ? null : (value.isCloud() ? 1 : 0);
        if (_tmp_4 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, _tmp_4);
        }
        if (value.getAccountId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getAccountId());
        }
      }
    };
    this.__deletionAdapterOfUserInfoModel = new EntityDeletionOrUpdateAdapter<UserInfoModel>(__db) {
      public String createQuery() {
        // Because the match uses "= ?", a model whose userId is null binds NULL here, which in SQL
        // equals nothing, so no row is deleted.
        return "DELETE FROM `user_info` WHERE `userId` = ?";
      }

      public void bind(SupportSQLiteStatement stmt, UserInfoModel value) {
        // Only placeholder 1 exists in the DELETE text, so the userId is the sole value bound.
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getUserId());
        }
      }
    };
    this.__updateAdapterOfUserInfoModel = new EntityDeletionOrUpdateAdapter<UserInfoModel>(__db) {
      public String createQuery() {
        // The statement has twenty-one placeholders: the first twenty set the columns and the last
        // one selects the row. As with delete, a null userId matches no row, and then nothing
        // changes.
        return "UPDATE OR ABORT `user_info` SET `userId` = ?,`url` = ?,`is_notification_enabled` = ?,`password` = ?,`user_key` = ?,`user_name` = ?,`user_avatar` = ?,`user_display_name` = ?,`user_email` = ?,`can_change_password` = ?,`can_update_user` = ?,`all_open_requests_count` = ?,`pending_approvals_count` = ?,`approvals_count` = ?,`notification_type` = ?,`can_administer_jIRA` = ?,`agent_for_portal` = ?,`user_cookies` = ?,`is_cloud` = ?,`account_id` = ? WHERE `userId` = ?";
      }

      // Placeholders 1 to 20 mirror the insert binding exactly, so any column added to one adapter
      // must be added to the other in the same position.
      public void bind(SupportSQLiteStatement stmt, UserInfoModel value) {
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getUserId());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        if (value.isNotificationEnabled() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.isNotificationEnabled());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPassword());
        }
        if (value.getUserKey() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUserKey());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUserName());
        }
        if (value.getUserAvatar() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUserAvatar());
        }
        if (value.getUserDisplayName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUserDisplayName());
        }
        if (value.getUserEmail() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUserEmail());
        }
        final Integer _tmp;
        _tmp = value.getCanChangePassword() == null ? null : (value.getCanChangePassword() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp);
        }
        final Integer _tmp_1;
        _tmp_1 = value.getCanUpdateUser() == null ? null : (value.getCanUpdateUser() ? 1 : 0);
        if (_tmp_1 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_1);
        }
        if (value.getAllOpenRequestsCount() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getAllOpenRequestsCount());
        }
        if (value.getPendingApprovalsCount() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getPendingApprovalsCount());
        }
        if (value.getApprovalsCount() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getApprovalsCount());
        }
        if (value.getNotificationType() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getNotificationType());
        }
        final Integer _tmp_2;
        _tmp_2 = value.getCanAdministerJIRA() == null ? null : (value.getCanAdministerJIRA() ? 1 : 0);
        if (_tmp_2 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp_2);
        }
        final Integer _tmp_3;
        _tmp_3 = value.getAgentForPortal() == null ? null : (value.getAgentForPortal() ? 1 : 0);
        if (_tmp_3 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, _tmp_3);
        }
        if (value.getUserCookies() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getUserCookies());
        }
        final Integer _tmp_4;
        _tmp_4 = value.isCloud() == null ? null : (value.isCloud() ? 1 : 0);
        if (_tmp_4 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, _tmp_4);
        }
        if (value.getAccountId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getAccountId());
        }
        // The userId is bound a second time for the WHERE clause. The update therefore finds the
        // row by the model's current userId and writes that same value back into the userId
        // column.
        if (value.getUserId() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.getUserId());
        }
      }
    };
  }

  // Accepts any number of models. All of them are inserted in one transaction, so a failure on any
  // one undoes the whole batch.
  @Override
  public void insertUser(final UserInfoModel... users) {
    // Room's guard against running this blocking call from inside a suspending transaction; it
    // throws instead of proceeding.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If insert throws, setTransactionSuccessful is skipped, and endTransaction in the finally
      // block rolls the changes back.
      __insertionAdapterOfUserInfoModel.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction runs on every path, so the transaction is never left open even when the
      // adapter throws.
      __db.endTransaction();
    }
  }

  // Removes the row whose userId matches the given model. The number of deleted rows that handle
  // returns is discarded, so deleting an absent user completes silently.
  @Override
  public void delete(final UserInfoModel user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfUserInfoModel.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Writes every field of the model over the stored row with the same userId. The affected-row
  // count from handle is discarded, so a missing row is not reported.
  @Override
  public void updateUser(final UserInfoModel user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfUserInfoModel.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the first row of user_info as a model, or null when the table is empty. Any further
  // rows are never read, because the query has no WHERE or ORDER BY clause.
  @Override
  public UserInfoModel getUser() {
    final String _sql = "SELECT * FROM user_info";
    // The query takes zero bound arguments. The acquired statement is pooled and is handed back
    // through release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The two trailing arguments, false and null, request no cursor copy and no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is resolved by name before the cursor is moved. A missing column throws
      // here, and the finally block still closes the cursor and releases the statement.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfIsNotificationEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "is_notification_enabled");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfUserKey = CursorUtil.getColumnIndexOrThrow(_cursor, "user_key");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
      final int _cursorIndexOfUserAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "user_avatar");
      final int _cursorIndexOfUserDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_display_name");
      final int _cursorIndexOfUserEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "user_email");
      final int _cursorIndexOfCanChangePassword = CursorUtil.getColumnIndexOrThrow(_cursor, "can_change_password");
      final int _cursorIndexOfCanUpdateUser = CursorUtil.getColumnIndexOrThrow(_cursor, "can_update_user");
      final int _cursorIndexOfAllOpenRequestsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "all_open_requests_count");
      final int _cursorIndexOfPendingApprovalsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_approvals_count");
      final int _cursorIndexOfApprovalsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "approvals_count");
      final int _cursorIndexOfNotificationType = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_type");
      final int _cursorIndexOfCanAdministerJIRA = CursorUtil.getColumnIndexOrThrow(_cursor, "can_administer_jIRA");
      final int _cursorIndexOfAgentForPortal = CursorUtil.getColumnIndexOrThrow(_cursor, "agent_for_portal");
      final int _cursorIndexOfUserCookies = CursorUtil.getColumnIndexOrThrow(_cursor, "user_cookies");
      final int _cursorIndexOfIsCloud = CursorUtil.getColumnIndexOrThrow(_cursor, "is_cloud");
      final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
      final UserInfoModel _result;
      // moveToFirst is false only when the query returned no rows; that case falls through to the
      // null result.
      if(_cursor.moveToFirst()) {
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        final Integer _tmpIsNotificationEnabled;
        if (_cursor.isNull(_cursorIndexOfIsNotificationEnabled)) {
          _tmpIsNotificationEnabled = null;
        } else {
          _tmpIsNotificationEnabled = _cursor.getInt(_cursorIndexOfIsNotificationEnabled);
        }
        final String _tmpPassword;
        if (_cursor.isNull(_cursorIndexOfPassword)) {
          _tmpPassword = null;
        } else {
          _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        }
        final String _tmpUserKey;
        if (_cursor.isNull(_cursorIndexOfUserKey)) {
          _tmpUserKey = null;
        } else {
          _tmpUserKey = _cursor.getString(_cursorIndexOfUserKey);
        }
        final String _tmpUserName;
        if (_cursor.isNull(_cursorIndexOfUserName)) {
          _tmpUserName = null;
        } else {
          _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        }
        final String _tmpUserCookies;
        if (_cursor.isNull(_cursorIndexOfUserCookies)) {
          _tmpUserCookies = null;
        } else {
          _tmpUserCookies = _cursor.getString(_cursorIndexOfUserCookies);
        }
        final Boolean _tmpIsCloud;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsCloud)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsCloud);
        }
        // Stored integers become Booleans by testing for non-zero, so a stored 2 reads as true, 0
        // as false, and NULL stays null.
        _tmpIsCloud = _tmp == null ? null : _tmp != 0;
        final String _tmpAccountId;
        if (_cursor.isNull(_cursorIndexOfAccountId)) {
          _tmpAccountId = null;
        } else {
          _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
        }
        // The model is built from eight values passed in constructor order: name, url, password,
        // notification flag, cookies, cloud flag, account id, key. The remaining columns are
        // applied afterwards through setters.
        _result = new UserInfoModel(_tmpUserName,_tmpUrl,_tmpPassword,_tmpIsNotificationEnabled,_tmpUserCookies,_tmpIsCloud,_tmpAccountId,_tmpUserKey);
        // userId is read with getInt even though the insert binds it with bindLong, so the Java
        // value is limited to the int range.
        final Integer _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        }
        _result.setUserId(_tmpUserId);
        final String _tmpUserAvatar;
        if (_cursor.isNull(_cursorIndexOfUserAvatar)) {
          _tmpUserAvatar = null;
        } else {
          _tmpUserAvatar = _cursor.getString(_cursorIndexOfUserAvatar);
        }
        _result.setUserAvatar(_tmpUserAvatar);
        final String _tmpUserDisplayName;
        if (_cursor.isNull(_cursorIndexOfUserDisplayName)) {
          _tmpUserDisplayName = null;
        } else {
          _tmpUserDisplayName = _cursor.getString(_cursorIndexOfUserDisplayName);
        }
        _result.setUserDisplayName(_tmpUserDisplayName);
        final String _tmpUserEmail;
        if (_cursor.isNull(_cursorIndexOfUserEmail)) {
          _tmpUserEmail = null;
        } else {
          _tmpUserEmail = _cursor.getString(_cursorIndexOfUserEmail);
        }
        _result.setUserEmail(_tmpUserEmail);
        final Boolean _tmpCanChangePassword;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCanChangePassword)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfCanChangePassword);
        }
        // The same non-zero test as for is_cloud converts this column and the three flag columns
        // below it.
        _tmpCanChangePassword = _tmp_1 == null ? null : _tmp_1 != 0;
        _result.setCanChangePassword(_tmpCanChangePassword);
        final Boolean _tmpCanUpdateUser;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfCanUpdateUser)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfCanUpdateUser);
        }
        _tmpCanUpdateUser = _tmp_2 == null ? null : _tmp_2 != 0;
        _result.setCanUpdateUser(_tmpCanUpdateUser);
        final Integer _tmpAllOpenRequestsCount;
        if (_cursor.isNull(_cursorIndexOfAllOpenRequestsCount)) {
          _tmpAllOpenRequestsCount = null;
        } else {
          _tmpAllOpenRequestsCount = _cursor.getInt(_cursorIndexOfAllOpenRequestsCount);
        }
        _result.setAllOpenRequestsCount(_tmpAllOpenRequestsCount);
        final Integer _tmpPendingApprovalsCount;
        if (_cursor.isNull(_cursorIndexOfPendingApprovalsCount)) {
          _tmpPendingApprovalsCount = null;
        } else {
          _tmpPendingApprovalsCount = _cursor.getInt(_cursorIndexOfPendingApprovalsCount);
        }
        _result.setPendingApprovalsCount(_tmpPendingApprovalsCount);
        final Integer _tmpApprovalsCount;
        if (_cursor.isNull(_cursorIndexOfApprovalsCount)) {
          _tmpApprovalsCount = null;
        } else {
          _tmpApprovalsCount = _cursor.getInt(_cursorIndexOfApprovalsCount);
        }
        _result.setApprovalsCount(_tmpApprovalsCount);
        final String _tmpNotificationType;
        if (_cursor.isNull(_cursorIndexOfNotificationType)) {
          _tmpNotificationType = null;
        } else {
          _tmpNotificationType = _cursor.getString(_cursorIndexOfNotificationType);
        }
        _result.setNotificationType(_tmpNotificationType);
        final Boolean _tmpCanAdministerJIRA;
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfCanAdministerJIRA)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfCanAdministerJIRA);
        }
        _tmpCanAdministerJIRA = _tmp_3 == null ? null : _tmp_3 != 0;
        _result.setCanAdministerJIRA(_tmpCanAdministerJIRA);
        final Boolean _tmpAgentForPortal;
        final Integer _tmp_4;
        if (_cursor.isNull(_cursorIndexOfAgentForPortal)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfAgentForPortal);
        }
        _tmpAgentForPortal = _tmp_4 == null ? null : _tmp_4 != 0;
        _result.setAgentForPortal(_tmpAgentForPortal);
      } else {
        // An empty table yields null rather than an empty model, so callers must check for null
        // before using the result.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released on both the normal and the
      // exception path.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because every column maps to a string, an integer or a
  // Boolean-as-integer, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
