/*
 * Acts as a process-wide front end to the player service's binder. bind starts and binds the
 * service through a BoundServiceConnection. That connection stores the binder in the shared static
 * playerService field once connected and clears it on disconnect. Every playback command and query
 * reads that field and forwards to the binder; with no binder, or when the call throws, it does
 * nothing or returns a fixed fallback, so callers may use these methods before binding completes.
 * Callers keep the ServiceBinding that bind returns and pass it to unbind, which clears the binder
 * once no recorded binding remains.
 */
package com.elremex.podcast.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

import com.elremex.podcast.database.Episode;
import com.elremex.podcast.utils.ObserverRegistry;

import java.util.ArrayList;
import java.util.WeakHashMap;

@Metadata
public final class PlaybackController {
    /**
     * Shared by every static method below; a null value means no connection is held. It is written
     * by BoundServiceConnection callbacks and cleared by unbind when the last binding goes.
     */
    private static PlayerService.PlayerBinder playerService;
    public static final PlaybackController INSTANCE = new PlaybackController();
    /**
     * Keyed by the wrapper created in each bind call, which the returned ServiceBinding also
     * holds. Weak keys let an entry disappear once nothing references its wrapper.
     */
    private static final WeakHashMap<Context, BoundServiceConnection> connections = new WeakHashMap();

    private PlaybackController() {
    }

    /**
     * Static setter that ignores its controller argument; BoundServiceConnection uses it to
     * publish or clear the binder.
     */
    public static final void setPlayerService(PlaybackController controller, PlayerService.PlayerBinder service) {
        playerService = service;
    }

