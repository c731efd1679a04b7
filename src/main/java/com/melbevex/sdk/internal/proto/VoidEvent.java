/*
 * Adds nothing to ProtoEventBase; only its own class sets it apart.
 */
package com.melbevex.sdk.internal.proto;

public class VoidEvent extends ProtoEventBase {
}
