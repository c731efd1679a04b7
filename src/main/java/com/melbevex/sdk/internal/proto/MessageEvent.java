package com.melbevex.sdk.internal.proto;

/**
 * Here the "payload" field is read as a plain string.
 */
public class MessageEvent extends ProtoEventBase {

    @g7.c("payload")
    @g7.a
    private String mMessage;

    public String getMessage() {
        return mMessage;
    }
}
