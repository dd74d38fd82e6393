// Stand-in for Mojang's Brigadier CommandDispatcher: holds the command tree and runs input against it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /**
     * Finds the path through the tree that consumes the whole input (words split on single spaces)
     * and ends at a node with a command, then runs that command. Without one it throws the argument
     * error raised at the deepest point reached, else "Unknown or incomplete command".
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Search search = new Search(input, source);
        Match<S> match = search.find(root, 0, Map.of());
        if (match == null) {
            if (search.error != null && search.errorAt >= search.reached) {
                throw search.error;
            }
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        return match.command.run(new CommandContext<>(source, input, match.arguments));
    }

    private record Match<S>(Command<S> command, Map<String, Object> arguments) {
    }

    /** One depth-first walk with backtracking; remembers how far it got and the deepest error. */
    private final class Search {
        private final String input;
        private final S source;
        private int reached = -1;
        private int errorAt = -1;
        private CommandSyntaxException error;

        Search(String input, S source) {
            this.input = input;
            this.source = source;
        }

        /** Tries the usable children of node on the word at cursor: literals first, then arguments. */
        Match<S> find(CommandNode<S> node, int cursor, Map<String, Object> arguments) {
            reached = Math.max(reached, cursor);
            for (boolean literals : new boolean[] {true, false}) {
                for (CommandNode<S> child : node.getChildren()) {
                    if ((child instanceof LiteralCommandNode) != literals || !child.canUse(source)) {
                        continue;
                    }
                    StringReader reader = new StringReader(input);
                    reader.setCursor(cursor);
                    Map<String, Object> next = arguments;
                    if (child instanceof ArgumentCommandNode<S, ?> argument) {
                        try {
                            Object value = argument.getType().parse(reader);
                            if (reader.canRead() && reader.peek() != ' ') {
                                throw new CommandSyntaxException("Incorrect argument for command");
                            }
                            next = new LinkedHashMap<>(arguments);
                            next.put(child.getName(), value);
                        } catch (CommandSyntaxException e) {
                            if (cursor > errorAt) {
                                error = e;
                                errorAt = cursor;
                            }
                            continue;
                        }
                    } else if (!matchesLiteral(child.getName(), reader)) {
                        continue;
                    }
                    Match<S> match = descend(child, reader, next);
                    if (match != null) {
                        return match;
                    }
                }
            }
            return null;
        }

        /** Continues below a matched child; the reader stands at end of input or at a space. */
        private Match<S> descend(CommandNode<S> child, StringReader reader, Map<String, Object> arguments) {
            if (reader.canRead(2)) {
                return find(child, reader.getCursor() + 1, arguments);
            }
            // End of input, or one trailing space (which, as in Brigadier, is not accepted).
            reached = Math.max(reached, reader.getCursor());
            if (!reader.canRead() && child.getCommand() != null) {
                return new Match<>(child.getCommand(), arguments);
            }
            return null;
        }

        private boolean matchesLiteral(String literal, StringReader reader) {
            int end = reader.getCursor() + literal.length();
            if (!input.startsWith(literal, reader.getCursor()) || end < input.length() && input.charAt(end) != ' ') {
                return false;
            }
            reader.setCursor(end);
            return true;
        }
    }
}
