package com.calveria.android.net;

/**
 * A request whose server certificate issuer is checked against the recorded one: a change sends a
 * new device signature.
 */
public interface PinnedRequest
{
}
