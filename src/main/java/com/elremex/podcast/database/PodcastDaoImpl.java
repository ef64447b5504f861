/*
 * Maps rows of the podcast table to PodcastEntity objects and back, through a Room database
 * handle. Reads bind their arguments to a pooled query, look up each column by name, build
 * entities from the cursor, then close the cursor and release the query in finally blocks. Writes
 * either insert whole entities with replace-on-conflict, or run one of six reusable update
 * statements that set one or two columns of the row with a given podcast_id. Each write runs in
 * its own transaction on the shared handle and commits only if its statement completes. The
 * subscription_time column also acts as a membership flag: updateSubscription and
 * clearSubscription change it, and getAllPodcasts filters on it.
 */
package com.elremex.podcast.database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class PodcastDaoImpl implements PodcastDao {
  /**
   * Shared by every read and every transaction below; each write begins and ends its transaction
   * on this handle.
   */
  private final android.arch.persistence.room.RoomDatabase __db;

  /**
   * Writes every column of a PodcastEntity with INSERT OR REPLACE, so a conflicting row is
   * replaced whole, including its counts, subscription time and topping time, not only the fields
   * that changed.
   */
  private final android.arch.persistence.room.EntityInsertionAdapter __insertionAdapterOfPodcastEntity;

  /**
   * Deletes by podcast_id alone; the entity's other fields are neither bound nor compared.
   */
  private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter __deletionAdapterOfPodcastEntity;

  /**
   * Each SharedSQLiteStatement field compiles its SQL once, lends it out through acquire() and
   * takes it back through release(); callers release in finally so later calls can reuse it.
   */
  private final android.arch.persistence.room.SharedSQLiteStatement __preparedStmtOfUpdateLastModified;

  private final android.arch.persistence.room.SharedSQLiteStatement __preparedStmtOfUpdatePlayAndSubCount;

  private final android.arch.persistence.room.SharedSQLiteStatement __preparedStmtOfUpdateSubscription;

  /**
   * Zeroes subscription_time only; unlike the update statement above, it leaves description as it
   * is.
   */
  private final android.arch.persistence.room.SharedSQLiteStatement __preparedStmtOfClearSubscription;

  private final android.arch.persistence.room.SharedSQLiteStatement __preparedStmtOfUpdateTopping;

  private final android.arch.persistence.room.SharedSQLiteStatement __preparedStmtOfClearTopping;

  public PodcastDaoImpl(android.arch.persistence.room.RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPodcastEntity = new android.arch.persistence.room.EntityInsertionAdapter<PodcastEntity>(__db) {
      @Override
      public String createQuery() {
        // Eleven placeholders in column order; bind() below must fill indices 1 to 11 in exactly
        // this order, or values land in the wrong columns.
        return "INSERT OR REPLACE INTO `podcast`(`podcast_id`,`last_modified`,`title`,`author`,`image`,`url`,`description`,`play_count`,`sub_count`,`subscription_time`,`topping_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, PodcastEntity value) {
        stmt.bindLong(1, value.podcastId);
        // Each string column gets bindNull when its field is null, so the row stores SQL NULL
        // instead of null being passed to bindString.
        if (value.lastModified == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.lastModified);
        }
        if (value.title == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.title);
        }
        if (value.author == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.author);
        }
        if (value.image == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.image);
        }
        if (value.url == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.url);
        }
        if (value.description == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.description);
        }
        // The four numeric fields go through bindLong with no null check, after the six string
        // columns.
        stmt.bindLong(8, value.playCount);
        stmt.bindLong(9, value.subCount);
        stmt.bindLong(10, value.subscriptionTime);
        stmt.bindLong(11, value.toppingTime);
      }
    };
    this.__deletionAdapterOfPodcastEntity = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<PodcastEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `podcast` WHERE `podcast_id` = ?";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, PodcastEntity value) {
        // Only the id is bound, filling the single placeholder of the DELETE.
        stmt.bindLong(1, value.podcastId);
      }
    };
    this.__preparedStmtOfUpdateLastModified = new android.arch.persistence.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The first placeholder is the new value and the second is the id; updateLastModified
        // binds them in that order.
        final String _query = "update podcast set last_modified = ? WHERE podcast_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePlayAndSubCount = new android.arch.persistence.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update podcast set play_count = ?, sub_count = ? WHERE podcast_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSubscription = new android.arch.persistence.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Bound in the order subscription time, description, then id, as updateSubscription does.
        final String _query = "update podcast set subscription_time = ?, description = ? where podcast_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearSubscription = new android.arch.persistence.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update podcast set subscription_time = 0 where podcast_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateTopping = new android.arch.persistence.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update podcast set topping_time = ? where podcast_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearTopping = new android.arch.persistence.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update podcast set topping_time = 0 where podcast_id = ?";
        return _query;
      }
    };
  }

  @Override
  public PodcastEntity getPodcast(long id) {
    final String _sql = "SELECT * FROM podcast WHERE podcast_id = ?";
    // Pooled query sized for one argument; it is released in finally, after the cursor closes.
    final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indices are looked up by name once, so a missing column throws before any row is
      // read, and the column order of SELECT * does not matter.
      final int _cursorIndexOfPodcastId = _cursor.getColumnIndexOrThrow("podcast_id");
      final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("last_modified");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfPlayCount = _cursor.getColumnIndexOrThrow("play_count");
      final int _cursorIndexOfSubCount = _cursor.getColumnIndexOrThrow("sub_count");
      final int _cursorIndexOfSubscriptionTime = _cursor.getColumnIndexOrThrow("subscription_time");
      final int _cursorIndexOfToppingTime = _cursor.getColumnIndexOrThrow("topping_time");
      final PodcastEntity _result;
      // Only the first row is read; when nothing matches, the method returns null rather than
      // throwing.
      if(_cursor.moveToFirst()) {
        final long _tmpPodcast_id;
        _tmpPodcast_id = _cursor.getLong(_cursorIndexOfPodcastId);
        final String _tmpLast_modified;
        _tmpLast_modified = _cursor.getString(_cursorIndexOfLastModified);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpAuthor;
        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final long _tmpPlayCount;
        _tmpPlayCount = _cursor.getLong(_cursorIndexOfPlayCount);
        final long _tmpSubCount;
        _tmpSubCount = _cursor.getLong(_cursorIndexOfSubCount);
        final long _tmpSubscriptionTime;
        _tmpSubscriptionTime = _cursor.getLong(_cursorIndexOfSubscriptionTime);
        final long _tmpToppingTime;
        _tmpToppingTime = _cursor.getLong(_cursorIndexOfToppingTime);
        // Arguments follow the constructor's order, which puts subscription time and topping time
        // before play count and sub count, unlike the table's column order; swapping them would
        // still compile and silently mix the values.
        _result = new PodcastEntity(_tmpPodcast_id,_tmpLast_modified,_tmpTitle,_tmpAuthor,_tmpImage,_tmpUrl,_tmpDescription,_tmpSubscriptionTime,_tmpToppingTime,_tmpPlayCount,_tmpSubCount);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool, on a normal return and on an
      // exception alike.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Only subscribed rows are returned, meaning subscription_time strictly above 0. Rows cleared by
   * clearSubscription() stay in the table but are left out here. Row order is not specified.
   */
  @Override
  public List<PodcastEntity> getAllPodcasts() {
    final String _sql = "select * from podcast where subscription_time > 0";
    // No arguments, so the pooled query is acquired with a count of 0.
    final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPodcastId = _cursor.getColumnIndexOrThrow("podcast_id");
      final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("last_modified");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfPlayCount = _cursor.getColumnIndexOrThrow("play_count");
      final int _cursorIndexOfSubCount = _cursor.getColumnIndexOrThrow("sub_count");
      final int _cursorIndexOfSubscriptionTime = _cursor.getColumnIndexOrThrow("subscription_time");
      final int _cursorIndexOfToppingTime = _cursor.getColumnIndexOrThrow("topping_time");
      // Capacity is the row count, so adding never grows the list; with no subscribed rows the
      // result is an empty list, not null.
      final List<PodcastEntity> _result = new ArrayList<PodcastEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PodcastEntity _item;
        final long _tmpPodcast_id;
        _tmpPodcast_id = _cursor.getLong(_cursorIndexOfPodcastId);
        final String _tmpLast_modified;
        _tmpLast_modified = _cursor.getString(_cursorIndexOfLastModified);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpAuthor;
        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final long _tmpPlayCount;
        _tmpPlayCount = _cursor.getLong(_cursorIndexOfPlayCount);
        final long _tmpSubCount;
        _tmpSubCount = _cursor.getLong(_cursorIndexOfSubCount);
        final long _tmpSubscriptionTime;
        _tmpSubscriptionTime = _cursor.getLong(_cursorIndexOfSubscriptionTime);
        final long _tmpToppingTime;
        _tmpToppingTime = _cursor.getLong(_cursorIndexOfToppingTime);
        // Same argument order as in getPodcast, with the times before the counts.
        _item = new PodcastEntity(_tmpPodcast_id,_tmpLast_modified,_tmpTitle,_tmpAuthor,_tmpImage,_tmpUrl,_tmpDescription,_tmpSubscriptionTime,_tmpToppingTime,_tmpPlayCount,_tmpSubCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PodcastEntity> getPodcastsByIds(List<Long> ids) {
    // The SQL text depends on the size of the list, so it is built on each call instead of being a
    // fixed string.
    StringBuilder _stringBuilder = android.arch.persistence.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM podcast WHERE podcast_id in (");
    // ids must not be null; an empty list produces an empty IN list, which SQLite accepts and
    // which matches no row.
    final int _inputSize = ids.size();
    // one "?" placeholder per requested id
    android.arch.persistence.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the number of ids; for example, ids [3, 7] give "in (?,?)" and a
    // count of 2, with 3 bound at index 1 and 7 at index 2.
    final int _argCount = 0 + _inputSize;
    final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : ids) {
      // A null id is bound as NULL, which matches no row because NULL never compares equal inside
      // IN.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPodcastId = _cursor.getColumnIndexOrThrow("podcast_id");
      final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("last_modified");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfPlayCount = _cursor.getColumnIndexOrThrow("play_count");
      final int _cursorIndexOfSubCount = _cursor.getColumnIndexOrThrow("sub_count");
      final int _cursorIndexOfSubscriptionTime = _cursor.getColumnIndexOrThrow("subscription_time");
      final int _cursorIndexOfToppingTime = _cursor.getColumnIndexOrThrow("topping_time");
      final List<PodcastEntity> _result = new ArrayList<PodcastEntity>(_cursor.getCount());
      // Rows come back in database order, not in the order of ids, and an id repeated in the list
      // still yields each matching record only once.
      while(_cursor.moveToNext()) {
        final PodcastEntity _item_1;
        final long _tmpPodcast_id;
        _tmpPodcast_id = _cursor.getLong(_cursorIndexOfPodcastId);
        final String _tmpLast_modified;
        _tmpLast_modified = _cursor.getString(_cursorIndexOfLastModified);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpAuthor;
        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final long _tmpPlayCount;
        _tmpPlayCount = _cursor.getLong(_cursorIndexOfPlayCount);
        final long _tmpSubCount;
        _tmpSubCount = _cursor.getLong(_cursorIndexOfSubCount);
        final long _tmpSubscriptionTime;
        _tmpSubscriptionTime = _cursor.getLong(_cursorIndexOfSubscriptionTime);
        final long _tmpToppingTime;
        _tmpToppingTime = _cursor.getLong(_cursorIndexOfToppingTime);
        _item_1 = new PodcastEntity(_tmpPodcast_id,_tmpLast_modified,_tmpTitle,_tmpAuthor,_tmpImage,_tmpUrl,_tmpDescription,_tmpSubscriptionTime,_tmpToppingTime,_tmpPlayCount,_tmpSubCount);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updateToppingTime(long id, long toppingTime) {
    // The statement is taken before the transaction opens and given back in finally, after the
    // transaction ends.
    final android.arch.persistence.db.SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTopping.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, toppingTime);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      // The count of affected rows is discarded, so an unknown id changes nothing and reports no
      // error.
      _stmt.executeUpdateDelete();
      // Marking success before endTransaction commits the change; if the update throws, this step
      // is skipped and endTransaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateTopping.release(_stmt);
    }
  }

  @Override
  public void updatePlayAndSubCount(long id, long playCount, long subCount) {
    // Both counts are overwritten in one statement; to change only one, pass the current value of
    // the other, for example read through getPodcast.
    final android.arch.persistence.db.SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePlayAndSubCount.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, playCount);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, subCount);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePlayAndSubCount.release(_stmt);
    }
  }

  /**
   * subscriptionTime is stored in subscription_time, which also controls membership in getAllPodcasts().
   * For example, 5 keeps the row listed, and 0 or a negative value drops it. A null description
   * clears the stored one.
   */
  @Override
  public void updateSubscription(long id, long subscriptionTime, String description) {
    final android.arch.persistence.db.SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSubscription.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, subscriptionTime);
      _argIndex = 2;
      // A null description is bound as NULL at index 2, between the time and the id, to match the
      // SQL.
      if (description == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, description);
      }
      _argIndex = 3;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSubscription.release(_stmt);
    }
  }

  @Override
  public void updateLastModified(long id, String lastModified) {
    final android.arch.persistence.db.SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastModified.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null lastModified stores SQL NULL in last_modified.
      if (lastModified == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, lastModified);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastModified.release(_stmt);
    }
  }

  @Override
  public void insert(PodcastEntity... podcasts) {
    // All given entities are written in one transaction, so either every row is written or none
    // is; an empty array commits without writing anything.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPodcastEntity.insert(podcasts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearSubscription(long id) {
    final android.arch.persistence.db.SupportSQLiteStatement _stmt = __preparedStmtOfClearSubscription.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Only the id is bound because the 0 is fixed in the SQL; running it on a row already at 0
      // changes nothing.
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearSubscription.release(_stmt);
    }
  }

  @Override
  public void clearTopping(long id) {
    // Same effect as updateToppingTime(id, 0), through a statement with the 0 written into the
    // SQL.
    final android.arch.persistence.db.SupportSQLiteStatement _stmt = __preparedStmtOfClearTopping.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearTopping.release(_stmt);
    }
  }
}
