// Stand-in for Brigadier's CommandDispatcher: only what Adaptive Traders calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public ParseResults<S> parse(String command, S source) {
        StringReader reader = new StringReader(command);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        CommandSyntaxException error = null;
        while (true) {
            int start = reader.getCursor();
            CommandNode<S> next = null;
            CommandSyntaxException argumentError = null;
            if (reader.canRead() && reader.peek() != ' ') {
                int end = command.indexOf(' ', start);
                String word = command.substring(start, end < 0 ? command.length() : end);
                for (CommandNode<S> child : node.getChildren()) {
                    if (child instanceof LiteralCommandNode && child.canUse(source) && child.getName().equals(word)) {
                        next = child;
                        reader.setCursor(start + word.length());
                        break;
                    }
                }
                // Takes the first argument child that parses, in child order, unlike Brigadier,
                // which tries every candidate and prefers the one that reads furthest without
                // error.
                for (CommandNode<S> child : node.getChildren()) {
                    if (next != null) {
                        break;
                    }
                    if (child instanceof ArgumentCommandNode<S, ?> argument && child.canUse(source)) {
                        reader.setCursor(start);
                        try {
                            Object value = argument.getType().parse(reader);
                            if (reader.canRead() && reader.peek() != ' ') {
                                throw new CommandSyntaxException("Incorrect argument for command");
                            }
                            arguments.put(child.getName(), value);
                            next = child;
                        } catch (CommandSyntaxException e) {
                            if (argumentError == null) {
                                argumentError = e;
                            }
                        }
                    }
                }
            }
            if (next == null) {
                reader.setCursor(start);
                if (node == root) {
                    error = new CommandSyntaxException("Unknown command");
                } else {
                    error = argumentError != null ? argumentError : new CommandSyntaxException("Incorrect argument for command");
                }
                break;
            }
            node = next;
            if (!reader.canRead()) {
                break;
            }
            reader.skip();
        }
        return new ParseResults<>(new CommandContext<>(source, arguments), node, reader, error);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getException() != null) {
            throw parse.getException();
        }
        Command<S> command = parse.getNode().getCommand();
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        return command.run(parse.getContext());
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getReader().getString();
        S source = parse.getContext().getSource();
        int start = input.lastIndexOf(' ') + 1;
        CommandNode<S> parent = root;
        CommandContext<S> context = parse.getContext();
        if (start > 0) {
            ParseResults<S> prefix = parse(input.substring(0, start - 1), source);
            // Any error in the text before the last space gives no suggestions here, unlike
            // Brigadier, which still suggests from whatever it parsed.
            if (prefix.getException() != null) {
                return CompletableFuture.completedFuture(new Suggestions(new ArrayList<>()));
            }
            parent = prefix.getNode();
            context = prefix.getContext();
        }
        String partial = input.substring(start);
        // Sorts suggestions case-sensitively by text and keeps the first one per text, unlike
        // Brigadier, which sorts merged suggestions ignoring case.
        Map<String, Suggestion> merged = new TreeMap<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            // Matches the prefix case-sensitively, so a partial "A" does not suggest "abc", unlike
            // Brigadier's literal nodes, which compare lower-cased text.
            if (child instanceof LiteralCommandNode && child.getName().startsWith(partial)) {
                merged.putIfAbsent(child.getName(), new Suggestion(child.getName()));
            } else if (child instanceof ArgumentCommandNode<S, ?> argument && argument.getCustomSuggestions() != null) {
                try {
                    Suggestions suggestions = argument.getCustomSuggestions()
                            .getSuggestions(context, new SuggestionsBuilder(input, start)).join();
                    for (Suggestion suggestion : suggestions.getList()) {
                        merged.putIfAbsent(suggestion.getText(), suggestion);
                    }
                } catch (CommandSyntaxException ignored) {
                }
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(new ArrayList<>(merged.values())));
    }
}
