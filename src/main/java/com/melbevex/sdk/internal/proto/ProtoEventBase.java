package com.melbevex.sdk.internal.proto;

/**
 * An event pushed by the server; each event declares its own payload fields.
 */
public abstract class ProtoEventBase extends Message {
}
