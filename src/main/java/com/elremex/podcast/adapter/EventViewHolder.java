/*
 * Serves as the base for the row holders these adapters cast to. Subclasses implement bind, which
 * receives the position and a map of row data, and may subscribe to ObserverRegistry messages. The
 * message ids are collected in msgIds, and registerEvents and unregisterEvents walk that list to
 * add and remove this holder as an Observer.
 */
package com.elremex.podcast.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elremex.podcast.utils.AppUtils;
import com.elremex.podcast.utils.Observer;
import com.elremex.podcast.utils.ObserverRegistry;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class EventViewHolder
  extends RecyclerView.ViewHolder
  implements Observer
{
  private final ArrayList<Integer> msgIds = new ArrayList();
  
  public EventViewHolder(View itemView)
  {
    super(itemView);
  }
  
  /**
   * Ids must be added through getMsgIds before this runs; ids added later are not registered until
   * it is called again.
   */
  protected final void registerEvents()
  {
    for (Integer msg : this.msgIds) {
      ObserverRegistry.register(msg.intValue(), this);
    }
  }
  
  /**
   * Removes the holder under every id in msgIds, so the list must still hold the same ids that
   * were registered.
   */
  public void unregisterEvents()
  {
    for (Integer msg : this.msgIds) {
      ObserverRegistry.unregister(msg, this);
    }
    AppUtils.logMessage("episode item unregister");
  }
  
  public final ArrayList<Integer> getMsgIds()
  {
    return this.msgIds;
  }
  
  @Override
  public void onEvent(int msg, Object data) {}
  
  public abstract void bind(int position, HashMap<String, Object> data);
}
