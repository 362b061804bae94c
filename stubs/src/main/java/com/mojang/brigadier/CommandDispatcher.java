// Stand-in for Mojang's brigadier (com.mojang.brigadier.CommandDispatcher), written from this mod's calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    private record Parse<S>(StringReader reader, Map<String, Object> arguments, Command<S> command,
                            boolean consumed, Map<CommandNode<S>, CommandSyntaxException> errors) {}

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the line (without a leading slash) against the tree and runs the command it names. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parseNodes(root, new StringReader(input), source, new LinkedHashMap<>(), null, false);
        StringReader reader = parse.reader();
        if (reader.canRead()) {
            if (parse.errors().size() == 1) throw parse.errors().values().iterator().next();
            if (!parse.consumed()) throw unknownCommand(reader);
            throw new CommandSyntaxException("Incorrect argument for command", reader.getString(), reader.getCursor());
        }
        if (parse.command() == null) throw unknownCommand(reader);
        // Runs only the single command found, with its arguments in a plain map, while brigadier's
        // dispatcher also follows redirects and forks and can run several commands.
        return parse.command().run(new CommandContext<>(source, input, parse.arguments()));
    }

    /**
     * Builds the error from plain text, while brigadier takes it from its built-in exception
     * types.
     */
    private static CommandSyntaxException unknownCommand(StringReader reader) {
        return new CommandSyntaxException("Unknown or incomplete command, see below for error",
                reader.getString(), reader.getCursor());
    }

    private Parse<S> parseNodes(CommandNode<S> node, StringReader original, S source, Map<String, Object> arguments,
                                Command<S> command, boolean consumed) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<Parse<S>> potentials = new ArrayList<>();
        for (CommandNode<S> child : relevantNodes(node, original)) {
            if (!child.canUse(source)) continue;
            StringReader reader = new StringReader(original);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, childArguments);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            reader.getString(), reader.getCursor());
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, source, childArguments, child.getCommand(), true));
            } else {
                potentials.add(new Parse<>(reader, childArguments, child.getCommand(), true, Map.of()));
            }
        }
        if (potentials.isEmpty()) return new Parse<>(original, arguments, command, consumed, errors);
        potentials.sort((a, b) -> {
            if (a.reader().canRead() != b.reader().canRead()) return a.reader().canRead() ? 1 : -1;
            if (a.errors().isEmpty() != b.errors().isEmpty()) return a.errors().isEmpty() ? -1 : 1;
            return 0;
        });
        return potentials.get(0);
    }

    private List<CommandNode<S>> relevantNodes(CommandNode<S> node, StringReader reader) {
        String rest = reader.getRemaining();
        int space = rest.indexOf(' ');
        String word = space < 0 ? rest : rest.substring(0, space);
        CommandNode<S> literal = node.getChild(word);
        if (literal instanceof LiteralCommandNode) return List.of(literal);
        List<CommandNode<S>> out = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof ArgumentCommandNode) out.add(child);
        }
        return out;
    }
}
