/*
 * Adds nothing to ProtoReplyBase; only its own class sets it apart from other replies.
 */
package com.melbevex.sdk.internal.proto;

public class AckReply extends ProtoReplyBase {
}
