package com.melbevex.sdk.internal.proto;

/**
 * The root of every frame the SDK sends or receives; the transport names the concrete class in
 * each frame.
 */
public abstract class Message {
}
