package com.melbevex.sdk.internal.proto;

public class StatusResponse extends ProtoSeqBase {

    /**
     * Numeric status code and message text, keyed "code" and "msg".
     */
    @g7.c("code")
    @g7.a
    public int code;
    @g7.c("msg")
    @g7.a
    public String msg;
}
