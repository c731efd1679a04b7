/*
 * Adds nothing to ProtoReplyBase; only its own class sets it apart.
 */
package com.melbevex.sdk.internal.proto;

public class SuccessReply extends ProtoReplyBase {
}
