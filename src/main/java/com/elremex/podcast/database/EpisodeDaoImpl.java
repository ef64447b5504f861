package com.elremex.podcast.database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the episode table. A row is addressed by the pair podcast_id and episode_id:
 * every keyed query, update and delete matches on both.
 */
public class EpisodeDaoImpl implements EpisodeDao {
  private final android.arch.b.b.f __db;
  private final android.arch.b.b.c_2 __insertionAdapterOfEpisode;
  private final android.arch.b.b.b_2 __deletionAdapterOfEpisode;
  private final android.arch.b.b.j clearPlayTimeStatement;
  private final android.arch.b.b.j updatePositionStatement;
  private final android.arch.b.b.j updatePlayTimeStatement;

  /**
   * All SQL with a fixed shape is set up here once and reused on each call. Only deleteEpisodes
   * and getEpisodesByIds build their text per call, because their placeholder count follows the
   * length of the list passed in.
   */
  public EpisodeDaoImpl(android.arch.b.b.f __db) {
    this.__db = __db;
    this.__insertionAdapterOfEpisode = new android.arch.b.b.c_2<Episode>(__db) {
      @Override
      public String a() {
        // On a uniqueness conflict SQLite deletes the old row and inserts the new one. Every
        // column is overwritten, including play_time, play_position and clear, with whatever the
        // Episode object carries.
        return "INSERT OR REPLACE INTO `episode`(`podcast_id`,`episode_id`,`title`,`pub_date`,`duration`,`url`,`download_size`,`play_position`,`total_length`,`play_complete`,`clear`,`image`,`play_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void a(android.arch.b.a.f stmt, Episode value) {
        // Bind indexes 1 to 13 must follow the column order in the INSERT text. Title, duration,
        // url, downloadSize and image may be null and take the one-argument call; the other fields
        // are primitives and always bind a value.
        stmt.a(1, value.podcastId);
        stmt.a(2, value.episodeId);
        if (value.title == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.title);
        }
        stmt.a(4, value.pubDate);
        if (value.duration == null) {
          stmt.a(5);
        } else {
          stmt.a(5, value.duration);
        }
        if (value.url == null) {
          stmt.a(6);
        } else {
          stmt.a(6, value.url);
        }
        if (value.downloadSize == null) {
          stmt.a(7);
        } else {
          stmt.a(7, value.downloadSize);
        }
        stmt.a(8, value.playPosition);
        stmt.a(9, value.totalLength);
        // Booleans are stored as 1 or 0. The readers treat any nonzero value as true.
        stmt.a(10, value.playComplete ? 1 : 0);
        stmt.a(11, value.cleared ? 1 : 0);
        if (value.image == null) {
          stmt.a(12);
        } else {
          stmt.a(12, value.image);
        }
        stmt.a(13, value.playTime);
      }
    };
    this.__deletionAdapterOfEpisode = new android.arch.b.b.b_2<Episode>(__db) {
      @Override
      public String a() {
        // Rows are matched on both key columns, so episodes with the same episode_id under other
        // podcasts are untouched.
        return "DELETE FROM `episode` WHERE `podcast_id` = ? AND `episode_id` = ?";
      }

      @Override
      public void a(android.arch.b.a.f stmt, Episode value) {
        stmt.a(1, value.podcastId);
        stmt.a(2, value.episodeId);
      }
    };
    this.clearPlayTimeStatement = new android.arch.b.b.j(__db) {
      @Override
      public String a() {
        // Only rows with a positive play_time are touched. Rows already at 0 or below keep their
        // value.
        final String _query = "update episode set play_time = 0 where play_time > 0";
        return _query;
      }
    };
    this.updatePositionStatement = new android.arch.b.b.j(__db) {
      @Override
      public String a() {
        // Placeholders are filled in this order: play_position, total_length, play_complete,
        // podcast_id, episode_id. updateEpisodeDetails binds them as indexes 1 to 5 in that order.
        final String _query = "update episode set play_position = ?, total_length = ?, play_complete = ? where podcast_id = ? and episode_id = ?";
        return _query;
      }
    };
    this.updatePlayTimeStatement = new android.arch.b.b.j(__db) {
      @Override
      public String a() {
        final String _query = "update episode set play_time = ? where podcast_id = ? and episode_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertEpisodes(Episode... episodes) {
    // i() is reached only if every insert returns normally. h() runs in the finally block on every
    // path, so a throw partway through skips i().
    __db.g();
    try {
      __insertionAdapterOfEpisode.a(episodes);
      __db.i();
    } finally {
      __db.h();
    }
  }

  @Override
  public Episode getEpisode(final long podcastId, final int episodeId) {
    // Returns null when no row matches both ids.
    final String _sql = "SELECT * FROM episode WHERE podcast_id = ? AND episode_id = ?";
    final android.arch.b.b.i _statement = android.arch.b.b.i.a(_sql, 2);
    int _argIndex = 1;
    _statement.a(_argIndex, podcastId);
    _argIndex = 2;
    _statement.a(_argIndex, episodeId);
    final Cursor _cursor = __db.a(_statement);
    try {
      // All column indexes are looked up before the cursor is moved. A missing column throws
      // IllegalArgumentException even when the query matched no rows.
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
      // Only the first row is read; any further matching rows are ignored.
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
      _statement.b();
    }
  }

  // Returns the podcast's episode with the highest episode id.
  @Override
  public Episode getEpisodeById(final long podcastId) {
    // Returns null when the podcast has no rows. Rows with clear = 1 are still candidates.
    final String _sql = "SELECT * FROM episode WHERE podcast_id = ? order by episode_id desc limit 1";
    final android.arch.b.b.i _statement = android.arch.b.b.i.a(_sql, 1);
    int _argIndex = 1;
    _statement.a(_argIndex, podcastId);
    final Cursor _cursor = __db.a(_statement);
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
      _statement.b();
    }
  }

