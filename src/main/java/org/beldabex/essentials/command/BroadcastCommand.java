/*
 * Registers /broadcast and its alias /bc as two separate literal trees with identical permission
 * checks and arguments, both leading to broadcast. The argument is a greedy string, so everything
 * after the command name, spaces included, becomes the text. broadcast builds a bold gold prefix
 * followed by bold yellow message text, sends it to all players as a system message and logs who
 * sent it.
 */
package org.beldabex.essentials.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

import org.beldabex.essentials.EssentialsLog;
import org.beldabex.essentials.Permissions;

/**
 * /broadcast <message> (alias: /bc) — command (permission level 2 by default) that sends a gold/yellow
 * broadcast message to every online player.
 */
public class BroadcastCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Needs the BROADCAST node, falling back to operator level 2. The alias repeats this
        // predicate, so any change must be made in both places.
        dispatcher.register(Commands.literal("broadcast")
            .requires(source -> Permissions.check(source, Permissions.BROADCAST, 2))
            .then(Commands.argument("message", StringArgumentType.greedyString())
                .executes(ctx -> broadcast(ctx.getSource(),
                        StringArgumentType.getString(ctx, "message")))
            )
        );
        // A full copy rather than a redirect. Neither literal has its own executes, so /bc or
        // /broadcast with no message is rejected as incomplete.
        dispatcher.register(Commands.literal("bc")
            .requires(source -> Permissions.check(source, Permissions.BROADCAST, 2))
            .then(Commands.argument("message", StringArgumentType.greedyString())
                .executes(ctx -> broadcast(ctx.getSource(),
                        StringArgumentType.getString(ctx, "message")))
            )
        );
    }

    private static int broadcast(CommandSourceStack source, String message) {
        Component formatted = Component.literal("[Broadcast] ")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)
                .append(Component.literal(message)
                        .withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD));

        // false selects the chat area rather than the action bar overlay.
        source.getServer().getPlayerList().broadcastSystemMessage(formatted, false);
        // getTextName gives the sender's name whether the source is a player or the console.
        EssentialsLog.LOGGER.info("[broadcast] {}: {}", source.getTextName(), message);
        return 1;
    }
}
