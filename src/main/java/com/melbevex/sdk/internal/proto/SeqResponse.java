/*
 * Carries one sequence number, which Gson serializes under the JSON key seq.
 */
package com.melbevex.sdk.internal.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SeqResponse extends ProtoSeqBase {

    public SeqResponse(int seq) {
        this.seq = seq;
    }

    @SerializedName("seq")
    @Expose
    public int seq;

}
