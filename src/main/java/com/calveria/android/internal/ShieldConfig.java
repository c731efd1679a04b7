/*
 * Holds a mutable set of flags, counters, a token and three string lists behind plain getters and
 * setters. No method reads one field to decide another. version starts at -1, maxCount at 10000,
 * and the lists start empty. ready, connected, reported and blocked start false, while enabled,
 * state, timestamp and interval are set from the static key table, which is initialized before any
 * instance field.
 */
package com.calveria.android.internal;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class ShieldConfig {
   /**
    * Computed from the key table rather than a literal, and setEnabled can replace it at any time.
    */
   private boolean enabled = (((int)keys[0] ^ 0x59803e1d) & 1) != 0;
   private boolean ready;
   private boolean connected;
   /**
    * -1 is the value until setVersion is called.
    */
   private int version = -1;
   private int state = (int)keys[1] ^ 0x483f3b95;
   private long timestamp = keys[2] ^ 0x6c6cf79cL;
   @NotNull
   private List<String> names = CollectionsKt.emptyList();
   private boolean reported;
   private int maxCount = 10000;
   private int interval = (int)keys[3] ^ 0x7ec0e363;
   @NotNull
   private String token = decode("");
   private boolean blocked;
   @NotNull
   private List<String> allowList = CollectionsKt.emptyList();
   /**
    * The default is a read-only empty list, the same as for names and allowList.
    */
   @NotNull
   private List<String> denyList = CollectionsKt.emptyList();
   /**
    * Shared by every field initializer and by decode. Each entry is XORed with a constant at its
    * point of use.
    */
   private static long[] keys = new long[]{1501576732L, 1211869301L, -1819080605L, 2126514435L, 66069907L, 2146832583L};

   public final void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
   }

   public final void setVersion(int version) {
      this.version = version;
   }

   public final boolean getEnabled() {
      return this.enabled;
   }

   public final boolean getReady() {
      return this.ready;
   }

   public final boolean getConnected() {
      return this.connected;
   }

   public final int getState() {
      return this.state;
   }

   public final long getTimestamp() {
      return this.timestamp;
   }

   @NotNull
   public final List<String> getNames() {
      return this.names;
   }

   public final boolean getReported() {
      return this.reported;
   }

   public final int getMaxCount() {
      return this.maxCount;
   }

   public final int getInterval() {
      return this.interval;
   }

   @NotNull
   public final String getToken() {
      return this.token;
   }

   public final boolean getBlocked() {
      return this.blocked;
   }

   @NotNull
   public final List<String> getAllowList() {
      return this.allowList;
   }

   @NotNull
   public final List<String> getDenyList() {
      return this.denyList;
   }

   public final void setState(int state) {
      this.state = state;
   }

   public final void setInterval(int interval) {
      this.interval = interval;
   }

   public final void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public final int getVersion() {
      return this.version;
   }

   public final void setReady(boolean ready) {
      this.ready = ready;
   }

   public final void setConnected(boolean connected) {
      this.connected = connected;
   }

   public final void setReported(boolean reported) {
      this.reported = reported;
   }

   public final void setToken(@NotNull String token) {
      decode("");
      // The reference is stored as given, so the getter returns this same String.
      this.token = token;
   }

   public final void setNames(@NotNull List<String> names) {
      decode("");
      // The list reference is kept without copying, so later changes the caller makes to a mutable
      // list show through getNames. allowList and denyList work the same way.
      this.names = names;
   }

   public final void setAllowList(@NotNull List<String> allowList) {
      decode("");
      this.allowList = allowList;
   }

   public final void setMaxCount(int maxCount) {
      // No range check is made, so zero or a negative count is stored as given.
      this.maxCount = maxCount;
   }

   public final void setBlocked(boolean blocked) {
      this.blocked = blocked;
   }

   public final void setDenyList(@NotNull List<String> denyList) {
      decode("");
      this.denyList = denyList;
   }

   // Decodes an obfuscated string literal.
   public static String decode(String str) {
      // Each output character depends only on the input character and fixed key-derived constants,
      // with no position term. The same input character therefore always yields the same output
      // character.
      StringBuilder sb = new StringBuilder();

      for(int i = (int)keys[4] ^ 0x3f02593; i < str.length(); ++i) {
         char ch = str.charAt(i);
         int inverted = ~ch;
         sb.append((char) (((int)keys[5] ^ 0x7ff6a2a3) + ch + ((int)keys[0] ^ 0x59803e1d) + (~((int)keys[5] ^ 0x7ff6a2a3) | inverted) - (((int)keys[5] ^ 0x7ff6a2a3) + ch - (ch + ((int)keys[5] ^ 0x7ff6a2a3) + ((int)keys[0] ^ 0x59803e1d) + (inverted | ~((int)keys[5] ^ 0x7ff6a2a3))))));
      }

      return sb.toString();
   }
}
