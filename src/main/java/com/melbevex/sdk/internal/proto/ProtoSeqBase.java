package com.melbevex.sdk.internal.proto;

/**
 * A sequence-numbered frame; each subclass declares its own fields.
 */
public abstract class ProtoSeqBase extends Message {
}
