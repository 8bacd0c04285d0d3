// Stand-in for Brigadier's RootCommandNode: only what Adaptive Traders and the stand-in call.
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super("", null, source -> true);
    }
}
