/*
 * Holds the method name and positional params that Gson reads and writes for method-style frames.
 * Only fields marked with Expose take part when Gson is set to require that annotation.
 */
package com.melbevex.sdk.internal.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A method call: its name and its positional params. Decoded params hold numbers as Double,
 * objects as Maps and arrays as ArrayLists.
 */
public abstract class ProtoMessageBase extends Message {
    @SerializedName("method")
    @Expose
    protected String method;

    /**
     * Starts as an empty list for frames built in code, so a frame with no params serialises as an
     * empty array.
     */
    @SerializedName("params")
    @Expose
    protected List<Object> params = new ArrayList<>();
}
