/*
 * Pulls a named online player to the caller's exact position, level and facing at once, with no
 * request, warmup or cooldown. The target's old location is first recorded in PlayerDataStore.
 */
package org.beldabex.essentials.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;

import org.beldabex.essentials.Chat;
import org.beldabex.essentials.EssentialsLog;
import org.beldabex.essentials.Permissions;
import org.beldabex.essentials.PlayerDataStore;

/**
 * {@code /tphere <player>} — teleports the specified player to the caller's
 * current position, bypassing the acceptance flow.
 */
public class TpHereCommand {

    /**
     * Only the caller must be a player; the target comes from EntityArgument and must be online.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("tphere")
                .requires(src -> Permissions.check(src, Permissions.TPHERE, 2))
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(ctx -> tpHere(ctx.getSource(),
                                EntityArgument.getPlayer(ctx, "player")))));
    }

    private static int tpHere(CommandSourceStack src, ServerPlayer target) throws CommandSyntaxException {
        ServerPlayer caller = src.getPlayerOrException();

        // Save target's pre-pull location as their previous location
        PlayerDataStore.get(caller.server)
                .setPreviousLocation(target.getUUID(), PlayerDataStore.fromPlayer(target));

        // The target also takes the caller's yaw and pitch. If callers name themselves, their
        // location is saved and they stay where they stand.
        target.teleportTo(caller.serverLevel(),
                caller.getX(), caller.getY(), caller.getZ(),
                caller.getYRot(), caller.getXRot());

        EssentialsLog.LOGGER.info("[tphere] {} pulled {}", caller.getName().getString(), target.getName().getString());
        // The true flag also broadcasts the feedback to server operators, unlike the other
        // messages here.
        src.sendSuccess(() -> Chat.msg("Teleported " + target.getName().getString() + " to you."), true);
        // The target is told the caller's display name, while the caller's feedback uses the
        // target's plain name.
        target.sendSystemMessage(Chat.msg("You were teleported to " + caller.getDisplayName().getString() + "."));
        return 1;
    }
}
