package com.melbevex.sdk.internal.proto;

public class SeqRequest extends ProtoSeqBase {
    public SeqRequest(int seq) {
        super();
        this.seq = seq;
    }

    /**
     * Set by the constructor, but public, so callers may change it later.
     */
    @g7.c("seq")
    @g7.a
    public int seq;
}
