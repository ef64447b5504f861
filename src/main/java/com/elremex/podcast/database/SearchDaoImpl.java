/*
 * Stores search words with a date value in the search table, and reads them back through a Room
 * database handle. insert writes one entry with replace-on-conflict, findRecentSearches returns at
 * most the ten latest entries by date, and deleteAll empties the table. Both writes run in their
 * own transaction, committed only if the statement completes.
 */
package com.elremex.podcast.database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class SearchDaoImpl implements SearchDao {
  private final android.arch.persistence.room.RoomDatabase __db;

  private final android.arch.persistence.room.EntityInsertionAdapter __insertionAdapterOfSearchEntry;

  private final android.arch.persistence.room.SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SearchDaoImpl(android.arch.persistence.room.RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSearchEntry = new android.arch.persistence.room.EntityInsertionAdapter<SearchEntry>(__db) {
      @Override
      public String createQuery() {
        // A conflicting row is replaced rather than making the insert fail.
        return "INSERT OR REPLACE INTO `search`(`word`,`date`) VALUES (?,?)";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, SearchEntry value) {
        // A null word is stored as SQL NULL instead of being passed to bindString.
        if (value.word == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.word);
        }
        stmt.bindLong(2, value.date);
      }
    };
    this.__preparedStmtOfDeleteAll = new android.arch.persistence.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from search";
        return _query;
      }
    };
  }

  @Override
  public List<SearchEntry> findRecentSearches() {
    // Newest first by the date value and capped at 10 rows; rows with equal dates have no fixed
    // order among themselves.
    final String _sql = "SELECT * FROM search order by date desc limit 10";
    final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfWord = _cursor.getColumnIndexOrThrow("word");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      // Fewer than ten rows gives a shorter list, and an empty table gives an empty list, not
      // null.
      final List<SearchEntry> _result = new ArrayList<SearchEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SearchEntry _item;
        final String _tmpWord;
        _tmpWord = _cursor.getString(_cursorIndexOfWord);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        _item = new SearchEntry(_tmpWord,_tmpDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(SearchEntry entry) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfSearchEntry.insert(entry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    final android.arch.persistence.db.SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes every row; on an empty table it completes without error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
