/*
 * Stores or clears a per-player nickname in PlayerDataStore, keyed by the caller's UUID. Setting a
 * nickname first checks it against a length limit and a forbidden character, and only then
 * resolves the calling player. Each failed check logs, messages the source and returns 0. Clearing
 * skips validation.
 */
package org.beldabex.essentials.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

import org.beldabex.essentials.Chat;
import org.beldabex.essentials.EssentialsLog;
import org.beldabex.essentials.Permissions;
import org.beldabex.essentials.PlayerDataStore;

/**
 * {@code /nick <name>} and {@code /nick off}.
 *
 * <p>Nicknames:
 * <ul>
 *   <li>Are stored in {@link PlayerDataStore}.</li>
 *   <li>Must not exceed 32 characters and contain no colour-code characters.</li>
 * </ul>
 */
public class NickCommand {

    /**
     * The literal off is tried before the name argument, so /nick off clears and off can never be
     * stored as a nickname. The name is a single Brigadier word, so it cannot contain spaces.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("nick")
                .requires(src -> Permissions.check(src, Permissions.NICK, 2))
                .then(Commands.literal("off")
                        .executes(ctx -> clearNick(ctx.getSource())))
                .then(Commands.argument("name", StringArgumentType.word())
                        .executes(ctx -> setNick(ctx.getSource(),
                                StringArgumentType.getString(ctx, "name")))));
    }

    /**
     * Validation runs before getPlayerOrException. A non-player source with a bad name therefore
     * gets the validation message, while one with a valid name fails with the exception instead.
     */
    private static int setNick(CommandSourceStack src, String nick) throws CommandSyntaxException {
        // Length counts UTF-16 chars via String.length(): a 32-character name passes and a
        // 33-character name is rejected.
        if (nick.length() > 32) {
            EssentialsLog.LOGGER.info("[nick] {} failed: nickname too long", src.getTextName());
            src.sendFailure(Chat.msg("Nickname must be 32 characters or fewer."));
            return 0;
        }
        if (nick.contains("§")) {
            EssentialsLog.LOGGER.info("[nick] {} failed: colour codes in nickname", src.getTextName());
            src.sendFailure(Chat.msg("Colour codes are not allowed in nicknames."));
            return 0;
        }
        ServerPlayer player = src.getPlayerOrException();
        // The nickname is written under the player's UUID rather than their name.
        PlayerDataStore.get(player.server).setNickname(player.getUUID(), nick);
        EssentialsLog.LOGGER.info("[nick] {} set nickname to '{}'", player.getName().getString(), nick);
        src.sendSuccess(() -> Chat.msg("Nickname set to " + nick + "."), false);
        return 1;
    }

    private static int clearNick(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer player = src.getPlayerOrException();
        PlayerDataStore.get(player.server).clearNickname(player.getUUID());
        EssentialsLog.LOGGER.info("[nick] {} cleared nickname", player.getName().getString());
        src.sendSuccess(() -> Chat.msg("Nickname cleared."), false);
        return 1;
    }
}
