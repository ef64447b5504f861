package com.elremex.podcast.utils;

import android.util.Base64;

/**
 * The wire form of the protobuf bytes: standard Base64 in one line, the same both ways.
 */
public final class RequestEncoder {
   private RequestEncoder() {
   }

   public static String encode(byte[] bytes) {
      return Base64.encodeToString(bytes, Base64.NO_WRAP);
   }

   /**
    * A null text (no response body) gives null.
    */
   public static byte[] decode(String text) {
      if (text == null) {
         return null;
      }
      return Base64.decode(text, Base64.NO_WRAP);
   }
}
