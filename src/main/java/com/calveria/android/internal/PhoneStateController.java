/*
 * Starts and stops call-state observation and picks one of two mechanisms by SDK level. At or
 * above a key-derived level, both methods act only if DeviceUtils.hasPermission accepts a
 * permission name from decode, and they then use CallStateMonitor. Below that level they use
 * SignalMonitor with the passed PhoneStateListener. stop should get the same listener and executor
 * that start got.
 */
package com.calveria.android.internal;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneStateListener;

import java.util.concurrent.ExecutorService;

import com.calveria.android.events.CallStateListener;
import com.calveria.android.events.CallStateMonitor;
import com.calveria.android.events.SignalMonitor;

import org.jetbrains.annotations.NotNull;

/**
 * All behaviour is in static methods, so INSTANCE carries no state of its own.
 */
public final class PhoneStateController {
   @NotNull
   public static final PhoneStateController INSTANCE = new PhoneStateController();
   private static long[] keys = new long[]{1527147302L, 1869543436L, 531176906L, 1828479432L, 1339917771L, 1220284446L, 1657477997L};

   private PhoneStateController() {
   }

   public static final void start(@NotNull Context context, @NotNull CallStateListener listener, @NotNull PhoneStateListener phoneStateListener, @NotNull ExecutorService executorService) {
      decode("");
      decode("");
      decode("");
      decode("");
      // The same threshold and permission check appear in stop, so stop works on whichever
      // mechanism start chose on this device.
      if (Build.VERSION.SDK_INT >= ((int)keys[0] ^ 0x5b066b39)) {
         if (DeviceUtils.hasPermission(context, decode(""))) {
            CallStateMonitor.startCallStateMonitoring(context, listener, executorService);
         }
      } else {
         SignalMonitor.startMonitoring(context, phoneStateListener);
      }

   }

   public static final void stop(@NotNull Context context, @NotNull ExecutorService executorService, @NotNull PhoneStateListener phoneStateListener) {
      decode("");
      decode("");
      decode("");
      if (Build.VERSION.SDK_INT >= ((int)keys[0] ^ 0x5b066b39)) {
         if (DeviceUtils.hasPermission(context, decode(""))) {
            CallStateMonitor.stopCallStateMonitoring();
            // shutdownNow leaves this executor unable to take new tasks, so a later start needs a
            // new executor. If the permission check fails here, nothing is stopped and the
            // executor keeps running.
            executorService.shutdownNow();
         }
      } else {
         SignalMonitor.stopMonitoring(phoneStateListener);
      }

   }

   // Decodes an obfuscated string literal using a shift-register keystream.
   public static String decode(String str) {
      // Unlike the other decoders, this one carries a register across characters. Each step shifts
      // it and feeds back an XOR of several shifted copies. Output at a position therefore depends
      // on every earlier step, and decoding has to begin at the first character.
      int key = (int)keys[1] ^ 0x6f6edbf7;
      StringBuilder sb = new StringBuilder();

      for(int i = (int)keys[2] ^ 0x1fa91dca; i < str.length(); ++i) {
         int feedback = key >> ((int)keys[2] ^ 0x1fa91dca) ^ key >> ((int)keys[3] ^ 0x6cfc61ca) ^ key >> ((int)keys[4] ^ 0x4fdd85c8) ^ key >> 5;
         // The char casts keep the register within 16 bits after each update.
         key = (char) (key >> ((int)keys[5] ^ 0x48bc101f) | (char) (feedback & ((int)keys[5] ^ 0x48bc101f)) << ((int)keys[6] ^ 0x62cb1b62));
         char ch = str.charAt(i);
         int sum = ch + key;
         int mask = ~ch | ~key;
         sb.append((char) (((int)keys[5] ^ 0x48bc101f) + sum + mask - (sum - (((int)keys[5] ^ 0x48bc101f) + sum + mask))));
      }

      return sb.toString();
   }
}
