/*
 * Broadcast receiver that turns one intent action into a call to
 * SignatureSender.shouldSendSignature. onReceive compares the intent's action with a string from
 * decryptString and calls the sender only on a match. The sender is fixed at construction, and the
 * keys table is read only by decryptString.
 */
package com.calveria.android.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class SignatureReceiverC extends BroadcastReceiver {

    private final SignatureSender sender;
    private static long[] keys = new long[3];
    static {

        keys[0] = 821668098L ;

        keys[1] = 791645119L ;

        keys[2] = 1331043733L ;

    }
    // Decodes an obfuscated string constant.
    public static String decryptString(String key) {
        int shieldIndex = (int) keys[0] ^ 0x30f9a902;
        StringBuilder shieldDecoded = new StringBuilder();
        char shieldEncrypted;
        // Walks the input from a key-derived start index by a key-derived step. The loop yields an
        // empty string when the input does not reach the start index.
        while (shieldIndex < key.length()) {
            shieldEncrypted = key.charAt(shieldIndex);
            int shieldMask = (int) keys[1] ^ 0x2f2f3bb9;
            int shieldOffset = (int) keys[2] ^ 0x4f561d94;
            int shieldInverted = ~shieldEncrypted;
            // Unlike the other receivers, this mix has no position term. The same input char
            // always gives the same output char.
            shieldDecoded.append((char) (shieldMask + shieldEncrypted + shieldOffset
                    + (~shieldMask | shieldInverted) - (shieldMask + shieldEncrypted
                    - (shieldEncrypted + shieldMask + shieldOffset + (shieldInverted | ~shieldMask)))));
            shieldIndex += (int) keys[2] ^ 0x4f561d94;
        }
        return shieldDecoded.toString();
    }

    public SignatureReceiverC(SignatureSender sender) {
        this.sender = sender;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The decoded constant is the receiver of equals, so a null action fails the match instead
        // of throwing.
        if (decryptString("").equals(intent.getAction())) {
            sender.shouldSendSignature();
        }
    }

}
