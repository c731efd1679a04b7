/*
 * Builds, once at class load, the table that NetworkClient switches on: one int per HttpMethod
 * ordinal, each the XOR of a stored key and a constant.
 */
package com.calveria.android.net;

final class HttpMethodCases
{
  private static long[] xorKeys;
  // Maps each request method's ordinal to its case number
  static final int[] methodCases;
  
  static
  {
    long[] keys = new long[6];
    xorKeys = keys;
    keys[0] = 1863221079L;
    keys[1] = 535239510L;
    keys[2] = 279434447L;
    keys[3] = 1692088825L;
    keys[4] = 853927620L;
    keys[5] = 1602773871L;
    methodCases = new int[BaseRequest.HttpMethod.values().length];
    // Each slot is set in its own guard, so an enum constant missing at run time leaves that slot
    // at zero, which NetworkClient's switch treats as its default branch.
    try {
      methodCases[BaseRequest.HttpMethod.POST.ordinal()] = (int) xorKeys[0] ^ 0x6f0e7f56;
    } catch (NoSuchFieldError e) {}
    try {
      methodCases[BaseRequest.HttpMethod.PUT.ordinal()] = (int) xorKeys[1] ^ 0x1fe71b54;
    } catch (NoSuchFieldError e) {}
    try {
      methodCases[BaseRequest.HttpMethod.GET.ordinal()] = (int) xorKeys[2] ^ 0x10a7d4cc;
    } catch (NoSuchFieldError e) {}
  }
}
