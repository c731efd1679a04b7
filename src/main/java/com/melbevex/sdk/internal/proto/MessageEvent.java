/*
 * Exposes the event's JSON payload, which Gson binds as a string, through getMessage.
 */
package com.melbevex.sdk.internal.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageEvent extends ProtoEventBase {

    @SerializedName("payload")
    @Expose
    private String mMessage;

    public String getMessage() {
        return mMessage;
    }
}
