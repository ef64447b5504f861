package com.elremex.podcast.database;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Declares the schema of the episode, podcast, search and download tables. It checks that schema
 * against the opened database and builds each DAO once per instance.
 */
public class AppDatabase_Impl extends AppDatabase {

    /**
     * volatile lets the unlocked first check in each getter see a fully built DAO that another
     * thread published.
     */
    private volatile EpisodeDao episodeDao;
    private volatile PodcastDao podcastDao;
    private volatile SearchDao searchDao;
    private volatile DownloadDao downloadDao;


    @Override
    protected android.arch.b.a.c_2 b(android.arch.b.b.a_2 configuration) {
        // The first string after the callback is the same literal that b writes as identity_hash
        // into room_master_table.
        android.arch.b.b.h callback = new android.arch.b.b.h(configuration, new android.arch.b.b.h.a_2(1) {
            @Override
            public void a(android.arch.b.a.b_2 _db) {
                // Drops all four tables. IF EXISTS keeps a table that was never created from
                // failing the statement.
                _db.c("DROP TABLE IF EXISTS `episode`");
                _db.c("DROP TABLE IF EXISTS `podcast`");
                _db.c("DROP TABLE IF EXISTS `search`");
                _db.c("DROP TABLE IF EXISTS `download`");
            }

            @Override
            public void b(android.arch.b.a.b_2 _db) {
                // The composite key (podcast_id, episode_id) allows one row per episode per
                // podcast. This DDL and its index must stay in step with the expected set that e
                // builds, or e throws.
                _db.c("CREATE TABLE IF NOT EXISTS `episode` (`podcast_id` INTEGER NOT NULL, `episode_id` INTEGER NOT NULL, `title` TEXT NOT NULL, `pub_date` INTEGER NOT NULL, `duration` TEXT, `url` TEXT, `download_size` TEXT, `play_position` INTEGER NOT NULL, `total_length` INTEGER NOT NULL, `play_complete` INTEGER NOT NULL, `clear` INTEGER NOT NULL, `image` TEXT, `play_time` INTEGER NOT NULL, PRIMARY KEY(`podcast_id`, `episode_id`))");
                _db.c("CREATE  INDEX `index_episode_podcast_id` ON `episode` (`podcast_id`)");
                _db.c("CREATE TABLE IF NOT EXISTS `podcast` (`podcast_id` INTEGER NOT NULL, `last_modified` TEXT, `title` TEXT, `author` TEXT, `image` TEXT, `url` TEXT, `description` TEXT, `play_count` INTEGER NOT NULL, `sub_count` INTEGER NOT NULL, `subscription_time` INTEGER NOT NULL, `topping_time` INTEGER NOT NULL, PRIMARY KEY(`podcast_id`))");
                // word is the primary key, so each search term occupies at most one row. date gets
                // its own index.
                _db.c("CREATE TABLE IF NOT EXISTS `search` (`word` TEXT NOT NULL, `date` INTEGER NOT NULL, PRIMARY KEY(`word`))");
                _db.c("CREATE  INDEX `index_search_date` ON `search` (`date`)");
                _db.c("CREATE TABLE IF NOT EXISTS `download` (`podcast_id` INTEGER NOT NULL, `episode_id` INTEGER NOT NULL, `complete` INTEGER NOT NULL, `total_length` INTEGER NOT NULL, PRIMARY KEY(`podcast_id`, `episode_id`))");
                _db.c("CREATE  INDEX `index_download_podcast_id` ON `download` (`podcast_id`)");
                _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"8996f227a12ec79b452e67001afa4693\")");
            }

            @Override
            public void c(android.arch.b.a.b_2 _db) {
                // Field a is set to _db before a(_db) runs and before any entry of c is handed
                // _db.
                AppDatabase_Impl.this.a = _db;
                AppDatabase_Impl.this.a(_db);
                if (AppDatabase_Impl.this.c != null) {
                    // The size is read once, and entries are visited by index.
                    int _size = AppDatabase_Impl.this.c.size();
                    for (int _i = 0; _i < _size; _i++) {
                        AppDatabase_Impl.this.c.get(_i).b(_db);
                    }
                }
            }

            @Override
            protected void d(android.arch.b.a.b_2 _db) {
                // Each entry of c receives a(_db). Nothing happens when c is null.
                if (AppDatabase_Impl.this.c != null) {
                    int _size = AppDatabase_Impl.this.c.size();
                    for (int _i = 0; _i < _size; _i++) {
                        AppDatabase_Impl.this.c.get(_i).a(_db);
                    }
                }
            }

            @Override
            protected void e(android.arch.b.a.b_2 _db) {
                // Expected episode schema. Each entry gives the name, the declared type, whether
                // the column is NOT NULL, and its place in the PRIMARY KEY (0 when not part of
                // it). These entries mirror the CREATE TABLE in b.
                final HashMap<String, android.arch.b.b.b.b_2.a_2> _columnsEpisode = new HashMap<String, android.arch.b.b.b.b_2.a_2>(13);
                // podcast_id is key position 1 and episode_id is position 2, matching PRIMARY
                // KEY(`podcast_id`, `episode_id`).
                _columnsEpisode.put("podcast_id", new android.arch.b.b.b.b_2.a_2("podcast_id", "INTEGER", true, 1));
                _columnsEpisode.put("episode_id", new android.arch.b.b.b.b_2.a_2("episode_id", "INTEGER", true, 2));
                _columnsEpisode.put("title", new android.arch.b.b.b.b_2.a_2("title", "TEXT", true, 0));
                _columnsEpisode.put("pub_date", new android.arch.b.b.b.b_2.a_2("pub_date", "INTEGER", true, 0));
                _columnsEpisode.put("duration", new android.arch.b.b.b.b_2.a_2("duration", "TEXT", false, 0));
                _columnsEpisode.put("url", new android.arch.b.b.b.b_2.a_2("url", "TEXT", false, 0));
                _columnsEpisode.put("download_size", new android.arch.b.b.b.b_2.a_2("download_size", "TEXT", false, 0));
                _columnsEpisode.put("play_position", new android.arch.b.b.b.b_2.a_2("play_position", "INTEGER", true, 0));
                _columnsEpisode.put("total_length", new android.arch.b.b.b.b_2.a_2("total_length", "INTEGER", true, 0));
                _columnsEpisode.put("play_complete", new android.arch.b.b.b.b_2.a_2("play_complete", "INTEGER", true, 0));
                _columnsEpisode.put("clear", new android.arch.b.b.b.b_2.a_2("clear", "INTEGER", true, 0));
                _columnsEpisode.put("image", new android.arch.b.b.b.b_2.a_2("image", "TEXT", false, 0));
                _columnsEpisode.put("play_time", new android.arch.b.b.b.b_2.a_2("play_time", "INTEGER", true, 0));
                final HashSet<android.arch.b.b.b.b_2.b_3> _foreignKeysEpisode = new HashSet<android.arch.b.b.b.b_2.b_3>(0);
                final HashSet<android.arch.b.b.b.b_2.d> _indicesEpisode = new HashSet<android.arch.b.b.b.b_2.d>(1);
                _indicesEpisode.add(new android.arch.b.b.b.b_2.d("index_episode_podcast_id", false, Arrays.asList("podcast_id")));
                final android.arch.b.b.b.b_2 _infoEpisode = new android.arch.b.b.b.b_2("episode", _columnsEpisode, _foreignKeysEpisode, _indicesEpisode);
                // The expected description is compared with what b_2.a returns for the table name.
                // Any difference throws with both descriptions printed, so a changed column needs
                // matching edits in b and here.
                final android.arch.b.b.b.b_2 _existingEpisode = android.arch.b.b.b.b_2.a(_db, "episode");
                if (!_infoEpisode.equals(_existingEpisode)) {
                    throw new IllegalStateException("Migration didn't properly handle episode(com.elremex.podcast.database.EpisodeEntity).\n Expected:\n" + _infoEpisode + "\n" + " Found:\n" + _existingEpisode);
                }
                // podcast has a single-column key and no indices, so its index set is created
                // empty.
                final HashMap<String, android.arch.b.b.b.b_2.a_2> _columnsPodcast = new HashMap<String, android.arch.b.b.b.b_2.a_2>(11);
                _columnsPodcast.put("podcast_id", new android.arch.b.b.b.b_2.a_2("podcast_id", "INTEGER", true, 1));
                _columnsPodcast.put("last_modified", new android.arch.b.b.b.b_2.a_2("last_modified", "TEXT", false, 0));
                _columnsPodcast.put("title", new android.arch.b.b.b.b_2.a_2("title", "TEXT", false, 0));
                _columnsPodcast.put("author", new android.arch.b.b.b.b_2.a_2("author", "TEXT", false, 0));
                _columnsPodcast.put("image", new android.arch.b.b.b.b_2.a_2("image", "TEXT", false, 0));
                _columnsPodcast.put("url", new android.arch.b.b.b.b_2.a_2("url", "TEXT", false, 0));
                _columnsPodcast.put("description", new android.arch.b.b.b.b_2.a_2("description", "TEXT", false, 0));
                _columnsPodcast.put("play_count", new android.arch.b.b.b.b_2.a_2("play_count", "INTEGER", true, 0));
                _columnsPodcast.put("sub_count", new android.arch.b.b.b.b_2.a_2("sub_count", "INTEGER", true, 0));
                _columnsPodcast.put("subscription_time", new android.arch.b.b.b.b_2.a_2("subscription_time", "INTEGER", true, 0));
                _columnsPodcast.put("topping_time", new android.arch.b.b.b.b_2.a_2("topping_time", "INTEGER", true, 0));
                final HashSet<android.arch.b.b.b.b_2.b_3> _foreignKeysPodcast = new HashSet<android.arch.b.b.b.b_2.b_3>(0);
                final HashSet<android.arch.b.b.b.b_2.d> _indicesPodcast = new HashSet<android.arch.b.b.b.b_2.d>(0);
                final android.arch.b.b.b.b_2 _infoPodcast = new android.arch.b.b.b.b_2("podcast", _columnsPodcast, _foreignKeysPodcast, _indicesPodcast);
                final android.arch.b.b.b.b_2 _existingPodcast = android.arch.b.b.b.b_2.a(_db, "podcast");
                if (!_infoPodcast.equals(_existingPodcast)) {
                    throw new IllegalStateException("Migration didn't properly handle podcast(com.elremex.podcast.database.PodcastEntity).\n Expected:\n" + _infoPodcast + "\n" + " Found:\n" + _existingPodcast);
                }
                // search is keyed by word alone. Its only index is on date.
                final HashMap<String, android.arch.b.b.b.b_2.a_2> _columnsSearch = new HashMap<String, android.arch.b.b.b.b_2.a_2>(2);
                _columnsSearch.put("word", new android.arch.b.b.b.b_2.a_2("word", "TEXT", true, 1));
                _columnsSearch.put("date", new android.arch.b.b.b.b_2.a_2("date", "INTEGER", true, 0));
                final HashSet<android.arch.b.b.b.b_2.b_3> _foreignKeysSearch = new HashSet<android.arch.b.b.b.b_2.b_3>(0);
                final HashSet<android.arch.b.b.b.b_2.d> _indicesSearch = new HashSet<android.arch.b.b.b.b_2.d>(1);
                _indicesSearch.add(new android.arch.b.b.b.b_2.d("index_search_date", false, Arrays.asList("date")));
                final android.arch.b.b.b.b_2 _infoSearch = new android.arch.b.b.b.b_2("search", _columnsSearch, _foreignKeysSearch, _indicesSearch);
                final android.arch.b.b.b.b_2 _existingSearch = android.arch.b.b.b.b_2.a(_db, "search");
                if (!_infoSearch.equals(_existingSearch)) {
                    throw new IllegalStateException("Migration didn't properly handle search(com.elremex.podcast.database.SearchEntity).\n Expected:\n" + _infoSearch + "\n" + " Found:\n" + _existingSearch);
                }
                // download uses the same composite key and podcast_id index as episode.
                final HashMap<String, android.arch.b.b.b.b_2.a_2> _columnsDownload = new HashMap<String, android.arch.b.b.b.b_2.a_2>(4);
                _columnsDownload.put("podcast_id", new android.arch.b.b.b.b_2.a_2("podcast_id", "INTEGER", true, 1));
                _columnsDownload.put("episode_id", new android.arch.b.b.b.b_2.a_2("episode_id", "INTEGER", true, 2));
                _columnsDownload.put("complete", new android.arch.b.b.b.b_2.a_2("complete", "INTEGER", true, 0));
                _columnsDownload.put("total_length", new android.arch.b.b.b.b_2.a_2("total_length", "INTEGER", true, 0));
                final HashSet<android.arch.b.b.b.b_2.b_3> _foreignKeysDownload = new HashSet<android.arch.b.b.b.b_2.b_3>(0);
                final HashSet<android.arch.b.b.b.b_2.d> _indicesDownload = new HashSet<android.arch.b.b.b.b_2.d>(1);
                _indicesDownload.add(new android.arch.b.b.b.b_2.d("index_download_podcast_id", false, Arrays.asList("podcast_id")));
                final android.arch.b.b.b.b_2 _infoDownload = new android.arch.b.b.b.b_2("download", _columnsDownload, _foreignKeysDownload, _indicesDownload);
                final android.arch.b.b.b.b_2 _existingDownload = android.arch.b.b.b.b_2.a(_db, "download");
                if (!_infoDownload.equals(_existingDownload)) {
                    throw new IllegalStateException("Migration didn't properly handle download(com.elremex.podcast.database.DownloadEntity).\n Expected:\n" + _infoDownload + "\n" + " Found:\n" + _existingDownload);
                }
            }
        }, "8996f227a12ec79b452e67001afa4693", "178ad0b3251b160bc09c410ac8e5b2e7");
        // Builds the helper configuration from configuration.b, configuration.c and the callback
        // above, then passes it to configuration.a.
        final android.arch.b.a.c_2.b_2 _sqliteConfig = android.arch.b.a.c_2.b_2.a(configuration.b).a(configuration.c).a(callback).a();
        final android.arch.b.a.c_2 _helper = configuration.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    protected android.arch.b.b.d c() {
        // Passes the same four table names that b creates.
        return new android.arch.b.b.d(this, "episode", "podcast", "search", "download");
    }

