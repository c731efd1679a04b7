/*
 * Keeps an HttpURLConnection together with its streams so they can be released in one close call.
 */
package com.calveria.android.net;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * An open connection with its streams: closing it closes the input and ends the connection.
 */
class ConnectionWrapper
  implements Closeable
{
  protected final HttpURLConnection connection;
  protected final InputStream input;
  protected final OutputStream output;

  ConnectionWrapper(HttpURLConnection connection, InputStream input, OutputStream output)
  {
    this.connection = connection;
    this.input = input;
    this.output = output;
  }

  @Override
  public void close()
    throws IOException
  {
    // The input may be null. The output is never closed here, and disconnect runs only if closing
    // the input did not throw.
    if (input != null) {
      input.close();
    }
    connection.disconnect();
  }
}
