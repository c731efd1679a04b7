/*
 * Describes a GET request whose reply is parsed into the public json field, with failures left in
 * the public error field for the caller to read after the exchange. The connection layer pulls the
 * URL, token and headers through the overridden getters, then calls onResponse with the body or
 * onError with a ShieldException. Because it implements BaselineRequest, PinningConnection.close
 * stores the server certificate issuer in NetworkClient.issuerName when this request completes,
 * and later pinned requests compare against that value.
 */
package com.calveria.android.net;

import com.calveria.android.Shield;
import com.calveria.android.ShieldException;
import com.calveria.android.internal.ErrorReporter;
import com.calveria.android.logging.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class JsonRequest
  extends BaseRequest
  implements BaselineRequest
{
  /**
   * Read by every decode call; the static initializer below fills it during class initialization,
   * which always precedes the first call to the static decode method.
   */
  private static long[] xorKeys = new long[4];
  private final String appId;
  private final String authType;
  public ShieldException error;
  public JSONObject json;
  private final ErrorReporter logger;
  private final String secret;
  private boolean timestamped;
  private String version;
  private final String url;
  
  static
  {
    xorKeys[0] = 919103201L;
    xorKeys[1] = 365598285L;
    xorKeys[2] = 1171159353L;
    xorKeys[3] = 821059993L;
  }
  
  public JsonRequest(String url, String appId, String authType, boolean timestamped, ErrorReporter logger, String secret)
  {
    this.url = url;
    this.appId = appId;
    this.authType = authType;
    this.logger = logger;
    this.timestamped = timestamped;
    this.secret = secret;
  }
  
  @Override
  public final String buildUrl()
  {
    if (timestamped) {
      // When timestamped, the current time in milliseconds is appended to the decoded pattern
      // before formatting, so each call yields a different URL; url fills the pattern's
      // placeholder.
      return String.format(new StringBuilder(decode("")).append(System.currentTimeMillis()).toString(), url);
    }
    return String.format(decode(""), url);
  }
  
  @Override
  public final String getToken()
  {
    return decode("").equalsIgnoreCase(authType) ? decode("") : decode("");
  }
  
  @Override
  public final HashMap<String, String> getHeaders()
  {
    // Copied into a new map, so callers can change the result without touching what buildHeaders
    // returned.
    return new HashMap<>(BaseRequest.buildHeaders(url, secret));
  }
  
  @Override
  public final Scope getMode()
  {
    return null;
  }
  
  @Override
  public final Map<String, Object> getParams()
  {
    return null;
  }
  
  @Override
  public final BaseRequest.HttpMethod getRequestType()
  {
    return BaseRequest.HttpMethod.GET;
  }
  
  @Override
  public final String getUrl()
  {
    return url;
  }
  
  @Override
  public final String getVersion()
  {
    return version;
  }
  
  @Override
  public final void onError(ShieldException exception)
  {
    if (exception.kind == ShieldException.Kind.HTTP) {
      logger.error(exception, decode(""), exception.message, exception.body);
    } else {
      logger.error(exception, exception.message);
    }
    error = exception;
  }
  
  @Override
  public final void onResponse(String response)
  {
    try
    {
      ErrorReporter.forLevel(Shield.LOG_LEVEL).debug(response);
      // Cleared first so an error from an earlier exchange does not survive a successful parse;
      // json is assigned only after the parse returns, so a bad body leaves its prior value in
      // place.
      error = null;
      Logger.getInstance().debug(response);
      json = new JSONObject(response);
    }
    catch (Exception e)
    {
      error = ShieldException.unexpectedError(e);
    }
  }
  
  // Decodes an obfuscated string literal
  public static String decode(String text)
  {
    StringBuilder builder = new StringBuilder();
    long stepKey;
    int notIndex;
    // The step uses stepKey and notIndex, which the body assigns on every pass before the update
    // runs; each character is mapped by integer arithmetic on the masked keys and appended.
    for (int index = (int) xorKeys[0] ^ 0x36c866e1; index < text.length(); index = index + ((int) stepKey ^ 0x15ca964c)
        + ((int) stepKey ^ 0x15ca964c) + (~((int) stepKey ^ 0x15ca964c) | notIndex) + (((int) stepKey ^ 0x15ca964c) + index
        - (((int) stepKey ^ 0x15ca964c) + index + ((int) stepKey ^ 0x15ca964c) + (~((int) stepKey ^ 0x15ca964c) | notIndex)))) {
      char ch = text.charAt(index);
      long[] keys = xorKeys;
      long charKey = keys[3];
      long offsetKey = keys[1];
      int notChar = ~ch;
      builder.append((char) (((int) charKey ^ 0x30f0a417) + ch + ((int) offsetKey ^ 0x15ca964c)
          + (~((int) charKey ^ 0x30f0a417) | notChar) - (((int) charKey ^ 0x30f0a417) + ch
          - (ch + ((int) charKey ^ 0x30f0a417) + ((int) offsetKey ^ 0x15ca964c) + (notChar | ~((int) charKey ^ 0x30f0a417))))));
      stepKey = xorKeys[1];
      notIndex = ~index;
    }
    return builder.toString();
  }
}
