/*
 * Exposes params index 0 as an int by truncating its Double value.
 */
package com.melbevex.sdk.internal.proto;

public class CountRequest extends ProtoRequestBase {

    public int getCount() {
        return ((Double)params.get(0)).intValue();
    }

}
