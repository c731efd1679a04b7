/*
 * Adds nothing to ProtoMessageBase; only its own class sets it apart.
 */
package com.melbevex.sdk.internal.proto;

public class SimpleMessage extends ProtoMessageBase {
}
