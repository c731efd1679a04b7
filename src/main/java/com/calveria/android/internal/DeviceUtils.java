/*
 * Static helpers over Android services: a permission check, the audio mode with a fallback, a
 * reflective system-property read, and two checks of where an advertising id can come from.
 */
package com.calveria.android.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import com.calveria.android.IdReader;
import com.calveria.android.config.Options;

import java.lang.reflect.Method;

/**
 * Device checks and values the signal collection reads.
 */
public final class DeviceUtils {
   /** Whether the advertising-id service may be asked; the SDK's set-up takes it from its Options. */
   public static volatile boolean idServiceEnabled = true;

   private DeviceUtils() {
   }

   public static boolean hasPermission(Context context, String name) {
      return context.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED;
   }

   public static int getAudioMode(Context context) {
      AudioManager audioManager = context.getSystemService(AudioManager.class);
      // A missing audio service reads as MODE_NORMAL instead of failing.
      return audioManager == null ? AudioManager.MODE_NORMAL : audioManager.getMode();
   }

   /** The device's system property under key, "" when it has none or can't be read. */
   public static String lookup(String key, Options options) throws Exception {
      // SystemProperties is hidden from the public SDK, so it is reached by reflection. A missing
      // class or method propagates to the caller as an exception.
      Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
      return (String) get.invoke(null, key, "");
   }

   public static boolean hasDirectIdSource(Context context) {
      // Reads the secure setting directly, whatever idServiceEnabled says.
      return IdReader.of(context).hasId();
   }

   public static boolean isIdServiceEnabled() {
      return idServiceEnabled;
   }
}
