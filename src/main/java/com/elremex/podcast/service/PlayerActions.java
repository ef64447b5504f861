/*
 * Defines five intent action strings for backward, previous, play/pause, next and forward
 * controls, exposed both as public constants and through matching static getters.
 */
package com.elremex.podcast.service;

import kotlin.Metadata;

@Metadata
public final class PlayerActions {
    public static final String backwardAction = "com.elremex.podcast.backward_action";
    public static final String forwardAction = "com.elremex.podcast.forward_action";
    public static final String nextAction = "com.elremex.podcast.next_action";
    public static final String playPauseAction = "com.elremex.podcast.playpause_action";
    public static final String prevAction = "com.elremex.podcast.prev_action";

    /**
     * The getters return the same constants, so callers may use either form interchangeably.
     */
    public static final String getBackwardAction() {
        return backwardAction;
    }

    public static final String getPrevAction() {
        return prevAction;
    }

    public static final String getPlayPauseAction() {
        return playPauseAction;
    }

    public static final String getNextAction() {
        return nextAction;
    }

    public static final String getForwardAction() {
        return forwardAction;
    }
}
