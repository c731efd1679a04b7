/*
 * Flattens a nested org.json object into a one-level Gson JsonObject whose keys join each parent
 * key, a separator from decode and the child key, with array elements keyed by their index.
 * toGsonObject runs the recursive flatten into a scratch JSONObject, copies its entries out,
 * orders them by key and converts each value with Gson. When sanitize is true, string leaves pass
 * through filterBasicLatin first. The static key table feeds every method and the instance field
 * initializers.
 */
package com.calveria.android.internal;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFlattener {
   /**
    * These flags and timeoutMs are fixed by the key table when an instance is built. The static
    * keys array is set at class load, before any instance initializer runs, so reading it here
    * works even though it is declared further down.
    */
   public boolean verbose = (((int)keys[0] ^ 0x35446579) & 1) != 0;
   public boolean debug = (((int)keys[0] ^ 0x35446579) & 1) != 0;
   public boolean strict = (((int)keys[1] ^ 0x5e21515b) & 1) != 0;
   public long timeoutMs = keys[2] ^ 0x431af16bL;
   public boolean logging = (((int)keys[0] ^ 0x35446579) & 1) != 0;
   private static long[] keys = new long[]{893674873L, 1579241818L, 1124780163L, 291811924L, 618879050L};

   public static JsonObject toGsonObject(JSONObject source, boolean sanitize) {
      JSONObject flat = new JSONObject();

      try {
         // If flatten throws partway, the entries already put into flat stay there and are still
         // returned.
         flatten(source, flat, decode(""), sanitize);
      } catch (Exception e) {
      }

      // The keys copied here are unique, since JSONObject keys are, so the map loses nothing.
      HashMap<String, Object> values = new HashMap<>();
      Iterator<String> keyIterator = flat.keys();

      while(keyIterator.hasNext()) {
         String key = keyIterator.next();

         try {
            values.put(key, flat.get(key));
         } catch (Exception e) {
         }
      }

      // Sort the flattened keys before building the result
      TreeMap<String, Object> sorted = new TreeMap<>(values);
      JsonObject result = new JsonObject();
      Iterator<Map.Entry<String, Object>> entryIterator = sorted.entrySet().iterator();

      while(entryIterator.hasNext()) {
         Map.Entry<String, Object> entry = entryIterator.next();

         try {
            // Each value is turned into a JsonElement separately, and a value that fails
            // conversion leaves only its own key out of the result.
            result.add(entry.getKey(), (new Gson()).toJsonTree(entry.getValue()));
         } catch (Exception e) {
         }
      }

      return result;
   }

   // Keeps only ASCII letters and digits.
   private static String filterBasicLatin(String text) {
      // A character must be both a letter or digit and in the Basic Latin block, so "Café-42"
      // becomes "Caf42": the é fails the block test and the hyphen fails the letter test.
      StringBuilder sb = new StringBuilder();
      char[] chars = text.toCharArray();
      int length = chars.length;

      for(int i = (int)keys[0] ^ 0x35446579; i < length; ++i) {
         char c = chars[i];
         if (Character.isLetterOrDigit(c) && Character.UnicodeBlock.of(c) == Character.UnicodeBlock.BASIC_LATIN) {
            sb.append(c);
         }
      }

      return sb.toString();
   }

   /**
    * Writes every leaf of source into target. A nested object extends the prefix with its key plus
    * separator. An array element that is an object uses key, index and separator. A scalar element
    * uses key and index with no separator. For {"a":{"b":1},"c":[5,{"d":2}]}, the leaves land
    * under "a"+sep+"b", "c0" and "c1"+sep+"d". A later put under the same flat key replaces the
    * earlier value.
    */
   private static void flatten(JSONObject source, JSONObject target, String prefix, boolean sanitize) throws JSONException {
      Iterator<String> keyIterator = source.keys();

      while(keyIterator.hasNext()) {
         String key = keyIterator.next();
         Object value = source.get(key);
         if (value instanceof JSONObject) {
            flatten((JSONObject)value, target, prefix + key + decode(""), sanitize);
         } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray)value;

            for(int index = (int)keys[0] ^ 0x35446579; index < array.length(); ++index) {
               if (array.get(index) instanceof JSONObject) {
                  flatten((JSONObject)array.get(index), target, prefix + key + index + decode(""), sanitize);
               } else {
                  Object element = array.get(index);
                  if (sanitize) {
                     try {
                        // Only String elements are filtered, so numbers, booleans and
                        // JSONObject.NULL keep their values.
                        if (array.get(index) instanceof String) {
                           element = filterBasicLatin(element.toString());
                        }
                     } catch (Throwable e) {
                     }
                  }

                  target.put(prefix + key + index, element);
               }
            }
         } else {
            if (sanitize) {
               try {
                  if (value instanceof String) {
                     value = filterBasicLatin(value.toString());
                  }
               } catch (Throwable e) {
               }
            }

            target.put(prefix + key, value);
         }
      }
   }

   // Decodes an obfuscated string literal.
   public static String decode(String str) {
      // Each output character mixes the input character, its complement and key-derived constants.
      // The result is XORed with the index modulo a key-derived divisor, so one character can map
      // differently at different positions.
      StringBuilder sb = new StringBuilder();

      for(int i = (int)keys[0] ^ 0x35446579; i < str.length(); ++i) {
         char ch = str.charAt(i);
         int inverted = ~ch;
         sb.append((char) (i % ((int)keys[4] ^ 0x24e3a7b5) ^ ((int)keys[3] ^ 0x11640dc3) + ch + ((int)keys[1] ^ 0x5e21515b) + (~((int)keys[3] ^ 0x11640dc3) | inverted) - (((int)keys[3] ^ 0x11640dc3) + ch - (ch + ((int)keys[3] ^ 0x11640dc3) + ((int)keys[1] ^ 0x5e21515b) + (~((int)keys[3] ^ 0x11640dc3) | inverted)))));
      }

      return sb.toString();
   }
}
