package com.elremex.podcast.utils;

/**
 * Callback that receives an event's integer type and its optional, possibly null, data.
 */
public interface Observer {
   void onEvent(int type, Object data);
}
