package com.melbevex.sdk.internal.proto;

/**
 * The payload is kept untyped as Object, so readers must cast it.
 */
public class PayloadEvent extends ProtoEventBase {

    @g7.c("payload")
    @g7.a
    Object payload;
}
