/*
 * Implements DownloadDao on a Room database by reading and writing the download table. The
 * constructor builds reusable statement adapters once, and the DAO methods then borrow them. Each
 * read acquires a pooled query, binds its arguments and maps every cursor row to a new Download.
 * The cursor is closed and the query released in a finally block. Each write runs inside a
 * database transaction that is committed only if the statement did not throw, and the finally
 * block ends it either way.
 */
package com.elremex.podcast.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class DownloadDaoImpl implements DownloadDao {
  /**
   * The database that every statement here compiles against, and whose transactions the write
   * methods open and end.
   */
  private final RoomDatabase __db;
  private final EntityInsertionAdapter<Download> __insertionAdapterOfDownload;
  private final EntityDeletionOrUpdateAdapter<Download> __deletionAdapterOfDownload;
  private final EntityDeletionOrUpdateAdapter<Download> __updateAdapterOfDownload;
  private final SharedSQLiteStatement __preparedStmtOfDeleteCompleted;

  public DownloadDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE makes an insert whose podcast_id and episode_id already exist overwrite
    // that row instead of failing on the primary key.
    this.__insertionAdapterOfDownload = new EntityInsertionAdapter<Download>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `download`(`podcast_id`,`episode_id`,`complete`,`total_length`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Download value) {
        stmt.bindLong(1, value.podcastId);
        stmt.bindLong(2, value.episodeId);
        final int _tmp;
        // SQLite has no boolean column type, so complete is stored as 1 or 0; the readers turn any
        // non-zero value back into true.
        _tmp = value.complete ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindLong(4, value.totalLength);
      }
    };
    this.__deletionAdapterOfDownload = new EntityDeletionOrUpdateAdapter<Download>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on the composite key alone, so complete and totalLength of the passed
        // Download play no part in which row is removed.
        return "DELETE FROM `download` WHERE `podcast_id` = ? AND `episode_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Download value) {
        stmt.bindLong(1, value.podcastId);
        stmt.bindLong(2, value.episodeId);
      }
    };
    this.__updateAdapterOfDownload = new EntityDeletionOrUpdateAdapter<Download>(__db) {
      @Override
      public String createQuery() {
        // The SET list and the WHERE clause both take the key, so binds 5 and 6 repeat podcastId
        // and episodeId. A conflict aborts the statement rather than replacing a row.
        return "UPDATE OR ABORT `download` SET `podcast_id` = ?,`episode_id` = ?,`complete` = ?,`total_length` = ? WHERE `podcast_id` = ? AND `episode_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Download value) {
        stmt.bindLong(1, value.podcastId);
        stmt.bindLong(2, value.episodeId);
        final int _tmp;
        _tmp = value.complete ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindLong(4, value.totalLength);
        stmt.bindLong(5, value.podcastId);
        stmt.bindLong(6, value.episodeId);
      }
    };
    // A single compiled statement shared across calls. Callers must acquire it, bind the podcast
    // id and release it afterwards, as deleteCompletedDownloads does.
    this.__preparedStmtOfDeleteCompleted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from download where podcast_id = ? and complete = 1";
        return _query;
      }
    };
  }

  @Override
  public Download getDownload(final long podcastId, final int episodeId) {
    final String _sql = "SELECT * FROM download WHERE podcast_id = ? and episode_id =?";
    // The 2 is the number of bind arguments the pooled query must hold; it matches the two
    // placeholders in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, podcastId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, episodeId);
    final Cursor _cursor = this.__db.query(_statement);
    try {
      // Column positions are looked up by name once before reading. getColumnIndexOrThrow fails
      // fast if the table lacks a column the entity expects.
      final int _cursorIndexOfPodcastId = _cursor.getColumnIndexOrThrow("podcast_id");
      final int _cursorIndexOfEpisodeId = _cursor.getColumnIndexOrThrow("episode_id");
      final int _cursorIndexOfComplete = _cursor.getColumnIndexOrThrow("complete");
      final int _cursorIndexOfTotalLength = _cursor.getColumnIndexOrThrow("total_length");
      final Download _result;
      if(_cursor.moveToFirst()) {
        _result = new Download();
        _result.podcastId = _cursor.getLong(_cursorIndexOfPodcastId);
        _result.episodeId = _cursor.getInt(_cursorIndexOfEpisodeId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfComplete);
        _result.complete = _tmp != 0;
        _result.totalLength = _cursor.getLong(_cursorIndexOfTotalLength);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs even if mapping throws, so the cursor never leaks and the query goes back to Room's
      // pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Download> getAllDownloads() {
    final String _sql = "SELECT * FROM download";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = this.__db.query(_statement);
    try {
      final int _cursorIndexOfPodcastId = _cursor.getColumnIndexOrThrow("podcast_id");
      final int _cursorIndexOfEpisodeId = _cursor.getColumnIndexOrThrow("episode_id");
      final int _cursorIndexOfComplete = _cursor.getColumnIndexOrThrow("complete");
      final int _cursorIndexOfTotalLength = _cursor.getColumnIndexOrThrow("total_length");
      // Presized to the cursor's row count, so adding the rows never has to grow the list.
      final List<Download> _result = new ArrayList<Download>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Download _item;
        _item = new Download();
        _item.podcastId = _cursor.getLong(_cursorIndexOfPodcastId);
        _item.episodeId = _cursor.getInt(_cursorIndexOfEpisodeId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfComplete);
        _item.complete = _tmp != 0;
        _item.totalLength = _cursor.getLong(_cursorIndexOfTotalLength);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Download> getDownloadsByPodcast(final long podcastId) {
    final String _sql = "SELECT * FROM download where podcast_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, podcastId);
    final Cursor _cursor = this.__db.query(_statement);
    try {
      final int _cursorIndexOfPodcastId = _cursor.getColumnIndexOrThrow("podcast_id");
      final int _cursorIndexOfEpisodeId = _cursor.getColumnIndexOrThrow("episode_id");
      final int _cursorIndexOfComplete = _cursor.getColumnIndexOrThrow("complete");
      final int _cursorIndexOfTotalLength = _cursor.getColumnIndexOrThrow("total_length");
      final List<Download> _result = new ArrayList<Download>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Download _item;
        _item = new Download();
        _item.podcastId = _cursor.getLong(_cursorIndexOfPodcastId);
        _item.episodeId = _cursor.getInt(_cursorIndexOfEpisodeId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfComplete);
        _item.complete = _tmp != 0;
        _item.totalLength = _cursor.getLong(_cursorIndexOfTotalLength);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertDownload(final Download value) {
    // setTransactionSuccessful is reached only if the insert returns normally; endTransaction then
    // commits, or rolls back when an exception skipped that call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDownload.insert(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteDownloadList(final List<Download> value) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfDownload.handleMultiple(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertDownloads(final Download... downloads) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfDownload.insert(downloads);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Download> getCompletedDownloads() {
    final String _sql = "SELECT * FROM download where complete = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = this.__db.query(_statement);
    try {
      final int _cursorIndexOfPodcastId = _cursor.getColumnIndexOrThrow("podcast_id");
      final int _cursorIndexOfEpisodeId = _cursor.getColumnIndexOrThrow("episode_id");
      final int _cursorIndexOfComplete = _cursor.getColumnIndexOrThrow("complete");
      final int _cursorIndexOfTotalLength = _cursor.getColumnIndexOrThrow("total_length");
      final List<Download> _result = new ArrayList<Download>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Download _item;
        _item = new Download();
        _item.podcastId = _cursor.getLong(_cursorIndexOfPodcastId);
        _item.episodeId = _cursor.getInt(_cursorIndexOfEpisodeId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfComplete);
        _item.complete = _tmp != 0;
        _item.totalLength = _cursor.getLong(_cursorIndexOfTotalLength);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteCompletedDownloads(final long podcastId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCompleted.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, podcastId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteCompleted.release(_stmt);
    }
  }
}
