/*
 * Runs one request synchronously on the calling thread. It resolves the URL, opens the connection,
 * picks the method through HttpMethodCases, sets the headers, bearer token and version, writes the
 * params as a JSON body when the method sends one, then connects and hands everything to
 * PinningConnection. Every failure ends in the request's onError as a ShieldException, so execute
 * returns normally in all cases.
 */
package com.calveria.android.net;

import com.calveria.android.ShieldException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * The HTTP exchange of a request: its method, headers, token, version and JSON params go out; the
 * answer is read by PinningConnection. Errors reach the request's onError.
 */
public final class NetworkClient
{
  /** The issuer of the config server's certificate, as the last config fetch recorded it. */
  static volatile String issuerName;

  public void execute(BaseRequest request)
  {
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(resolveUrl(request)).openConnection();
      // Cases 1 and 2 enable output and so send a body; any other value, including a zero slot,
      // falls back to GET with no body.
      switch (HttpMethodCases.methodCases[request.getRequestType().ordinal()]) {
        case 1:
          connection.setRequestMethod("POST");
          connection.setDoOutput(true);
          break;
        case 2:
          connection.setRequestMethod("PUT");
          connection.setDoOutput(true);
          break;
        default:
          connection.setRequestMethod("GET");
      }
      // The request's own headers go in first, so a header of the same name set below, such as
      // Authorization, X-Version or Content-Type, replaces the request's value.
      for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
        connection.setRequestProperty(header.getKey(), header.getValue());
      }
      String token = request.getToken();
      if (token != null && !token.isEmpty()) {
        connection.setRequestProperty("Authorization", "Bearer " + token);
      }
      if (request.getVersion() != null) {
        connection.setRequestProperty("X-Version", request.getVersion());
      }
      // For GET an unused in-memory stream stands in, so PinningConnection always receives a
      // non-null output. For POST and PUT, getOutputStream already opens the connection, so
      // connect below has no further effect.
      OutputStream output = new ByteArrayOutputStream();
      if (connection.getDoOutput()) {
        connection.setRequestProperty("Content-Type", "application/json");
        output = connection.getOutputStream();
        // The params map becomes a single org.json object encoded as UTF-8; an empty map sends {}.
        output.write(new JSONObject(request.getParams()).toString().getBytes(StandardCharsets.UTF_8));
        output.flush();
      }
      connection.connect();
      new PinningConnection(this, connection, null, output, request).close();
    } catch (ShieldException e) {
      request.onError(e);
    } catch (IOException e) {
      request.onError(ShieldException.networkError(e));
    } catch (Exception e) {
      request.onError(ShieldException.unexpectedError(e));
    }
  }

  String readStream(InputStream in)
    throws IOException
  {
    // A null stream reads as empty text. Otherwise the stream is drained in 8 KB chunks and closed
    // by the try block even when a read fails. The bytes are decoded as UTF-8 in one piece, so a
    // character split across two chunks stays intact.
    if (in == null) {
      return "";
    }
    try (InputStream input = in) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      for (int read; (read = input.read(buffer)) != -1; ) {
        out.write(buffer, 0, read);
      }
      return out.toString("UTF-8");
    }
  }

  /** The request's own URL where buildUrl gives none, else buildUrl, resolved against it when relative. */
  String resolveUrl(BaseRequest request)
  {
    String built = request.buildUrl();
    if (built == null || built.isEmpty()) {
      return request.getUrl();
    }
    return built.contains("://") ? built : request.getUrl() + built;
  }
}
