/*
 * Moves a request off the caller's thread by running NetworkClient.execute on the given executor,
 * then calls the callback on that same worker. The status passed is always SUCCESS, so callers
 * learn the outcome from the request itself, whose onError has already run if it failed.
 */
package com.calveria.android.net;

import java.util.concurrent.Executor;

/**
 * Runs requests on the SDK's executor; the callback hears when the exchange is over, and the
 * request holds its answer or error.
 */
public final class Fetcher
{
  public enum Status { SUCCESS }

  public interface Callback
  {
    void onComplete(Status status);
  }

  private final NetworkClient client;
  private final Executor executor;

  public Fetcher(NetworkClient client, Executor executor)
  {
    this.client = client;
    this.executor = executor;
  }

  public void fetch(BaseRequest request, Callback callback)
  {
    executor.execute(() -> {
      client.execute(request);
      callback.onComplete(Status.SUCCESS);
    });
  }
}
