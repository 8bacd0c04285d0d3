// Stand-in for Brigadier's CommandSyntaxException: only what Adaptive Traders and the stand-in call.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message, null, false, false);
    }
}
