package com.melbevex.sdk.internal.proto;

/**
 * The server's answer to a successful login: the session's tokens, read as in OAuthResponse.
 */
public class LoginSuccess extends OAuthResponse {
}
