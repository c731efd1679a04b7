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

public final class SignatureReceiverB extends BroadcastReceiver {

    private final SignatureSender sender;
    private static long[] keys = new long[4];
    static {

        keys[0] = 1561889770L ;

        keys[1] = 1707918837L ;

        keys[2] = 1118244180L ;

        keys[3] = 1607539373L ;

    }
    // Decodes an obfuscated string constant.
    public static String decryptString(String key) {
        int shieldIndex = (int) keys[0] ^ 0x5d188bea;
        StringBuilder shieldDecoded = new StringBuilder();
        char shieldEncrypted;
        // Walks the input from a key-derived start index by a key-derived step. The loop yields an
        // empty string when the input does not reach the start index.
        while (shieldIndex < key.length()) {
            shieldEncrypted = key.charAt(shieldIndex);
            int shieldMask = (int) keys[1] ^ 0x65ccf223;
            int shieldOffset = (int) keys[2] ^ 0x42a70d55;
            int shieldInverted = ~shieldEncrypted;
            // XORs the index modulo a key-derived value into the mask-and-offset mix of the char.
            // Equal chars at different positions can therefore decode differently.
            shieldDecoded.append((char) (shieldIndex % ((int) keys[3] ^ 0x5fd1e552) ^ shieldMask + shieldEncrypted
                    + shieldOffset + (~shieldMask | shieldInverted) - (shieldMask + shieldEncrypted
                    - (shieldEncrypted + shieldMask + shieldOffset + (~shieldMask | shieldInverted)))));
            shieldIndex += (int) keys[2] ^ 0x42a70d55;
        }
        return shieldDecoded.toString();
    }

    public SignatureReceiverB(SignatureSender sender) {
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
