/*
 * Implements EpisodeDao with Room over the episode table. Writes go through an insertion adapter,
 * precompiled shared statements or a per-call statement, each inside its own transaction, and
 * reads copy cursor rows into Episode objects field by field. Single-row lookups return null when
 * nothing matches, and list reads return a possibly empty list. Queries from
 * RoomSQLiteQuery.acquire and statements taken from the shared statements are given back in
 * finally blocks. The insert and every read block handle the same thirteen columns, so changing
 * Episode's stored fields means editing the INSERT text, its bind and each read block together.
 */
package com.elremex.podcast.database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class EpisodeDaoImpl implements EpisodeDao {
  /**
   * Shared by every method: reads call query on it directly, and writes wrap their statement in
   * beginTransaction, setTransactionSuccessful and endTransaction on it.
   */
  private final android.arch.persistence.room.RoomDatabase __db;
  /**
   * Built once per DAO; Room's adapter compiles the INSERT text and calls bind for each Episode
   * passed to insert.
   */
  private final android.arch.persistence.room.EntityInsertionAdapter __insertionAdapterOfEpisode;
  private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter __deletionAdapterOfEpisode;
  /**
   * Each shared statement hands out a reused compiled statement through acquire, which the caller
   * returns with release.
   */
  private final android.arch.persistence.room.SharedSQLiteStatement clearPlayTimeStatement;
  private final android.arch.persistence.room.SharedSQLiteStatement updatePositionStatement;
  private final android.arch.persistence.room.SharedSQLiteStatement updatePlayTimeStatement;

  public EpisodeDaoImpl(android.arch.persistence.room.RoomDatabase __db) {
    this.__db = __db;
    // The anonymous adapters only supply SQL text and bindings; Room calls createQuery and bind
    // itself.
    this.__insertionAdapterOfEpisode = new android.arch.persistence.room.EntityInsertionAdapter<Episode>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means an episode that collides with an existing row on a table key
        // replaces that row whole, so play_position, play_time, play_complete and clear take
        // whatever the in-memory Episode holds rather than keeping the stored values.
        return "INSERT OR REPLACE INTO `episode`(`podcast_id`,`episode_id`,`title`,`pub_date`,`duration`,`url`,`download_size`,`play_position`,`total_length`,`play_complete`,`clear`,`image`,`play_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, Episode value) {
        // Bind indexes 1 to 13 must follow the column order in the INSERT text. Title, duration,
        // url, downloadSize and image may be null and take bindNull; the other fields are
        // primitives and always bind a value.
        stmt.bindLong(1, value.podcastId);
        stmt.bindLong(2, value.episodeId);
        if (value.title == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.title);
        }
        stmt.bindLong(4, value.pubDate);
        if (value.duration == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.duration);
        }
        if (value.url == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.url);
        }
        if (value.downloadSize == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.downloadSize);
        }
        stmt.bindLong(8, value.playPosition);
        stmt.bindLong(9, value.totalLength);
        // Booleans are stored as 1 or 0; the read blocks turn them back with != 0, so any non-zero
        // stored value reads as true.
        stmt.bindLong(10, value.playComplete ? 1 : 0);
        stmt.bindLong(11, value.cleared ? 1 : 0);
        if (value.image == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.image);
        }
        stmt.bindLong(13, value.playTime);
      }
    };
    // Matches on the same podcast_id and episode_id pair that Episode.equals compares; the passed
    // Episode's other fields play no part.
    this.__deletionAdapterOfEpisode = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<Episode>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `episode` WHERE `podcast_id` = ? AND `episode_id` = ?";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, Episode value) {
        stmt.bindLong(1, value.podcastId);
        stmt.bindLong(2, value.episodeId);
      }
    };
    // Resets play_time only on rows where it is positive, so rows already at zero are left
    // untouched and are not counted as changed.
    this.clearPlayTimeStatement = new android.arch.persistence.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update episode set play_time = 0 where play_time > 0";
        return _query;
      }
    };
    // Placeholders in order: play_position, total_length, play_complete, then the podcast_id and
    // episode_id key; updateEpisodeDetails binds indexes 1 to 5 in that same order.
    this.updatePositionStatement = new android.arch.persistence.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update episode set play_position = ?, total_length = ?, play_complete = ? where podcast_id = ? and episode_id = ?";
        return _query;
      }
    };
    // Sets only play_time for one key; updateProgress binds the time at index 1 and the key at 2
    // and 3.
    this.updatePlayTimeStatement = new android.arch.persistence.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update episode set play_time = ? where podcast_id = ? and episode_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertEpisodes(Episode... episodes) {
    // setTransactionSuccessful() is reached only if every insert returns normally.
    // endTransaction() runs in the finally block on every path, so a throw partway through skips
    // setTransactionSuccessful().
    __db.beginTransaction();
    try {
      // The adapter binds and executes one INSERT OR REPLACE per array element, so an exception on
      // any element rolls back the earlier ones of the same call; an empty array changes nothing
      // and commits an empty transaction.
      __insertionAdapterOfEpisode.insert(episodes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Episode getEpisode(final long podcastId, final int episodeId) {
    final String _sql = "SELECT * FROM episode WHERE podcast_id = ? AND episode_id = ?";
    // The second argument is the number of placeholders; the pooled query must be handed back with
    // release, which the finally block does after closing the cursor.
    final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, podcastId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, episodeId);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before any row is read; a missing column
      // throws IllegalArgumentException instead of giving -1.
      final int _cursorIndexOfPodcastId = _cursor.getColumnIndexOrThrow("podcast_id");
      final int _cursorIndexOfEpisodeId = _cursor.getColumnIndexOrThrow("episode_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfPubDate = _cursor.getColumnIndexOrThrow("pub_date");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfDownloadSize = _cursor.getColumnIndexOrThrow("download_size");
      final int _cursorIndexOfPlayPosition = _cursor.getColumnIndexOrThrow("play_position");
      final int _cursorIndexOfTotalLength = _cursor.getColumnIndexOrThrow("total_length");
      final int _cursorIndexOfPlayComplete = _cursor.getColumnIndexOrThrow("play_complete");
      final int _cursorIndexOfCleared = _cursor.getColumnIndexOrThrow("clear");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfPlayTime = _cursor.getColumnIndexOrThrow("play_time");
      final Episode _result;
      // With no matching row moveToFirst fails and the method returns null, so callers must check
      // for it; if several rows matched, only the first would be read.
      if(_cursor.moveToFirst()) {
        // A freshly built Episode leaves podcast and file null and selected and hidden false,
        // since those have no column here.
        _result = new Episode();
        _result.podcastId = _cursor.getLong(_cursorIndexOfPodcastId);
        _result.episodeId = _cursor.getInt(_cursorIndexOfEpisodeId);
        // getString gives null for a NULL column, so the bindNull cases of the insert come back as
        // null fields.
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.pubDate = _cursor.getLong(_cursorIndexOfPubDate);
        _result.duration = _cursor.getString(_cursorIndexOfDuration);
        _result.url = _cursor.getString(_cursorIndexOfUrl);
        _result.downloadSize = _cursor.getString(_cursorIndexOfDownloadSize);
        _result.playPosition = _cursor.getInt(_cursorIndexOfPlayPosition);
        _result.totalLength = _cursor.getInt(_cursorIndexOfTotalLength);
        _result.playComplete = _cursor.getInt(_cursorIndexOfPlayComplete) != 0;
        _result.cleared = _cursor.getInt(_cursorIndexOfCleared) != 0;
        _result.image = _cursor.getString(_cursorIndexOfImage);
        _result.playTime = _cursor.getLong(_cursorIndexOfPlayTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the podcast's episode with the highest episode id.
  @Override
  public Episode getLatestEpisode(final long podcastId) {
    // Sorting by episode_id descending and keeping one row picks the highest id: for stored ids 3,
    // 7 and 5 the result is episode 7. Publication date plays no part, and a podcast with no rows
    // yields null.
    final String _sql = "SELECT * FROM episode WHERE podcast_id = ? order by episode_id desc limit 1";
    final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, podcastId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPodcastId = _cursor.getColumnIndexOrThrow("podcast_id");
      final int _cursorIndexOfEpisodeId = _cursor.getColumnIndexOrThrow("episode_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfPubDate = _cursor.getColumnIndexOrThrow("pub_date");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfDownloadSize = _cursor.getColumnIndexOrThrow("download_size");
      final int _cursorIndexOfPlayPosition = _cursor.getColumnIndexOrThrow("play_position");
      final int _cursorIndexOfTotalLength = _cursor.getColumnIndexOrThrow("total_length");
      final int _cursorIndexOfPlayComplete = _cursor.getColumnIndexOrThrow("play_complete");
      final int _cursorIndexOfCleared = _cursor.getColumnIndexOrThrow("clear");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfPlayTime = _cursor.getColumnIndexOrThrow("play_time");
      final Episode _result;
      if(_cursor.moveToFirst()) {
        _result = new Episode();
        _result.podcastId = _cursor.getLong(_cursorIndexOfPodcastId);
        _result.episodeId = _cursor.getInt(_cursorIndexOfEpisodeId);
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.pubDate = _cursor.getLong(_cursorIndexOfPubDate);
        _result.duration = _cursor.getString(_cursorIndexOfDuration);
        _result.url = _cursor.getString(_cursorIndexOfUrl);
        _result.downloadSize = _cursor.getString(_cursorIndexOfDownloadSize);
        _result.playPosition = _cursor.getInt(_cursorIndexOfPlayPosition);
        _result.totalLength = _cursor.getInt(_cursorIndexOfTotalLength);
        _result.playComplete = _cursor.getInt(_cursorIndexOfPlayComplete) != 0;
        _result.cleared = _cursor.getInt(_cursorIndexOfCleared) != 0;
        _result.image = _cursor.getString(_cursorIndexOfImage);
        _result.playTime = _cursor.getLong(_cursorIndexOfPlayTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns only the episodes that have a recorded play time.
  @Override
  public List<Episode> getAllEpisodes() {
    // play_time must be strictly positive, so rows reset by clearEpisodes drop out; with no ORDER
    // BY the row order is whatever SQLite returns.
    final String _sql = "SELECT * FROM episode WHERE play_time > 0";
    final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPodcastId = _cursor.getColumnIndexOrThrow("podcast_id");
      final int _cursorIndexOfEpisodeId = _cursor.getColumnIndexOrThrow("episode_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfPubDate = _cursor.getColumnIndexOrThrow("pub_date");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfDownloadSize = _cursor.getColumnIndexOrThrow("download_size");
      final int _cursorIndexOfPlayPosition = _cursor.getColumnIndexOrThrow("play_position");
      final int _cursorIndexOfTotalLength = _cursor.getColumnIndexOrThrow("total_length");
      final int _cursorIndexOfPlayComplete = _cursor.getColumnIndexOrThrow("play_complete");
      final int _cursorIndexOfCleared = _cursor.getColumnIndexOrThrow("clear");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfPlayTime = _cursor.getColumnIndexOrThrow("play_time");
      // The list is pre-sized from the cursor's row count; moveToNext starts before the first row,
      // so each row is visited once and no rows gives an empty list, never null.
      final List<Episode> _result = new ArrayList<Episode>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Episode _item;
        _item = new Episode();
        _item.podcastId = _cursor.getLong(_cursorIndexOfPodcastId);
        _item.episodeId = _cursor.getInt(_cursorIndexOfEpisodeId);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.pubDate = _cursor.getLong(_cursorIndexOfPubDate);
        _item.duration = _cursor.getString(_cursorIndexOfDuration);
        _item.url = _cursor.getString(_cursorIndexOfUrl);
        _item.downloadSize = _cursor.getString(_cursorIndexOfDownloadSize);
        _item.playPosition = _cursor.getInt(_cursorIndexOfPlayPosition);
        _item.totalLength = _cursor.getInt(_cursorIndexOfTotalLength);
        _item.playComplete = _cursor.getInt(_cursorIndexOfPlayComplete) != 0;
        _item.cleared = _cursor.getInt(_cursorIndexOfCleared) != 0;
        _item.image = _cursor.getString(_cursorIndexOfImage);
        _item.playTime = _cursor.getLong(_cursorIndexOfPlayTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Episode> getEpisodesByPodcast(final long id) {
    // Every row of the podcast is returned, including rows flagged by deleteEpisodes and finished
    // ones, so callers filter on cleared or playComplete themselves.
    final String _sql = "SELECT * FROM episode WHERE podcast_id = ?";
    // An id with no rows gives an empty list.
    final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPodcastId = _cursor.getColumnIndexOrThrow("podcast_id");
      final int _cursorIndexOfEpisodeId = _cursor.getColumnIndexOrThrow("episode_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfPubDate = _cursor.getColumnIndexOrThrow("pub_date");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfDownloadSize = _cursor.getColumnIndexOrThrow("download_size");
      final int _cursorIndexOfPlayPosition = _cursor.getColumnIndexOrThrow("play_position");
      final int _cursorIndexOfTotalLength = _cursor.getColumnIndexOrThrow("total_length");
      final int _cursorIndexOfPlayComplete = _cursor.getColumnIndexOrThrow("play_complete");
      final int _cursorIndexOfCleared = _cursor.getColumnIndexOrThrow("clear");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfPlayTime = _cursor.getColumnIndexOrThrow("play_time");
      final List<Episode> _result = new ArrayList<Episode>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Episode _item;
        _item = new Episode();
        _item.podcastId = _cursor.getLong(_cursorIndexOfPodcastId);
        _item.episodeId = _cursor.getInt(_cursorIndexOfEpisodeId);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.pubDate = _cursor.getLong(_cursorIndexOfPubDate);
        _item.duration = _cursor.getString(_cursorIndexOfDuration);
        _item.url = _cursor.getString(_cursorIndexOfUrl);
        _item.downloadSize = _cursor.getString(_cursorIndexOfDownloadSize);
        _item.playPosition = _cursor.getInt(_cursorIndexOfPlayPosition);
        _item.totalLength = _cursor.getInt(_cursorIndexOfTotalLength);
        _item.playComplete = _cursor.getInt(_cursorIndexOfPlayComplete) != 0;
        _item.cleared = _cursor.getInt(_cursorIndexOfCleared) != 0;
        _item.image = _cursor.getString(_cursorIndexOfImage);
        _item.playTime = _cursor.getLong(_cursorIndexOfPlayTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Despite the method name no row is removed: the shared statement only zeroes play_time where it
   * is positive, which empties the result of getAllEpisodes.
   */
  @Override
  public void clearEpisodes() {
    // Every acquire() in this class is paired with release(_stmt) in the finally block, after
    // endTransaction(), so the statement is passed back on both the normal and the throwing path.
    final android.arch.persistence.db.SupportSQLiteStatement _stmt = clearPlayTimeStatement.acquire();
    __db.beginTransaction();
    try {
      // The affected-row count returned by executeUpdateDelete is ignored, so a call that changes
      // nothing reports nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      clearPlayTimeStatement.release(_stmt);
    }
  }

  // Marks the episodes as cleared; the rows stay in the table.
  @Override
  public void deleteEpisodes(final long podcastId, final List<Integer> episodeIds) {
    StringBuilder _stringBuilder = android.arch.persistence.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("update episode set clear = 1 where podcast_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and episode_id in (");
    // One placeholder is appended per list entry: for ids [4, 9] the text ends in episode_id in
    // (?,?), index 1 takes podcastId, index 2 takes 4 and index 3 takes 9. An empty list gives in
    // (), which SQLite accepts as an empty set, so nothing is updated. The list size plus one must
    // stay within SQLite's limit on bound parameters.
    final int _inputSize = episodeIds.size();
    android.arch.persistence.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The SQL text depends on the list size, so a new statement is compiled on each call instead
    // of using a shared one.
    final android.arch.persistence.db.SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    // Indexes are bound straight onto the compiled statement, so they must follow the placeholder
    // order built above.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, podcastId);
    _argIndex = 2;
    for (Integer _item : episodeIds) {
      // A null entry binds NULL, and episode_id in (NULL) is never true, so a null id matches no
      // row while the other ids are still updated.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item.intValue());
      }
      _argIndex ++;
    }
    // All values are bound before the transaction brackets the write.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes one episode's play_time; an unknown podcastId and episodeId pair matches no row and the
   * call returns without error. A playTime of 0 or less drops the episode from getAllEpisodes.
   */
  @Override
  public void updateProgress(final long podcastId, final int episodeId, final long playTime) {
    final android.arch.persistence.db.SupportSQLiteStatement _stmt = updatePlayTimeStatement.acquire();
    __db.beginTransaction();
    try {
      // Binding happens inside the try, so a failing bind still ends the transaction and releases
      // the shared statement.
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, playTime);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, podcastId);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, episodeId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      updatePlayTimeStatement.release(_stmt);
    }
  }

  /**
   * Writes play_position, total_length and play_complete for one key, leaving play_time and clear
   * as they were.
   */
  @Override
  public void updateEpisodeDetails(final long podcastId, final int episodeId,
      final long playPosition, final long totalLength, final boolean playComplete) {
    final android.arch.persistence.db.SupportSQLiteStatement _stmt = updatePositionStatement.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // playPosition and totalLength arrive as long and are bound with bindLong, while the read
      // blocks fetch these columns with getInt into Episode's int fields.
      _stmt.bindLong(_argIndex, playPosition);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, totalLength);
      _argIndex = 3;
      // Setting playComplete to true drops the episode from getUnfinishedEpisodesSince, which keeps only
      // play_complete = 0.
      _stmt.bindLong(_argIndex, playComplete ? 1 : 0);
      _argIndex = 4;
      _stmt.bindLong(_argIndex, podcastId);
      _argIndex = 5;
      _stmt.bindLong(_argIndex, episodeId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      updatePositionStatement.release(_stmt);
    }
  }

  // Unfinished episodes of a podcast published at or after the given date.
  @Override
  public List<Episode> getUnfinishedEpisodesSince(final long podcastId, final long sinceDate) {
    // pub_date >= ? is inclusive: with sinceDate 1000 an episode whose pubDate is exactly 1000 is
    // returned and one at 999 is not. Rows with clear set are not filtered out.
    final String _sql = "SELECT * FROM episode WHERE podcast_id = ? AND pub_date >= ? AND play_complete = 0";
    final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, podcastId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, sinceDate);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPodcastId = _cursor.getColumnIndexOrThrow("podcast_id");
      final int _cursorIndexOfEpisodeId = _cursor.getColumnIndexOrThrow("episode_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfPubDate = _cursor.getColumnIndexOrThrow("pub_date");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfDownloadSize = _cursor.getColumnIndexOrThrow("download_size");
      final int _cursorIndexOfPlayPosition = _cursor.getColumnIndexOrThrow("play_position");
      final int _cursorIndexOfTotalLength = _cursor.getColumnIndexOrThrow("total_length");
      final int _cursorIndexOfPlayComplete = _cursor.getColumnIndexOrThrow("play_complete");
      final int _cursorIndexOfCleared = _cursor.getColumnIndexOrThrow("clear");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfPlayTime = _cursor.getColumnIndexOrThrow("play_time");
      // A podcast with no unfinished episodes since the date yields an empty list, not null.
      final List<Episode> _result = new ArrayList<Episode>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Episode _item;
        _item = new Episode();
        _item.podcastId = _cursor.getLong(_cursorIndexOfPodcastId);
        _item.episodeId = _cursor.getInt(_cursorIndexOfEpisodeId);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.pubDate = _cursor.getLong(_cursorIndexOfPubDate);
        _item.duration = _cursor.getString(_cursorIndexOfDuration);
        _item.url = _cursor.getString(_cursorIndexOfUrl);
        _item.downloadSize = _cursor.getString(_cursorIndexOfDownloadSize);
        _item.playPosition = _cursor.getInt(_cursorIndexOfPlayPosition);
        _item.totalLength = _cursor.getInt(_cursorIndexOfTotalLength);
        _item.playComplete = _cursor.getInt(_cursorIndexOfPlayComplete) != 0;
        _item.cleared = _cursor.getInt(_cursorIndexOfCleared) != 0;
        _item.image = _cursor.getString(_cursorIndexOfImage);
        _item.playTime = _cursor.getLong(_cursorIndexOfPlayTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Builds the IN list as deleteEpisodes does but reads instead of writing; rows come in SQLite's
   * order rather than the order of episodeIds, ids with no row are simply absent, and an id listed
   * twice still yields its row once.
   */
  @Override
  public List<Episode> getEpisodesByIds(final long podcastId, final List<Integer> episodeIds) {
    StringBuilder _stringBuilder = android.arch.persistence.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM episode WHERE podcast_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND episode_id in (");
    final int _inputSize = episodeIds.size();
    android.arch.persistence.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Room needs the total placeholder count up front: one for podcastId plus one per id, so three
    // ids give 4 and bind indexes 1 to 4.
    final int _argCount = 1 + _inputSize;
    final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, podcastId);
    _argIndex = 2;
    // A null entry binds NULL and matches nothing, as in deleteEpisodes.
    for (Integer _item : episodeIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item.intValue());
      }
      _argIndex ++;
    }
    // The query runs only after every argument is bound and, like the other reads, outside any
    // explicit transaction.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPodcastId = _cursor.getColumnIndexOrThrow("podcast_id");
      final int _cursorIndexOfEpisodeId = _cursor.getColumnIndexOrThrow("episode_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfPubDate = _cursor.getColumnIndexOrThrow("pub_date");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfDownloadSize = _cursor.getColumnIndexOrThrow("download_size");
      final int _cursorIndexOfPlayPosition = _cursor.getColumnIndexOrThrow("play_position");
      final int _cursorIndexOfTotalLength = _cursor.getColumnIndexOrThrow("total_length");
      final int _cursorIndexOfPlayComplete = _cursor.getColumnIndexOrThrow("play_complete");
      final int _cursorIndexOfCleared = _cursor.getColumnIndexOrThrow("clear");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfPlayTime = _cursor.getColumnIndexOrThrow("play_time");
      final List<Episode> _result = new ArrayList<Episode>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Episode _item_1;
        _item_1 = new Episode();
        _item_1.podcastId = _cursor.getLong(_cursorIndexOfPodcastId);
        _item_1.episodeId = _cursor.getInt(_cursorIndexOfEpisodeId);
        _item_1.title = _cursor.getString(_cursorIndexOfTitle);
        _item_1.pubDate = _cursor.getLong(_cursorIndexOfPubDate);
        _item_1.duration = _cursor.getString(_cursorIndexOfDuration);
        _item_1.url = _cursor.getString(_cursorIndexOfUrl);
        _item_1.downloadSize = _cursor.getString(_cursorIndexOfDownloadSize);
        _item_1.playPosition = _cursor.getInt(_cursorIndexOfPlayPosition);
        _item_1.totalLength = _cursor.getInt(_cursorIndexOfTotalLength);
        _item_1.playComplete = _cursor.getInt(_cursorIndexOfPlayComplete) != 0;
        _item_1.cleared = _cursor.getInt(_cursorIndexOfCleared) != 0;
        _item_1.image = _cursor.getString(_cursorIndexOfImage);
        _item_1.playTime = _cursor.getLong(_cursorIndexOfPlayTime);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
