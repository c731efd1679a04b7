/*
 * Decides once, at forLevel, how much of the SDK's output reaches the default Logger; each call
 * compares that threshold with android.util.Log's priority for its kind. For example,
 * forLevel(Log.ERROR) drops debug calls but passes error, while forLevel(Log.VERBOSE) passes both.
 */
package com.calveria.android.internal;

import android.util.Log;

import com.calveria.android.logging.Logger;

/**
 * The SDK's log filtered by level: messages below the level (android.util.Log's) are dropped.
 */
public final class ErrorReporter {
   private final int level;

   private ErrorReporter(int level) {
      this.level = level;
   }

   public static ErrorReporter forLevel(int level) {
      return new ErrorReporter(level);
   }

   public void debug(String message, Object... args) {
      if (level <= Log.DEBUG) {
         Logger.getDefault().debug(message, args);
      }
   }

   public void error(Throwable t, String message, Object... args) {
      if (level <= Log.ERROR) {
         Logger.getDefault().error(t, message, args);
      }
   }
}
