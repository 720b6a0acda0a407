/*
 * Registers /fly, which flips a player's mayfly ability, either for the caller or, with a second
 * permission, for a named player. fly toggles the flag and clears flying when the ability is
 * removed. It then pushes the abilities to the client, reports the new state to the source, and
 * also tells the target when the target is someone else.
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

/**
 * /fly [<player>] — Toggles flight for a player.
 * Permission: rift_essentials.command.fly (self), rift_essentials.command.fly.other (others), default OP.
 */
public class FlyCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The outer requirement covers the argument branch too, so /fly for another player needs
        // both FLY and FLY_OTHER.
        dispatcher.register(Commands.literal("fly")
            .requires(source -> Permissions.check(source, Permissions.FLY, 2))
            .executes(ctx -> fly(ctx.getSource(), ctx.getSource().getPlayerOrException()))
            .then(Commands.argument("player", EntityArgument.player())
                .requires(source -> Permissions.check(source, Permissions.FLY_OTHER, 2))
                .executes(ctx -> fly(ctx.getSource(), EntityArgument.getPlayer(ctx, "player")))
            )
        );
    }

    private static int fly(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        var abilities = target.getAbilities();
        // A toggle, not a set, so the result depends on the current flag, which may already be
        // true from the game mode.
        abilities.mayfly = !abilities.mayfly;
        // Clears flying so the player is not left marked as flying after losing the ability.
        if (!abilities.mayfly) {
            abilities.flying = false;
        }
        // Sends the changed abilities to the target's client, which otherwise keeps its old flight
        // state.
        target.onUpdateAbilities();

        // The pattern match fails for non-player sources, so console use always takes the
        // other-player branch.
        boolean isSelf = (source.getEntity() instanceof ServerPlayer s && s.getUUID().equals(target.getUUID()));
        // Read after the toggle, so it names the new state, e.g. mayfly going from true to false
        // gives "disabled".
        String state = abilities.mayfly ? "enabled" : "disabled";
        if (isSelf) {
            EssentialsLog.LOGGER.info("[fly] {} flight {}", source.getTextName(), state);
            source.sendSuccess(() -> Chat.msg("Flight " + state + "."), false);
        } else {
            EssentialsLog.LOGGER.info("[fly] {} flight {} for {}", source.getTextName(), state, target.getName().getString());
            source.sendSuccess(() -> Chat.msg("Flight " + state + " for " + target.getName().getString() + "."), true);
            target.sendSystemMessage(Chat.msg("Your flight has been " + state + " by " + source.getTextName() + "."));
        }
        return 1;
    }
}
