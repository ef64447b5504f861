/*
 * Routes integer-typed events to observers registered for that type. A map from type to a set of
 * observers, guarded by locking on the map itself, holds the registrations. Notifying copies the
 * current set and delivers onEvent calls asynchronously on the Android main thread. A set means
 * registering the same observer twice for one type has no extra effect.
 */
package com.elremex.podcast.utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public final class ObserverRegistry {
   private static final HashMap<Integer, HashSet<Observer>> observers = new HashMap<>();

   public static final void notifyObservers(final int type) {
      notifyObservers(type, null);
   }

   /**
    * Does nothing for a type nobody registered. Each observer in that type's set gets onEvent
    * with the same type and data.
    */
   public static final void notifyObservers(final int type, final Object data) {
      synchronized(observers) {
         if (observers.containsKey(type)){
            HashSet<Observer> set = observers.get(type);
            if (set != null) {
               // The snapshot copy lets observers register or unregister during delivery without
               // disturbing iteration; the onEvent calls run later on the main thread.
               Observable.fromIterable(new ArrayList<>(set)).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                     .subscribe(new Consumer<Observer>() {
                        @Override
                        public final void accept(Observer observer) {
                           observer.onEvent(type, data);
                        }
                     });
            }
         }
      }
   }

   public static final void register(int type, Observer observer) {
      synchronized(observers) {
         // A type's set is created on first registration.
         if (!observers.containsKey(type)) {
            observers.put(type, new HashSet<>());
         }

         HashSet<Observer> set = observers.get(type);
         if (set != null) {
            set.add(observer);
         }
      }
   }

   public static final void unregister(int type, Observer observer) {
      synchronized(observers) {
         // An emptied set stays in the map, so later notifications for that type find it and
         // deliver to nobody.
         HashSet<Observer> set = observers.get(type);
         if (set != null) {
            set.remove(observer);
         }
      }
   }
}
