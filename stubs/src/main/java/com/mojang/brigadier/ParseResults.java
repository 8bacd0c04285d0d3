// Stand-in for Brigadier's ParseResults: only what the stand-in dispatcher needs.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class ParseResults<S> {
    private final CommandContext<S> context;
    private final CommandNode<S> node;
    private final StringReader reader;
    /**
     * Holds a single exception, unlike Brigadier's ParseResults, which keeps a map of exceptions
     * keyed by node.
     */
    private final CommandSyntaxException exception;

    public ParseResults(CommandContext<S> context, CommandNode<S> node, StringReader reader, CommandSyntaxException exception) {
        this.context = context;
        this.node = node;
        this.reader = reader;
        this.exception = exception;
    }

    public CommandContext<S> getContext() {
        return context;
    }

    public CommandNode<S> getNode() {
        return node;
    }

    public StringReader getReader() {
        return reader;
    }

    public CommandSyntaxException getException() {
        return exception;
    }
}
