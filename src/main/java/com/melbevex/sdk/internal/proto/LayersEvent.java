/*
 * Event whose JSON "layers" array Gson binds to a private list of strings.
 */
package com.melbevex.sdk.internal.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LayersEvent extends ProtoEventBase {

    @SerializedName("layers")
    @Expose
    private List<String> mLayers;
}
