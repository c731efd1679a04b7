/*
 * Tries to load the native library once, when the class is first used, and caches the outcome;
 * every key lookup calls into the library afresh, with nothing cached.
 */
package com.calveria.android.internal;

import nativebridge.NativeLibrary;

/**
 * The Java side of the SDK's native library: whether it loaded, and the signal keys it holds.
 */
public final class NativeUtils {
   private static final boolean AVAILABLE = NativeLibrary.load();

   public static boolean isAvailable() {
      return AVAILABLE;
   }

   public String getKeyValue(String key) {
      return NativeLibrary.keyValue(key);
   }
}