    @Override
    public EpisodeDao getEpisodeDao() {
        // Double-checked locking lets the fast path skip the lock once the DAO exists. The second
        // check inside the lock stops two threads from each building one. The three getters below
        // follow the same pattern.
        if (episodeDao != null) {
            return episodeDao;
        } else {
            synchronized (this) {
                if (episodeDao == null) {
                    episodeDao = new EpisodeDao_Impl(this);
                }
                return episodeDao;
            }
        }
    }

    @Override
    public PodcastDao getPodcastDao() {
        if (podcastDao != null) {
            return podcastDao;
        } else {
            synchronized (this) {
                if (podcastDao == null) {
                    podcastDao = new PodcastDao_Impl(this);
                }
                return podcastDao;
            }
        }
    }

    @Override
    public SearchDao getSearchDao() {
        if (searchDao != null) {
            return searchDao;
        } else {
            synchronized (this) {
                if (searchDao == null) {
                    searchDao = new SearchDao_Impl(this);
                }
                return searchDao;
            }
        }
    }

    @Override
    public DownloadDao getDownloadDao() {
        if (downloadDao != null) {
            return downloadDao;
        } else {
            synchronized (this) {
                if (downloadDao == null) {
                    downloadDao = new DownloadDao_Impl(this);
                }
                return downloadDao;
            }
        }
    }
}
