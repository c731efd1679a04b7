/*
 * Describes a signed POST request whose parameters come through setParams and whose token and
 * version can be replaced after construction. Implementing PinnedRequest makes
 * PinningConnection.close check the server certificate issuer against the stored one when this
 * request finishes. onResponse ignores the reply body, so only failures are kept, recorded by
 * onError and read back through getError.
 */
package com.calveria.android.net;

import com.calveria.android.ShieldException;
import com.calveria.android.logging.Logger;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class SignedRequest
  extends BaseRequest
  implements PinnedRequest
{
  private static long[] xorKeys = new long[5];
  @NotNull
  private final String appId;
  private ShieldException error;
  @NotNull
  private HashMap<String, String> headers;
  private Map<String, Object> params;
  @NotNull
  private final String secret;
  @NotNull
  private String token;
  @NotNull
  private final String url;
  @NotNull
  private String version;
  
  static
  {
    xorKeys[0] = 1343457858L;
    xorKeys[1] = 756292407L;
    xorKeys[2] = 2139083805L;
    xorKeys[3] = 1715281256L;
    xorKeys[4] = 1830792880L;
  }
  
  public SignedRequest(@NotNull String url, @NotNull String appId, @NotNull String secret)
  {
    decode("");
    decode("");
    decode("");
    this.url = url;
    this.appId = appId;
    this.secret = secret;
    // Defaults keep the @NotNull fields filled until setToken or setVersion replaces them.
    token = decode("");
    version = decode("");
    headers = new HashMap<>();
  }
  
  public final void setParams(@NotNull Map<String, Object> params)
  {
    decode("");
    this.params = params;
  }
  
  @Override
  @NotNull
  public final String buildUrl()
  {
    return decode("");
  }
  
  @Override
  @NotNull
  public final HashMap<String, String> getHeaders()
  {
    // Merges into the same map on each call and returns it live, so entries added earlier by any
    // holder of the map persist, while keys that buildHeaders also returns are overwritten.
    headers.putAll(BaseRequest.buildHeaders(url, secret));
    return headers;
  }
  
  public final ShieldException getError()
  {
    return error;
  }
  
  @Override
  @NotNull
  public final BaseRequest.Scope getMode()
  {
    return BaseRequest.Scope.SIGNED;
  }
  
  @Override
  @NotNull
  public final Map<String, Object> getParams()
  {
    if (params != null) {
      return params;
    }
    // A fresh empty map is returned and not stored, so anything added to it never reaches the
    // request; only setParams changes what later calls return.
    return new LinkedHashMap<>();
  }
  
  @Override
  @NotNull
  public final BaseRequest.HttpMethod getRequestType()
  {
    return BaseRequest.HttpMethod.POST;
  }
  
  @Override
  @NotNull
  public final String getToken()
  {
    return token;
  }
  
  @Override
  @NotNull
  public final String getUrl()
  {
    return url;
  }
  
  @Override
  @NotNull
  public final String getVersion()
  {
    return version;
  }
  
  @Override
  public final void onError(ShieldException exception)
  {
    try
    {
      // A null exception logs a null message instead of throwing; the HTTP branch can read
      // exception's fields because a non-null kind implies a non-null exception.
      ShieldException.Kind kind = exception != null ? exception.kind : null;
      if (kind == ShieldException.Kind.HTTP) {
        Logger.getInstance().error(exception, decode(""), exception.message, exception.body);
      } else {
        Logger.getInstance().error(exception, exception != null ? exception.message : null);
      }
      error = exception;
    }
    catch (Exception e) {}
  }
  
  @Override
  public final void onResponse(String response) {}
  
  public final void setToken(String token)
  {
    if (token == null) {
      // A null token falls back to the same decoded default the constructor uses, keeping the
      // field non-null; setVersion below does the same for version.
      token = decode("");
    }
    this.token = token;
  }
  
  public final void setVersion(String version)
  {
    if (version == null) {
      version = decode("");
    }
    this.version = version;
  }
  
  // Decodes an obfuscated string literal
  public static String decode(String text)
  {
    StringBuilder builder = new StringBuilder();
    long stepKey;
    int notIndex;
    // Differs from the other decode methods: after the key arithmetic, each character is XORed
    // with its index modulo a masked key, since % and + bind tighter than ^, so the output also
    // depends on that remainder of the position.
    for (int index = (int) xorKeys[1] ^ 0x2d141b37; index < text.length(); index = index + ((int) stepKey ^ 0x7f7fd41c)
        + ((int) stepKey ^ 0x7f7fd41c) + (~((int) stepKey ^ 0x7f7fd41c) | notIndex) + (((int) stepKey ^ 0x7f7fd41c) + index
        - (((int) stepKey ^ 0x7f7fd41c) + index + ((int) stepKey ^ 0x7f7fd41c) + (~((int) stepKey ^ 0x7f7fd41c) | notIndex)))) {
      char ch = text.charAt(index);
      long[] keys = xorKeys;
      long charKey = keys[3];
      long offsetKey = keys[2];
      int notChar = ~ch;
      builder.append((char) (index % ((int) keys[4] ^ 0x6d1f514f) ^ ((int) charKey ^ 0x663d120a) + ch
          + ((int) offsetKey ^ 0x7f7fd41c) + (~((int) charKey ^ 0x663d120a) | notChar) - (((int) charKey ^ 0x663d120a) + ch
          - (ch + ((int) charKey ^ 0x663d120a) + ((int) offsetKey ^ 0x7f7fd41c) + (~((int) charKey ^ 0x663d120a) | notChar)))));
      stepKey = xorKeys[2];
      notIndex = ~index;
    }
    return builder.toString();
  }
}
