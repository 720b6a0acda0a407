/*
 * Registers /heal, either for the caller or, with a second permission, for a named player.
 * healPlayer raises health to the current maximum, tops up food through the normal eating path,
 * and removes every active effect. It then reports to the source, and also notifies the target
 * when the target is someone else. Exhaustion is left unchanged here, unlike in FeedCommand.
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
 * /heal [<player>] — Fully restores health and hunger, and clears all effects.
 * Permission: rift_essentials.command.heal (self), rift_essentials.command.heal.other (others).
 * Defaults: OP level 2.
 */
public class HealCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Healing another player needs both HEAL and HEAL_OTHER, because the outer requirement
        // guards the argument branch, and both fall back to operator level 2.
        dispatcher.register(Commands.literal("heal")
            .requires(source -> Permissions.check(source, Permissions.HEAL, 2))
            .executes(ctx -> healPlayer(ctx.getSource(), ctx.getSource().getPlayerOrException()))
            .then(Commands.argument("player", EntityArgument.player())
                .requires(source -> Permissions.check(source, Permissions.HEAL_OTHER, 2))
                .executes(ctx -> healPlayer(ctx.getSource(), EntityArgument.getPlayer(ctx, "player")))
            )
        );
    }

    private static int healPlayer(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        // getMaxHealth includes attribute modifiers, so health is set to the current cap, e.g. 20
        // for a player without modifiers.
        target.setHealth(target.getMaxHealth());
        // Adds 20 food points through eat, which caps the level at the full bar, so any starting
        // hunger ends full.
        target.getFoodData().eat(20, 1.0f);
        // Clears beneficial effects as well as harmful ones.
        target.removeAllEffects();
        ServerPlayer self = source.getEntity() instanceof ServerPlayer p ? p : null;
        // Compared by UUID, and a non-player source yields null here, which sends it down the
        // other-player branch.
        boolean isSelf = self != null && self.getUUID().equals(target.getUUID());
        if (isSelf) {
            EssentialsLog.LOGGER.info("[heal] {} healed self", source.getTextName());
            source.sendSuccess(() -> Chat.msg("You have been healed!"), false);
        } else {
            EssentialsLog.LOGGER.info("[heal] {} healed {}", source.getTextName(), target.getName().getString());
            source.sendSuccess(() -> Chat.msg("Healed " + target.getName().getString() + "."), true);
            target.sendSystemMessage(Chat.msg("You have been healed by " + source.getTextName() + "."));
        }
        return 1;
    }
}
