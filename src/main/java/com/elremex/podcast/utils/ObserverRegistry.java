package com.elremex.podcast.utils;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Maps an int event type to the observers registered for it. Every access holds the observers
 * lock.
 */
public final class ObserverRegistry {
   private static final HashMap<Integer, HashSet<Observer>> observers = new HashMap<>();

   /**
    * Does nothing for a type nobody registered. Each observer in that type's set gets onNotify
    * with the same type and data.
    */
   public static final void notifyObservers(final int type, final Object data) {
      synchronized(observers) {
         if (observers.containsKey(type)){
            HashSet<Observer> set = observers.get(type);
            if (set != null) {
               a.a.b_2.a(set).b(a.a.g.a_2.b()).a(a.a.a.b.a_2.a())
                     .a(new a.a.d.d<Observer>() {
                        @Override
                        public final void a(Observer observer) {
                           observer.onNotify(type, data);
                        }
                     });
            }
         }
      }
   }

   /**
    * Creates the set on the first registration of a type. Registering the same observer twice
    * keeps one entry, because HashSet ignores duplicates.
    */
   public static final void register(int type, Observer observer) {
      synchronized(observers) {
         if (!observers.containsKey(type)) {
            observers.put(type, new HashSet<>());
         }

         HashSet<Observer> set = observers.get(type);
         if (set != null) {
            set.add(observer);
         }
      }
   }

   /**
    * Unknown types are ignored. An emptied set stays in the map, so a later notify finds no
    * observers.
    */
   public static final void unregister(int type, Observer observer) {
      synchronized(observers) {
         HashSet<Observer> set = observers.get(type);
         if (set != null) {
            set.remove(observer);
         }
      }
   }
}
