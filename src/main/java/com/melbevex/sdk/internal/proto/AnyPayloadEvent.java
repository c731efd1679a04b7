package com.melbevex.sdk.internal.proto;

/**
 * Same shape as PayloadEvent: an untyped Object under "payload".
 */
public class AnyPayloadEvent extends ProtoEventBase {

    @g7.c("payload")
    @g7.a
    Object payload;
}
