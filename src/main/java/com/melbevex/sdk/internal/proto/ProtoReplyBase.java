/*
 * Gives every reply a getErrorMessage that returns null unless a subclass overrides it.
 */
package com.melbevex.sdk.internal.proto;

/**
 * A reply in the method-and-params shape; replies that carry an error override getErrorMessage.
 */
public abstract class ProtoReplyBase extends ProtoMessageBase {
    public String getErrorMessage() {
        return null;
    }
}
