// Stand-in for Brigadier's CommandDispatcher (com.mojang:brigadier is not served): registers the
// command tree, parses and runs a typed line, and answers Tab suggestions. A node whose requirement
// fails for the source is treated as absent.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null, null);

    public void register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
    }

    /**
     * Runs the one command the parse finds; Brigadier's execute first builds a ParseResults and
     * also follows redirects and forks, which this stub has none of.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = parse(root, new StringReader(input), source, arguments);
        return command.run(new CommandContext<>(source, arguments));
    }

    private Command<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command");
            return node.getCommand();
        }
        CommandSyntaxException failure = null;
        int start = reader.getCursor();
        for (CommandNode<S> child : candidates(node, reader, source)) {
            try {
                read(child, reader, start, arguments);
                if (reader.canRead()) {
                    // Brigadier reports this case as expected whitespace to end one argument, not
                    // as an incorrect argument.
                    if (reader.peek() != ' ') throw new CommandSyntaxException("Incorrect argument for command");
                    reader.skip();
                }
                return parse(child, reader, source, arguments);
            } catch (CommandSyntaxException e) {
                if (failure == null) failure = e;
                reader.setCursor(start);
                arguments.remove(child.getName());
            }
        }
        if (failure != null) throw failure;
        throw new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command");
    }

    /** Reads the child's word from start: a literal's name, or an argument's parsed value. */
    private void read(CommandNode<S> child, StringReader reader, int start, Map<String, Object> arguments)
            throws CommandSyntaxException {
        reader.setCursor(start);
        if (child.isLiteral()) reader.setCursor(start + child.getName().length());
        else arguments.put(child.getName(), child.getType().parse(reader));
    }

    /** A literal matching the next word wins; otherwise the usable arguments are tried in order. */
    private List<CommandNode<S>> candidates(CommandNode<S> node, StringReader reader, S source) {
        String remaining = reader.getRemaining();
        String word = remaining.contains(" ") ? remaining.substring(0, remaining.indexOf(' ')) : remaining;
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            if (child.isLiteral() && child.getName().equals(word)) return List.of(child);
            if (!child.isLiteral()) arguments.add(child);
        }
        return arguments;
    }

    /** The suggestions for the last, partly typed word of the input. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        int start = input.lastIndexOf(' ') + 1;
        CommandNode<S> node = root;
        Map<String, Object> arguments = new HashMap<>();
        StringReader reader = new StringReader(input.substring(0, start));
        while (reader.canRead() && node != null) {
            int wordStart = reader.getCursor();
            CommandNode<S> next = null;
            for (CommandNode<S> child : candidates(node, reader, source)) {
                try {
                    read(child, reader, wordStart, arguments);
                } catch (CommandSyntaxException e) {
                    continue;
                }
                if (reader.canRead() && reader.peek() == ' ') {
                    next = child;
                    break;
                }
            }
            if (next != null) reader.skip();
            node = next;
        }
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        if (node == null) return builder.buildFuture();
        String partial = builder.getRemaining();
        CommandContext<S> context = new CommandContext<>(source, arguments);
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            if (child.isLiteral() && child.getName().startsWith(partial)) builder.suggest(child.getName());
            // An argument without a provider offers nothing here; Brigadier falls back to the
            // suggestions of its argument type.
            if (child.getSuggestions() != null) {
                child.getSuggestions().getSuggestions(context, new SuggestionsBuilder(input, start))
                        .join().getList().forEach(builder::suggest);
            }
        }
        return builder.buildFuture();
    }
}
