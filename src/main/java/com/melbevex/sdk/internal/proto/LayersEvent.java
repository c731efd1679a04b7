package com.melbevex.sdk.internal.proto;

import java.util.List;

/**
 * Holds the layer names as strings under the "layers" key.
 */
public class LayersEvent extends ProtoEventBase {

    @g7.c("layers")
    @g7.a
    private List<String> mLayers;
}
