package org.beldabex.essentials.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;

import org.beldabex.essentials.Chat;
import org.beldabex.essentials.EssentialsLog;
import org.beldabex.essentials.Permissions;

/**
 * Handles private messaging and reply flow.
 *
 * <p>Tracks each recipient's latest sender so {@code /r} can reply quickly without
 * requiring another target argument.</p>
 *
 * <p>Registered as {@code /msg}, {@code /tell}, and {@code /r}.</p>
 */
public class MessageCommand {

    // tracks who last messaged each player for /r
    // key = recipient, value = last sender
    private static final Map<UUID, UUID> lastMessageFrom = new ConcurrentHashMap<>();

    /**
     * Registers private message and reply commands.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // /msg <player> <message>
        dispatcher.register(Commands.literal("msg")
                .requires(source -> Permissions.check(source, Permissions.MSG, 0))
                .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("message", StringArgumentType.greedyString())
                                .executes(ctx -> sendMessage(
                                        ctx.getSource(),
                                        EntityArgument.getPlayer(ctx, "player"),
                                        StringArgumentType.getString(ctx, "message")))))
        );

        // /tell is an alias for /msg
        dispatcher.register(Commands.literal("tell")
                .requires(source -> Permissions.check(source, Permissions.MSG, 0))
                .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("message", StringArgumentType.greedyString())
                                .executes(ctx -> sendMessage(
                                        ctx.getSource(),
                                        EntityArgument.getPlayer(ctx, "player"),
                                        StringArgumentType.getString(ctx, "message")))))
        );

        // /r <message> — reply to last sender
        dispatcher.register(Commands.literal("r")
                .requires(source -> Permissions.check(source, Permissions.MSG, 0))
                .then(Commands.argument("message", StringArgumentType.greedyString())
                        .executes(ctx -> reply(
                                ctx.getSource(),
                                StringArgumentType.getString(ctx, "message"))))
        );
    }

    /**
     * Sends direct-message text and records sender for future reply resolution.
     */
    private static int sendMessage(CommandSourceStack source, ServerPlayer target, String message)
            throws CommandSyntaxException {
        // Only players can send. A console source fails with a command exception.
        ServerPlayer sender = source.getPlayerOrException();

        // UUIDs are compared so that a different display name or nickname cannot hide a
        // self-message.
        if (sender.getUUID().equals(target.getUUID())) {
            EssentialsLog.LOGGER.info("[msg] {} failed: cannot message self", sender.getName().getString());
            source.sendFailure(Chat.msg("You cannot message yourself."));
            return 0;
        }

        // Display names are used, so nicknames appear in the chat lines and the log. The log
        // records only who messaged whom, never the text.
        String senderName = sender.getDisplayName().getString();
        String targetName = target.getDisplayName().getString();

        // The sender sees their own copy. false keeps it from being echoed to operators.
        source.sendSuccess(() -> Chat.dm("[me -> " + targetName + "] ", message), false);
        target.sendSystemMessage(Chat.dm("[" + senderName + " -> me] ", message));

        EssentialsLog.LOGGER.info("[msg] {} -> {}", senderName, targetName);

        // register target's reply destination
        lastMessageFrom.put(target.getUUID(), sender.getUUID());

        // By now the target's /r points back at this sender. Only the latest sender per recipient
        // is kept, and entries stay after logout.
        return 1;
    }

    /**
     * Replies to the last sender using the same message pipeline as {@link #sendMessage}.
     */
    private static int reply(CommandSourceStack source, String message)
            throws CommandSyntaxException {
        ServerPlayer sender = source.getPlayerOrException();

        // The value is keyed by the replier's UUID and holds whoever messaged them last, whether
        // by /msg, /tell or /r.
        UUID replyTo = lastMessageFrom.get(sender.getUUID());
        if (replyTo == null) {
            EssentialsLog.LOGGER.info("[r] {} failed: no reply target", sender.getName().getString());
            source.sendFailure(Chat.msg("No one to reply to."));
            return 0;
        }

        // Returns null when the last sender is offline. The stale entry is kept, so /r works again
        // once that player returns.
        ServerPlayer target = sender.server.getPlayerList().getPlayer(replyTo);
        if (target == null) {
            EssentialsLog.LOGGER.info("[r] {} failed: reply target no longer online", sender.getName().getString());
            source.sendFailure(Chat.msg("That player is no longer online."));
            return 0;
        }

        // Reuses sendMessage so the self-check, both copies and the reply bookkeeping stay
        // identical. This also makes the original sender's /r point back here.
        return sendMessage(source, target, message);
    }
}