    // Starts and binds the player service; returns null when binding fails.
    public final ServiceBinding bind(Context context, ServiceConnection callback) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        // A fresh wrapper per call gives each binding its own map key, so two bind calls from the
        // same Context get separate entries and must each be unbound.
        ContextWrapper contextWrapper = new ContextWrapper(context);
        // Starting the service as well as binding it keeps it running after all clients unbind,
        // under Android's started-service rules.
        contextWrapper.startService(new Intent(contextWrapper, PlayerService.class));
        Context applicationContext = contextWrapper.getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "contextWrapper.applicationContext");
        BoundServiceConnection connection = new BoundServiceConnection(applicationContext, callback);
        // On failure nothing is recorded in the map, but the service started above stays started.
        if (!contextWrapper.bindService(new Intent().setClass(contextWrapper, PlayerService.class), connection, Context.BIND_AUTO_CREATE)) {
            return null;
        }
        // Recorded only after bindService succeeds, so unbind only ever sees connections that
        // Android accepted.
        connections.put(contextWrapper, connection);
        return new ServiceBinding(contextWrapper);
    }

    /**
     * A null binding, or one already unbound, finds no map entry and does nothing. The binder is
     * cleared only when the map becomes empty: after two binds and one unbind, playerService stays
     * set.
     */
    public final void unbind(ServiceBinding binding) {
        if (binding != null) {
            ContextWrapper contextWrapper = binding.getWrapper();
            BoundServiceConnection connection = connections.remove(contextWrapper);
            if (connection != null) {
                contextWrapper.unbindService(connection);
                if (connections.isEmpty()) {
                    playerService = null;
                }
            }
        }
    }

    /**
     * Each command below follows the same pattern: read the shared binder once, forward if
     * present, and swallow any exception. A call made before connection is therefore silently
     * dropped.
     */
    public static final void playList(ArrayList<Episode> episodeList) {
        Intrinsics.checkParameterIsNotNull(episodeList, "episodeList");
        try {
            PlayerService.PlayerBinder playerBinder = playerService;
            if (playerBinder != null) {
                playerBinder.updateQueue(episodeList);
            }
        } catch (Exception e) {
        }
    }

    public static final void playAt(int index) {
        try {
            PlayerService.PlayerBinder playerBinder = playerService;
            if (playerBinder != null) {
                playerBinder.playQueueItem(index);
            }
        } catch (Exception e) {
        }
    }

    public static final void playEpisode(Episode episodeData) {
        Intrinsics.checkParameterIsNotNull(episodeData, "episodeData");
        try {
            PlayerService.PlayerBinder playerBinder = playerService;
            if (playerBinder != null) {
                playerBinder.playEpisode(episodeData);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns -1 both when no binder is held and when the binder throws, so callers cannot tell
     * those cases from one another.
     */
    public static final int indexOf(Episode episode) {
        Intrinsics.checkParameterIsNotNull(episode, "episode");
        try {
            PlayerService.PlayerBinder playerBinder = playerService;
            if (playerBinder != null) {
                return playerBinder.indexOfEpisode(episode);
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    public static final void setSpeed(int speed) {
        try {
            PlayerService.PlayerBinder playerBinder = playerService;
            if (playerBinder != null) {
                playerBinder.setSpeed(speed);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The fallback is -1, set before the call, so a throw inside getQueueIndex also yields -1.
     */
    public static final int getQueueIndex() {
        int index = -1;
        try {
            PlayerService.PlayerBinder playerBinder = playerService;
            if (playerBinder != null) {
                index = playerBinder.getQueueIndex();
            }
            return index;
        } catch (Exception e) {
            return index;
        }
    }

    public static final void setPlayMode(int position) {
        try {
            PlayerService.PlayerBinder playerBinder = playerService;
            if (playerBinder != null) {
                playerBinder.setPlayMode(position);
            }
        } catch (Exception e) {
        }
    }

    public static final void seekTo(int position) {
        try {
            PlayerService.PlayerBinder playerBinder = playerService;
            if (playerBinder != null) {
                playerBinder.seekTo(position);
            }
        } catch (Exception e) {
        }
    }

    public static final void skipPrevious() {
        try {
            PlayerService.PlayerBinder playerBinder = playerService;
            if (playerBinder != null) {
                playerBinder.skipPrevious();
            }
        } catch (Exception e) {
        }
    }

    public static final void skipNext() {
        try {
            PlayerService.PlayerBinder playerBinder = playerService;
            if (playerBinder != null) {
                playerBinder.skipNext();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Forwards to togglePlayPause, so repeated calls alternate rather than repeatedly starting
     * playback.
     */
    public static final void play() {
        try {
            PlayerService.PlayerBinder playerBinder = playerService;
            if (playerBinder != null) {
                playerBinder.togglePlayPause();
            }
        } catch (Exception e) {
        }
    }

    /**
     * False is returned without a binder or on any exception.
     */
    public static final boolean isCancelRequested() {
        boolean cancelRequested = false;
        try {
            PlayerService.PlayerBinder playerBinder = playerService;
            if (playerBinder != null) {
                cancelRequested = playerBinder.isCancelRequested();
            }
            return cancelRequested;
        } catch (Exception e) {
            return cancelRequested;
        }
    }

    /**
     * Falls back to false, so a disconnected player reads as not playing.
     */
    public static final boolean isPlaying() {
        boolean playing = false;
        try {
            PlayerService.PlayerBinder playerBinder = playerService;
            if (playerBinder != null) {
                playing = playerBinder.isPlayingNow();
            }
            return playing;
        } catch (Exception e) {
            return playing;
        }
    }

    public static final boolean isLoading() {
        boolean loading = false;
        try {
            PlayerService.PlayerBinder playerBinder = playerService;
            if (playerBinder != null) {
                loading = playerBinder.isLoading();
            }
            return loading;
        } catch (Exception e) {
            return loading;
        }
    }

    /**
     * Null when no binder is held, when the binder throws, or when the binder itself returns null.
     */
    public static final Episode getCurrentEpisode() {
        Episode episode = null;
        try {
            PlayerService.PlayerBinder playerBinder = playerService;
            if (playerBinder != null) {
                episode = playerBinder.getCurrentEpisode();
            }
            return episode;
        } catch (Exception e) {
            return episode;
        }
    }

    /**
     * Falls back to 0, as does getDuration below, so progress and duration read as zero while
     * disconnected.
     */
    public static final int getProgress() {
        int progress = 0;
        try {
            PlayerService.PlayerBinder playerBinder = playerService;
            if (playerBinder != null) {
                progress = playerBinder.getPosition();
            }
            return progress;
        } catch (Exception e) {
            return progress;
        }
    }

    public static final int getDuration() {
        int duration = 0;
        try {
            PlayerService.PlayerBinder playerBinder = playerService;
            if (playerBinder != null) {
                duration = playerBinder.getDuration();
            }
            return duration;
        } catch (Exception e) {
            return duration;
        }
    }

    public static final void seekBackward() {
        try {
            PlayerService.PlayerBinder playerBinder = playerService;
            if (playerBinder != null) {
                playerBinder.seekBackward();
            }
        } catch (Exception e) {
        }
    }

    public static final void seekForward() {
        try {
            PlayerService.PlayerBinder playerBinder = playerService;
            if (playerBinder != null) {
                playerBinder.seekForward();
            }
        } catch (Exception e) {
        }
    }

    public static final boolean isBuffering() {
        boolean buffering = false;
        try {
            PlayerService.PlayerBinder playerBinder = playerService;
            if (playerBinder != null) {
                buffering = playerBinder.isBuffering();
            }
            return buffering;
        } catch (Exception e) {
            return buffering;
        }
    }

    /**
     * Unlike the other numeric getters, the fallback here is 1, not 0 or -1.
     */
    public static final int getSpeedMode() {
        int speedMode = 1;
        try {
            PlayerService.PlayerBinder playerBinder = playerService;
            if (playerBinder != null) {
                speedMode = playerBinder.getSpeedMode();
            }
            return speedMode;
        } catch (Exception e) {
            return speedMode;
        }
    }

    /**
     * The thrown Exception routes the no-binder and null-queue cases into the same catch as real
     * failures. Every failure path returns a new empty list, so callers never receive null.
     */
    public static final ArrayList<Episode> getQueue() {
        try {
            PlayerService.PlayerBinder playerBinder = playerService;
            if (playerBinder != null) {
                ArrayList<Episode> queue = playerBinder.getQueue();
                if (queue != null) {
                    return queue;
                }
            }
            throw new Exception();
        } catch (Exception e) {
            return new ArrayList();
        }
    }

    public static final void removeFromQueue(Episode episode) {
        Intrinsics.checkParameterIsNotNull(episode, "episode");
        try {
            PlayerService.PlayerBinder playerBinder = playerService;
            if (playerBinder != null) {
                playerBinder.removeFromQueue(episode);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Wraps the caller's ServiceConnection so the shared binder is kept in step with the
     * connection state before or after the caller is told.
     */
    @Metadata
    public static final class BoundServiceConnection implements ServiceConnection {
        private final ServiceConnection callback;
        private final Context context;

        public BoundServiceConnection(Context context, ServiceConnection callback) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(callback, "callback");
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Intrinsics.checkParameterIsNotNull(className, "className");
            Intrinsics.checkParameterIsNotNull(service, "service");
            // The cast assumes the service's onBind returns a PlayerService.PlayerBinder; any
            // other binder type throws ClassCastException here.
            PlaybackController.setPlayerService(PlaybackController.INSTANCE, (PlayerService.PlayerBinder) service);
            this.callback.onServiceConnected(className, service);
            // Event 10003 with the default payload
            ObserverRegistry.notifyObservers(10003, null);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Intrinsics.checkParameterIsNotNull(className, "className");
            this.callback.onServiceDisconnected(className);
            PlaybackController.setPlayerService(PlaybackController.INSTANCE, null);
        }
    }

    /**
     * Token returned by bind; its wrapper is the key under which the connection is stored, so
     * passing it to unbind finds the right connection.
     */
    @Metadata
    public static final class ServiceBinding {
        private ContextWrapper wrapper;

        public ServiceBinding(ContextWrapper wrappedContext) {
            Intrinsics.checkParameterIsNotNull(wrappedContext, "mWrappedContext");
            this.wrapper = wrappedContext;
        }

        public final ContextWrapper getWrapper() {
            return this.wrapper;
        }
    }
}
