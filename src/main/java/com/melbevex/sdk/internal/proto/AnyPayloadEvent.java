/*
 * Event whose JSON "payload" member Gson binds to an untyped Object field.
 */
package com.melbevex.sdk.internal.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AnyPayloadEvent extends ProtoEventBase {

    @SerializedName("payload")
    @Expose
    Object payload;
}
