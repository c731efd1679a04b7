package com.melbevex.sdk.internal.proto;

/**
 * A request or a server's answer to one, in the method-and-params shape.
 */
public abstract class ProtoRequestBase extends ProtoMessageBase {
}
