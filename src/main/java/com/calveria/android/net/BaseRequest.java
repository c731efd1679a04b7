/*
 * Declares what NetworkClient needs from a backend call: the address, method, headers, token,
 * version and params, plus onResponse and onError for the outcome. buildHeaders is a separate
 * static helper that signs a URL for subclasses building their headers.
 */
package com.calveria.android.net;

import com.calveria.android.ShieldException;
import com.calveria.android.util.HashUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A request of the SDK to its backend: NetworkClient sends it and hands back the answer or the
 * error.
 */
public abstract class BaseRequest
{
  public enum HttpMethod { POST, PUT, GET }

  public enum Scope { SIGNED }

  public abstract String buildUrl();

  public abstract String getToken();

  public abstract HashMap<String, String> getHeaders();

  public abstract Scope getMode();

  public abstract Map<String, Object> getParams();

  public abstract HttpMethod getRequestType();

  public abstract String getUrl();

  public abstract String getVersion();

  public abstract void onError(ShieldException exception);

  public abstract void onResponse(String response);

  /** Signs the request: SHA-256 of the URL, a timestamp and the app's secret. */
  public static Map<String, String> buildHeaders(String url, String secret)
  {
    // The timestamp is milliseconds since the epoch, sent as decimal text.
    String timestamp = String.valueOf(System.currentTimeMillis());
    Map<String, String> headers = new HashMap<>();
    headers.put("X-Timestamp", timestamp);
    // The hashed text is URL, timestamp and secret joined with no separator, so the server must
    // rebuild that exact string from X-Timestamp; when hashing fails, the signature header is an
    // empty string.
    headers.put("X-Signature", HashUtils.hash((url + timestamp + secret).getBytes(StandardCharsets.UTF_8), "BaseRequest"));
    return headers;
  }
}