  // Returns only the episodes that have a recorded play time.
  @Override
  public List<Episode> getAllEpisodes() {
    // Rows with play_time at 0 or below are left out. After clearEpisodes, this returns an empty
    // list until updateProgress sets a positive time again.
    final String _sql = "SELECT * FROM episode WHERE play_time > 0";
    final android.arch.b.b.i _statement = android.arch.b.b.i.a(_sql, 0);
    final Cursor _cursor = __db.a(_statement);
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
      // The list is sized to the cursor's row count. An empty result gives an empty list, never
      // null.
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
      _statement.b();
    }
  }

  @Override
  public List<Episode> getEpisodesByPodcast(final long id) {
    // Rows marked by deleteEpisodes still have clear = 1 and are returned here. Callers that hide
    // them must check the cleared field.
    final String _sql = "SELECT * FROM episode WHERE podcast_id = ?";
    final android.arch.b.b.i _statement = android.arch.b.b.i.a(_sql, 1);
    int _argIndex = 1;
    _statement.a(_argIndex, id);
    final Cursor _cursor = __db.a(_statement);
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
      _statement.b();
    }
  }

  @Override
  public void clearEpisodes() {
    // Every c() in this class is paired with a(_stmt) in the finally block, after h(), so the
    // statement is passed back on both the normal and the throwing path.
    final android.arch.b.a.f _stmt = clearPlayTimeStatement.c();
    __db.g();
    try {
      // This applies to all podcasts, not just one. Only play_time changes; the rows themselves
      // stay.
      _stmt.a();
      __db.i();
    } finally {
      __db.h();
      clearPlayTimeStatement.a(_stmt);
    }
  }

  // Marks the episodes as cleared; the rows stay in the table.
  @Override
  public void deleteEpisodes(final long podcastId, final List<Integer> episodeIds) {
    // The SQL text depends on the list size, so it is assembled on each call instead of being held
    // in a field.
    StringBuilder _stringBuilder = android.arch.b.b.b.a_2.a();
    _stringBuilder.append("update episode set clear = 1 where podcast_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and episode_id in (");
    final int _inputSize = episodeIds.size();
    // The placeholder count passed here is the list size. The bind loop below must fill exactly
    // that many indexes, starting at 2.
    android.arch.b.b.b.a_2.a(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final android.arch.b.a.f _stmt = __db.a(_sql);
    // Index 1 is the podcast id; list entries take indexes 2 through size + 1, in iteration order.
    int _argIndex = 1;
    _stmt.a(_argIndex, podcastId);
    _argIndex = 2;
    for (Integer _item : episodeIds) {
      // A null entry never matches, because episode_id IN (NULL) is not true in SQL. Duplicate ids
      // just repeat a value in the IN list.
      if (_item == null) {
        _stmt.a(_argIndex);
      } else {
        _stmt.a(_argIndex, _item.intValue());
      }
      _argIndex ++;
    }
    // All values are bound before h() and i() bracket the write.
    __db.g();
    try {
      _stmt.a();
      __db.i();
    } finally {
      __db.h();
    }
  }

  @Override
  public void updateProgress(final long podcastId, final int episodeId, final long playTime) {
    // If no row has this podcast_id and episode_id, the update changes nothing and raises no
    // error.
    final android.arch.b.a.f _stmt = updatePlayTimeStatement.c();
    __db.g();
    try {
      int _argIndex = 1;
      // Index order matches the SQL: play_time, then podcast_id, then episode_id.
      _stmt.a(_argIndex, playTime);
      _argIndex = 2;
      _stmt.a(_argIndex, podcastId);
      _argIndex = 3;
      _stmt.a(_argIndex, episodeId);
      _stmt.a();
      __db.i();
    } finally {
      __db.h();
      updatePlayTimeStatement.a(_stmt);
    }
  }

  @Override
  public void updateEpisodeDetails(final long podcastId, final int episodeId,
      final long playPosition, final long totalLength, final boolean playComplete) {
    final android.arch.b.a.f _stmt = updatePositionStatement.c();
    __db.g();
    try {
      int _argIndex = 1;
      _stmt.a(_argIndex, playPosition);
      _argIndex = 2;
      _stmt.a(_argIndex, totalLength);
      _argIndex = 3;
      // Setting playComplete to true drops the episode from getEpisodesBetween, which keeps only
      // play_complete = 0.
      _stmt.a(_argIndex, playComplete ? 1 : 0);
      _argIndex = 4;
      _stmt.a(_argIndex, podcastId);
      _argIndex = 5;
      _stmt.a(_argIndex, episodeId);
      _stmt.a();
      __db.i();
    } finally {
      __db.h();
      updatePositionStatement.a(_stmt);
    }
  }

  // Unfinished episodes of a podcast published at or after the given date.
  @Override
  public List<Episode> getEpisodesBetween(final long podcastId, final long sinceDate) {
    // sinceDate is inclusive and is compared against pub_date as stored, so it must use the same
    // unit. Rows with clear = 1 are not filtered out.
    final String _sql = "SELECT * FROM episode WHERE podcast_id = ? AND pub_date >= ? AND play_complete = 0";
    final android.arch.b.b.i _statement = android.arch.b.b.i.a(_sql, 2);
    int _argIndex = 1;
    _statement.a(_argIndex, podcastId);
    _argIndex = 2;
    _statement.a(_argIndex, sinceDate);
    final Cursor _cursor = __db.a(_statement);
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
      _statement.b();
    }
  }

  @Override
  public List<Episode> getEpisodesByIds(final long podcastId, final List<Integer> episodeIds) {
    StringBuilder _stringBuilder = android.arch.b.b.b.a_2.a();
    _stringBuilder.append("SELECT * FROM episode WHERE podcast_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND episode_id in (");
    final int _inputSize = episodeIds.size();
    android.arch.b.b.b.a_2.a(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One placeholder for podcast_id plus one per list entry. For example, three ids give 4
    // arguments.
    final int _argCount = 1 + _inputSize;
    final android.arch.b.b.i _statement = android.arch.b.b.i.a(_sql, _argCount);
    int _argIndex = 1;
    _statement.a(_argIndex, podcastId);
    _argIndex = 2;
    for (Integer _item : episodeIds) {
      // Null entries match no row. Duplicate ids do not produce duplicate rows in the result.
      if (_item == null) {
        _statement.a(_argIndex);
      } else {
        _statement.a(_argIndex, _item.intValue());
      }
      _argIndex ++;
    }
    // There is no ORDER BY, so the result order is not tied to the order of episodeIds.
    final Cursor _cursor = __db.a(_statement);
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
      _statement.b();
    }
  }
}
