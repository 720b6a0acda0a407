/*
 * Registers /god, which flips a player's invulnerable ability, either for the caller or, with a
 * second permission, for a named player. god toggles the flag and syncs it to the client. It then
 * sends a quiet confirmation when players target themselves. Otherwise it sends a reply relayed to
 * operators plus a notice to the target.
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
 * /god [<player>] — Toggles invulnerability for a player.
 * Permission: rift_essentials.command.god (self), rift_essentials.command.god.other (others), default OP.
 */
public class GodCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The literal's requirement covers the whole tree, so targeting another player needs GOD
        // and GOD_OTHER, each falling back to operator level 2.
        dispatcher.register(Commands.literal("god")
            .requires(source -> Permissions.check(source, Permissions.GOD, 2))
            .executes(ctx -> god(ctx.getSource(), ctx.getSource().getPlayerOrException()))
            .then(Commands.argument("player", EntityArgument.player())
                .requires(source -> Permissions.check(source, Permissions.GOD_OTHER, 2))
                .executes(ctx -> god(ctx.getSource(), EntityArgument.getPlayer(ctx, "player")))
            )
        );
    }

    private static int god(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        var abilities = target.getAbilities();
        // Toggled rather than set, so the result depends on the current flag, which the game mode
        // may already have set.
        abilities.invulnerable = !abilities.invulnerable;
        // Pushes the updated abilities to the target's client.
        target.onUpdateAbilities();

        // A UUID match means /god with your own name counts as self, while console sources never
        // match.
        boolean isSelf = (source.getEntity() instanceof ServerPlayer s && s.getUUID().equals(target.getUUID()));
        // Computed after the toggle, so it reports the state now in effect, e.g. false gives
        // "disabled".
        String state = abilities.invulnerable ? "enabled" : "disabled";
        if (isSelf) {
            EssentialsLog.LOGGER.info("[god] {} god mode {}", source.getTextName(), state);
            source.sendSuccess(() -> Chat.msg("God mode " + state + "."), false);
        } else {
            EssentialsLog.LOGGER.info("[god] {} god mode {} for {}", source.getTextName(), state, target.getName().getString());
            // true also relays the change to other operators and the server log.
            source.sendSuccess(() -> Chat.msg("God mode " + state + " for " + target.getName().getString() + "."), true);
            target.sendSystemMessage(Chat.msg("Your god mode has been " + state + " by " + source.getTextName() + "."));
        }
        return 1;
    }
}
