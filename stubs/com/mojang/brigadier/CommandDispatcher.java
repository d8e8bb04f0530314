// Stand-in for Brigadier (not served): the command tree, its parsing and its Tab suggestions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    public static final String UNKNOWN = "Unknown or incomplete command";
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /** A second registration of the same literal merges its children into the first. */
    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        // Brigadier's register builds the node and returns a LiteralCommandNode; this stub returns
        // the builder it was given.
        root.then(command);
        return command;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandContext<S> context = new CommandContext<>(source);
        ArgumentBuilder<S, ?> node = parseChild(root, reader, context);
        while (reader.canRead()) {
            if (reader.read() != ' ') {
                throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
            }
            node = parseChild(node, reader, context);
        }
        if (node.command == null) {
            throw new CommandSyntaxException(UNKNOWN);
        }
        return node.command.run(context);
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        StringReader reader = new StringReader(input);
        CommandContext<S> context = new CommandContext<>(source);
        ArgumentBuilder<S, ?> node = root;
        int start = 0;
        try {
            while (true) {
                ArgumentBuilder<S, ?> child = parseChild(node, reader, context);
                if (!reader.canRead() || reader.read() != ' ') {
                    break;
                }
                node = child;
                start = reader.cursor;
            }
        } catch (CommandSyntaxException e) {
            // what stands after the last whole word is completed
        }
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        for (ArgumentBuilder<S, ?> child : node.children.values()) {
            if (child.requirement.test(source)) {
                try {
                    child.listSuggestions(context, builder);
                } catch (CommandSyntaxException e) {
                    // no suggestions from this node
                }
            }
        }
        return builder.buildFuture();
    }

    /** Reads the first child of node that the source may use and that accepts the next word. */
    private ArgumentBuilder<S, ?> parseChild(ArgumentBuilder<S, ?> node, StringReader reader, CommandContext<S> context) throws CommandSyntaxException {
        int start = reader.cursor;
        CommandSyntaxException error = new CommandSyntaxException(UNKNOWN);
        // The first child that parses wins, in insertion order; Brigadier instead parses every
        // relevant child and compares the results.
        for (ArgumentBuilder<S, ?> child : node.children.values()) {
            if (child.requirement.test(context.getSource())) {
                try {
                    child.parse(reader, context);
                    return child;
                } catch (CommandSyntaxException e) {
                    error = e;
                    reader.cursor = start;
                }
            }
        }
        throw error;
    }
}
