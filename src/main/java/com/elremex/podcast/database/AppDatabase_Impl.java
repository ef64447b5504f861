/*
 * Implements the Room database for four tables. createOpenHelper hands Room a callback whose
 * delegate creates, drops and checks the tables and records mDatabase on open. Each DAO getter
 * builds its DAO lazily, at most once, under a lock on this database object, and returns that same
 * object afterwards. clearAllTables and the invalidation tracker name the same four tables. A new
 * or changed table therefore needs matching edits in createAllTables, dropAllTables,
 * validateMigration, clearAllTables and createInvalidationTracker.
 */
package com.elremex.podcast.database;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {

    /**
     * Each DAO field is volatile so that a DAO assigned inside the lock is seen fully built by
     * threads that read the field without taking the lock. Null means the DAO has not been built
     * yet.
     */
    private volatile EpisodeDao episodeDao;
    private volatile PodcastDao podcastDao;
    private volatile SearchDao searchDao;
    private volatile DownloadDao downloadDao;


    /**
     * The delegate is built with schema version 1. RoomOpenHelper compares that number with the
     * version stored in the file to decide between creating the tables and running migrations
     * followed by validateMigration.
     */
    @Override
    protected android.arch.persistence.db.SupportSQLiteOpenHelper createOpenHelper(android.arch.persistence.room.DatabaseConfiguration configuration) {
        // The first string after the callback is the same literal that createAllTables writes as
        // identity_hash into room_master_table.
        android.arch.persistence.room.RoomOpenHelper callback = new android.arch.persistence.room.RoomOpenHelper(configuration, new android.arch.persistence.room.RoomOpenHelper.Delegate(1) {
            // Each drop uses IF EXISTS, so this succeeds on a file missing any of the tables. No
            // table declares a foreign key, so the drop order does not matter. room_master_table
            // is left in place.
            @Override
            public void dropAllTables(android.arch.persistence.db.SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `episode`");
                _db.execSQL("DROP TABLE IF EXISTS `podcast`");
                _db.execSQL("DROP TABLE IF EXISTS `search`");
                _db.execSQL("DROP TABLE IF EXISTS `download`");
            }

            // RoomOpenHelper calls this for a new file. Tables use IF NOT EXISTS but the indices
            // do not, so a run against a file that already holds the indices fails at the first
            // CREATE INDEX.
            @Override
            public void createAllTables(android.arch.persistence.db.SupportSQLiteDatabase _db) {
                // The composite key (podcast_id, episode_id) allows one row per episode per
                // podcast. This DDL and its index must stay in step with the expected set that
                // validateMigration builds, or validateMigration throws.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `episode` (`podcast_id` INTEGER NOT NULL, `episode_id` INTEGER NOT NULL, `title` TEXT NOT NULL, `pub_date` INTEGER NOT NULL, `duration` TEXT, `url` TEXT, `download_size` TEXT, `play_position` INTEGER NOT NULL, `total_length` INTEGER NOT NULL, `play_complete` INTEGER NOT NULL, `clear` INTEGER NOT NULL, `image` TEXT, `play_time` INTEGER NOT NULL, PRIMARY KEY(`podcast_id`, `episode_id`))");
                // This is a non-unique index on podcast_id, and validateMigration expects it under
                // exactly this name.
                _db.execSQL("CREATE  INDEX `index_episode_podcast_id` ON `episode` (`podcast_id`)");
                // podcast is keyed on podcast_id alone, so it holds one row per podcast. Its text
                // columns allow NULL, while the counts and times are NOT NULL integers.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `podcast` (`podcast_id` INTEGER NOT NULL, `last_modified` TEXT, `title` TEXT, `author` TEXT, `image` TEXT, `url` TEXT, `description` TEXT, `play_count` INTEGER NOT NULL, `sub_count` INTEGER NOT NULL, `subscription_time` INTEGER NOT NULL, `topping_time` INTEGER NOT NULL, PRIMARY KEY(`podcast_id`))");
                // search is keyed on word, so each word is held at most once; the next line
                // indexes its date column.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `search` (`word` TEXT NOT NULL, `date` INTEGER NOT NULL, PRIMARY KEY(`word`))");
                _db.execSQL("CREATE  INDEX `index_search_date` ON `search` (`date`)");
                // download uses the same (podcast_id, episode_id) key shape as episode, giving one
                // row per episode of a podcast, and the next line indexes podcast_id.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `download` (`podcast_id` INTEGER NOT NULL, `episode_id` INTEGER NOT NULL, `complete` INTEGER NOT NULL, `total_length` INTEGER NOT NULL, PRIMARY KEY(`podcast_id`, `episode_id`))");
                _db.execSQL("CREATE  INDEX `index_download_podcast_id` ON `download` (`podcast_id`)");
                // room_master_table holds one identity row that RoomOpenHelper reads on later
                // opens to check that the file matches this schema. INSERT OR REPLACE overwrites
                // that row instead of adding a second one.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"8996f227a12ec79b452e67001afa4693\")");
            }

            @Override
            public void onOpen(android.arch.persistence.db.SupportSQLiteDatabase _db) {
                // mDatabase is set to _db before internalInitInvalidationTracker(_db) runs and before
                // any entry of mCallbacks is handed _db.
                AppDatabase_Impl.this.mDatabase = _db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                // mCallbacks is null when none were registered, and its size is read once before
                // the loop.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // RoomOpenHelper calls this once for a new file, after createAllTables has built the
            // tables and the identity row.
            @Override
            protected void onCreate(android.arch.persistence.db.SupportSQLiteDatabase _db) {
                // Each entry of mCallbacks receives onCreate(_db). Nothing happens when it is null.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // Checks the tables in the order episode, podcast, search, download. It throws at the
            // first table whose stored shape differs, so the tables after it are not checked on
            // that run.
            @Override
            protected void validateMigration(android.arch.persistence.db.SupportSQLiteDatabase _db) {
                // Expected episode schema. Each entry gives the name, the declared type, whether
                // the column is NOT NULL, and its place in the PRIMARY KEY (0 when not part of
                // it). These entries mirror the CREATE TABLE in createAllTables.
                final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsEpisode = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(13);
                _columnsEpisode.put("podcast_id", new android.arch.persistence.room.util.TableInfo.Column("podcast_id", "INTEGER", true, 1));
                _columnsEpisode.put("episode_id", new android.arch.persistence.room.util.TableInfo.Column("episode_id", "INTEGER", true, 2));
                _columnsEpisode.put("title", new android.arch.persistence.room.util.TableInfo.Column("title", "TEXT", true, 0));
                _columnsEpisode.put("pub_date", new android.arch.persistence.room.util.TableInfo.Column("pub_date", "INTEGER", true, 0));
                _columnsEpisode.put("duration", new android.arch.persistence.room.util.TableInfo.Column("duration", "TEXT", false, 0));
                _columnsEpisode.put("url", new android.arch.persistence.room.util.TableInfo.Column("url", "TEXT", false, 0));
                _columnsEpisode.put("download_size", new android.arch.persistence.room.util.TableInfo.Column("download_size", "TEXT", false, 0));
                _columnsEpisode.put("play_position", new android.arch.persistence.room.util.TableInfo.Column("play_position", "INTEGER", true, 0));
                _columnsEpisode.put("total_length", new android.arch.persistence.room.util.TableInfo.Column("total_length", "INTEGER", true, 0));
                _columnsEpisode.put("play_complete", new android.arch.persistence.room.util.TableInfo.Column("play_complete", "INTEGER", true, 0));
                _columnsEpisode.put("clear", new android.arch.persistence.room.util.TableInfo.Column("clear", "INTEGER", true, 0));
                _columnsEpisode.put("image", new android.arch.persistence.room.util.TableInfo.Column("image", "TEXT", false, 0));
                _columnsEpisode.put("play_time", new android.arch.persistence.room.util.TableInfo.Column("play_time", "INTEGER", true, 0));
                final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysEpisode = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
                // The stored index must match this entry's name, its uniqueness (false) and its
                // column list exactly for the tables to compare equal.
                final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesEpisode = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(1);
                _indicesEpisode.add(new android.arch.persistence.room.util.TableInfo.Index("index_episode_podcast_id", false, Arrays.asList("podcast_id")));
                final android.arch.persistence.room.util.TableInfo _infoEpisode = new android.arch.persistence.room.util.TableInfo("episode", _columnsEpisode, _foreignKeysEpisode, _indicesEpisode);
                // The expected description is compared with what TableInfo.read returns for the table
                // name. Any difference throws with both descriptions printed, so a changed column
                // needs matching edits in createAllTables and here.
                final android.arch.persistence.room.util.TableInfo _existingEpisode = android.arch.persistence.room.util.TableInfo.read(_db, "episode");
                if (!_infoEpisode.equals(_existingEpisode)) {
                    throw new IllegalStateException("Migration didn't properly handle episode(com.elremex.podcast.database.EpisodeEntity).\n Expected:\n" + _infoEpisode + "\n" + " Found:\n" + _existingEpisode);
                }
                // The podcast table gets the same check with 11 columns and only podcast_id in the
                // key. Its foreign key and index sets are both empty, because its DDL creates no
                // index.
                final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsPodcast = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(11);
                _columnsPodcast.put("podcast_id", new android.arch.persistence.room.util.TableInfo.Column("podcast_id", "INTEGER", true, 1));
                _columnsPodcast.put("last_modified", new android.arch.persistence.room.util.TableInfo.Column("last_modified", "TEXT", false, 0));
                _columnsPodcast.put("title", new android.arch.persistence.room.util.TableInfo.Column("title", "TEXT", false, 0));
                _columnsPodcast.put("author", new android.arch.persistence.room.util.TableInfo.Column("author", "TEXT", false, 0));
                _columnsPodcast.put("image", new android.arch.persistence.room.util.TableInfo.Column("image", "TEXT", false, 0));
                _columnsPodcast.put("url", new android.arch.persistence.room.util.TableInfo.Column("url", "TEXT", false, 0));
                _columnsPodcast.put("description", new android.arch.persistence.room.util.TableInfo.Column("description", "TEXT", false, 0));
                _columnsPodcast.put("play_count", new android.arch.persistence.room.util.TableInfo.Column("play_count", "INTEGER", true, 0));
                _columnsPodcast.put("sub_count", new android.arch.persistence.room.util.TableInfo.Column("sub_count", "INTEGER", true, 0));
                _columnsPodcast.put("subscription_time", new android.arch.persistence.room.util.TableInfo.Column("subscription_time", "INTEGER", true, 0));
                _columnsPodcast.put("topping_time", new android.arch.persistence.room.util.TableInfo.Column("topping_time", "INTEGER", true, 0));
                final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysPodcast = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
                final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesPodcast = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
                final android.arch.persistence.room.util.TableInfo _infoPodcast = new android.arch.persistence.room.util.TableInfo("podcast", _columnsPodcast, _foreignKeysPodcast, _indicesPodcast);
                final android.arch.persistence.room.util.TableInfo _existingPodcast = android.arch.persistence.room.util.TableInfo.read(_db, "podcast");
                if (!_infoPodcast.equals(_existingPodcast)) {
                    throw new IllegalStateException("Migration didn't properly handle podcast(com.elremex.podcast.database.PodcastEntity).\n Expected:\n" + _infoPodcast + "\n" + " Found:\n" + _existingPodcast);
                }
                // The search table has word as its only key column, at position 1, and one index
                // that covers date.
                final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsSearch = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(2);
                _columnsSearch.put("word", new android.arch.persistence.room.util.TableInfo.Column("word", "TEXT", true, 1));
                _columnsSearch.put("date", new android.arch.persistence.room.util.TableInfo.Column("date", "INTEGER", true, 0));
                final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysSearch = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
                final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesSearch = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(1);
                _indicesSearch.add(new android.arch.persistence.room.util.TableInfo.Index("index_search_date", false, Arrays.asList("date")));
                final android.arch.persistence.room.util.TableInfo _infoSearch = new android.arch.persistence.room.util.TableInfo("search", _columnsSearch, _foreignKeysSearch, _indicesSearch);
                final android.arch.persistence.room.util.TableInfo _existingSearch = android.arch.persistence.room.util.TableInfo.read(_db, "search");
                if (!_infoSearch.equals(_existingSearch)) {
                    throw new IllegalStateException("Migration didn't properly handle search(com.elremex.podcast.database.SearchEntity).\n Expected:\n" + _infoSearch + "\n" + " Found:\n" + _existingSearch);
                }
                // In the download table, podcast_id and episode_id hold key positions 1 and 2,
                // which follows the column order of PRIMARY KEY(podcast_id, episode_id) in
                // createAllTables.
                final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsDownload = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(4);
                _columnsDownload.put("podcast_id", new android.arch.persistence.room.util.TableInfo.Column("podcast_id", "INTEGER", true, 1));
                _columnsDownload.put("episode_id", new android.arch.persistence.room.util.TableInfo.Column("episode_id", "INTEGER", true, 2));
                _columnsDownload.put("complete", new android.arch.persistence.room.util.TableInfo.Column("complete", "INTEGER", true, 0));
                _columnsDownload.put("total_length", new android.arch.persistence.room.util.TableInfo.Column("total_length", "INTEGER", true, 0));
                final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysDownload = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
                final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesDownload = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(1);
                _indicesDownload.add(new android.arch.persistence.room.util.TableInfo.Index("index_download_podcast_id", false, Arrays.asList("podcast_id")));
                final android.arch.persistence.room.util.TableInfo _infoDownload = new android.arch.persistence.room.util.TableInfo("download", _columnsDownload, _foreignKeysDownload, _indicesDownload);
                final android.arch.persistence.room.util.TableInfo _existingDownload = android.arch.persistence.room.util.TableInfo.read(_db, "download");
                if (!_infoDownload.equals(_existingDownload)) {
                    throw new IllegalStateException("Migration didn't properly handle download(com.elremex.podcast.database.DownloadEntity).\n Expected:\n" + _infoDownload + "\n" + " Found:\n" + _existingDownload);
                }
            }
        }, "8996f227a12ec79b452e67001afa4693", "178ad0b3251b160bc09c410ac8e5b2e7");
        // Builds the helper configuration from configuration.context, configuration.name and the
        // callback above, then passes it to configuration.sqliteOpenHelperFactory.
        final android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(callback).build();
        final android.arch.persistence.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Empties the four tables that createAllTables creates, in one transaction.
        super.assertNotMainThread();
        // The writable database is opened outside the try. If opening fails, no transaction has
        // begun and the finally block is never reached.
        final android.arch.persistence.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `episode`");
            _db.execSQL("DELETE FROM `podcast`");
            _db.execSQL("DELETE FROM `search`");
            _db.execSQL("DELETE FROM `download`");
            // The transaction is marked successful only after all four deletes succeed. An
            // exception skips this line, and endTransaction then rolls back every delete already
            // made.
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    /**
     * Observers registered with the tracker learn of writes only to the tables named here, so a
     * table left off this list changes without notice.
     */
    @Override
    protected android.arch.persistence.room.InvalidationTracker createInvalidationTracker() {
        // Passes the same four table names that createAllTables creates.
        return new android.arch.persistence.room.InvalidationTracker(this, "episode", "podcast", "search", "download");
    }

    /**
     * Uses double-checked lazy creation. The unlocked read returns an already built DAO at once,
     * and the second check inside synchronized(this) stops racing threads from each building one.
     * If two threads both see null, the first to take the lock creates the EpisodeDaoImpl, and the
     * second finds the field set and returns that same object.
     */
    @Override
    public EpisodeDao getEpisodeDao() {
        if (episodeDao != null) {
            return episodeDao;
        } else {
            synchronized (this) {
                if (episodeDao == null) {
                    episodeDao = new EpisodeDaoImpl(this);
                }
                return episodeDao;
            }
        }
    }

    /**
     * Follows the same double-checked pattern for PodcastDaoImpl. All four getters lock on this
     * database object, so building one DAO briefly blocks the other getters.
     */
    @Override
    public PodcastDao getPodcastDao() {
        if (podcastDao != null) {
            return podcastDao;
        } else {
            synchronized (this) {
                if (podcastDao == null) {
                    podcastDao = new PodcastDaoImpl(this);
                }
                return podcastDao;
            }
        }
    }

    /**
     * SearchDaoImpl is built on the first call, and every later call returns that same instance.
     */
    @Override
    public SearchDao getSearchDao() {
        if (searchDao != null) {
            return searchDao;
        } else {
            synchronized (this) {
                if (searchDao == null) {
                    searchDao = new SearchDaoImpl(this);
                }
                return searchDao;
            }
        }
    }

    /**
     * DownloadDaoImpl follows the same pattern, and its constructor receives this database
     * instance.
     */
    @Override
    public DownloadDao getDownloadDao() {
        if (downloadDao != null) {
            return downloadDao;
        } else {
            synchronized (this) {
                if (downloadDao == null) {
                    downloadDao = new DownloadDaoImpl(this);
                }
                return downloadDao;
            }
        }
    }
}
