/*
 * Completes an HTTP exchange when the wrapped connection is closed: it first inspects the server
 * certificate issuer, then reads the status and body and hands the outcome to the request.
 * Baseline requests store the issuer in the static NetworkClient.issuerName; pinned requests
 * compare against it and, on a change, update it and ask Shield to send a new device signature.
 * Status codes of 300 or more become a ShieldException from httpError, otherwise the body goes to
 * the request's onResponse. A null connection returns at once; otherwise the wrapper and output
 * stream are closed in the finally block on success and failure alike.
 */
package com.calveria.android.net;

import com.calveria.android.Shield;
import com.calveria.android.ShieldException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;

final class PinningConnection
  extends ConnectionWrapper
{
  private static long[] xorKeys = new long[3];
  private BaseRequest request;
  private NetworkClient client;
  
  static
  {
    xorKeys[0] = 1066715382L;
    xorKeys[1] = 2103771452L;
    xorKeys[2] = 1400289359L;
  }
  
  PinningConnection(NetworkClient client, HttpURLConnection connection, InputStream input, OutputStream output, BaseRequest request)
    throws IOException
  {
    super(connection, input, output);
    this.client = client;
    this.request = request;
  }
  
  @Override
  public final void close()
    throws IOException
  {
    if (connection == null) {
      return;
    }
    if (request instanceof PinnedRequest) {
      // A changed certificate issuer triggers a new device signature
      try {
        // Nothing is compared until a baseline request has stored a non-empty issuer; any
        // exception in this branch, such as from the HTTPS cast, is swallowed so it never stops
        // the response from being read.
        String issuer = NetworkClient.issuerName;
        if (issuer != null && issuer.length() > 0) {
          Certificate[] serverCertificates = ((HttpsURLConnection) connection).getServerCertificates();
          if (serverCertificates != null && serverCertificates.length > 0) {
            X509Certificate certificate = (X509Certificate) serverCertificates[(int) xorKeys[0] ^ 0x3f94c8f6];
            if (certificate.getIssuerX500Principal() != null) {
              String name = certificate.getIssuerX500Principal().toString();
              if (name.length() > 0 && !Objects.equals(NetworkClient.issuerName, name)) {
                NetworkClient.issuerName = name;
                Shield.getInstance().sendDeviceSignature(decode(""));
              }
            }
          }
        }
      } catch (Exception e) {}
    } else if (request instanceof BaselineRequest) {
      // Records the issuer of the server certificate
      Certificate[] serverCertificates = ((HttpsURLConnection) connection).getServerCertificates();
      // Unlike the pinned branch, the issuer is stored without comparing it to the previous value.
      if (serverCertificates != null && serverCertificates.length > 0) {
        X509Certificate certificate = (X509Certificate) serverCertificates[(int) xorKeys[0] ^ 0x3f94c8f6];
        if (certificate.getIssuerX500Principal() != null) {
          String name = certificate.getIssuerX500Principal().toString();
          if (name.length() > 0) {
            NetworkClient.issuerName = name;
          }
        }
      }
    }
    try {
      int responseCode = connection.getResponseCode();
      // For example, 404 and 304 both take this path, while 200 and 204 go on to onResponse.
      if (responseCode >= 300) {
        String body;
        try {
          // HttpURLConnection throws IOException from getInputStream for error statuses, so the
          // error stream is read instead.
          body = client.readStream(connection.getInputStream());
        } catch (IOException e) {
          body = client.readStream(connection.getErrorStream());
        }
        // Thrown from the outer try, so the inner catches below never rewrap it; the message joins
        // the numeric code, a decoded string and the server's reason phrase.
        throw ShieldException.httpError(client.resolveUrl(request), responseCode,
            responseCode + decode("") + connection.getResponseMessage(), body);
      }
      try {
        String response = client.readStream(connection.getInputStream());
        request.onResponse(response);
      } catch (IOException e) {
        throw ShieldException.networkError(e);
      } catch (Exception e) {
        throw ShieldException.unexpectedError(e);
      }
    } finally {
      // Runs after a successful onResponse and after every exception thrown inside the try, so the
      // wrapper and output stream are released either way.
      super.close();
      output.close();
    }
  }
  
  // Decodes an obfuscated string literal
  public static String decode(String text)
  {
    StringBuilder builder = new StringBuilder();
    long stepKey;
    int notIndex;
    // Same scheme as JsonRequest.decode but with this class's own keys and masks, so text for one
    // class does not decode correctly in the other.
    for (int index = (int) xorKeys[0] ^ 0x3f94c8f6; index < text.length(); index = index + ((int) stepKey ^ 0x5376b84e)
        + ((int) stepKey ^ 0x5376b84e) + (~((int) stepKey ^ 0x5376b84e) | notIndex) + (((int) stepKey ^ 0x5376b84e) + index
        - (((int) stepKey ^ 0x5376b84e) + index + ((int) stepKey ^ 0x5376b84e) + (~((int) stepKey ^ 0x5376b84e) | notIndex)))) {
      char ch = text.charAt(index);
      long[] keys = xorKeys;
      long charKey = keys[1];
      long offsetKey = keys[2];
      int notChar = ~ch;
      builder.append((char) (((int) charKey ^ 0x7d65c226) + ch + ((int) offsetKey ^ 0x5376b84e)
          + (~((int) charKey ^ 0x7d65c226) | notChar) - (((int) charKey ^ 0x7d65c226) + ch
          - (ch + ((int) charKey ^ 0x7d65c226) + ((int) offsetKey ^ 0x5376b84e) + (notChar | ~((int) charKey ^ 0x7d65c226))))));
      stepKey = xorKeys[2];
      notIndex = ~index;
    }
    return builder.toString();
  }
}
