/*
 * Adapts a Kotlin no-argument function to a Callable; each call invokes the function and returns
 * its result.
 */
package com.elremex.podcast.utils;

import kotlin.jvm.functions.Function0;

import java.util.concurrent.Callable;

final class SupplierCallable implements Callable {
   private final Function0 supplier;

   SupplierCallable(Function0 supplier) {
      this.supplier = supplier;
   }

   @Override
   public final Object call() {
      return this.supplier.invoke();
   }
}
