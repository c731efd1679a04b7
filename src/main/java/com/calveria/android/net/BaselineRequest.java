package com.calveria.android.net;

/**
 * A request whose server certificate issuer is recorded as the one later requests are checked
 * against.
 */
public interface BaselineRequest
{
}
