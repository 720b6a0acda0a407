/*
 * Lists the other players in the caller's dimension who are within a radius, nearest first, for
 * /near [radius]. register sets the access rule and a default radius of 100. near filters the
 * online player list by UUID, level and squared distance, then sends one chat line and logs the
 * count.
 */
package org.beldabex.essentials.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

import org.beldabex.essentials.Chat;
import org.beldabex.essentials.EssentialsConfig;
import org.beldabex.essentials.EssentialsLog;
import org.beldabex.essentials.Permissions;

public class NearCommand {

    /**
     * Radius used when /near has no argument. Explicit radii are limited to 1–1000 by the argument
     * type.
     */
    private static final int DEFAULT_RADIUS = 100;

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        EssentialsConfig cfg = EssentialsConfig.get();

        // The requirement reads nearOpOnly from the config instance fetched at registration. When
        // it is set, op level 2 is required; otherwise the NEAR node is checked.
        dispatcher.register(Commands.literal("near")
                .requires(source -> cfg.nearOpOnly
                        ? source.hasPermission(2)
                        : Permissions.check(source, Permissions.NEAR, 0))
                .executes(ctx -> near(ctx.getSource(), DEFAULT_RADIUS))
                .then(Commands.argument("radius", IntegerArgumentType.integer(1, 1000))
                        .executes(ctx -> near(ctx.getSource(),
                                IntegerArgumentType.getInteger(ctx, "radius"))))
        );
    }

    private static int near(CommandSourceStack source, int radius) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // Comparing squared distances avoids a square root per player. Radius 100 gives 10000, so
        // a player 99.5 blocks away (9900.25) is kept.
        double radiusSq = (double) radius * radius;

        // The caller is excluded by UUID, and players in other dimensions too. The distance is
        // truncated for display, so 12.9 shows as "12m".
        List<String> nearby = player.server.getPlayerList().getPlayers().stream()
                .filter(p -> !p.getUUID().equals(player.getUUID()))
                .filter(p -> p.level() == player.level())
                .filter(p -> p.distanceToSqr(player) <= radiusSq)
                .sorted(Comparator.comparingDouble(p -> p.distanceToSqr(player)))
                .map(p -> p.getDisplayName().getString()
                        + " (" + (int) Math.sqrt(p.distanceToSqr(player)) + "m)")
                .toList();

        if (nearby.isEmpty()) {
            EssentialsLog.LOGGER.info("[near] {}: no players within {}m",
                    player.getName().getString(), radius);
            source.sendSuccess(() -> Chat.msg("No players within " + radius + " blocks."), false);
        } else {
            EssentialsLog.LOGGER.info("[near] {}: {} player(s) within {}m",
                    player.getName().getString(), nearby.size(), radius);
            source.sendSuccess(() -> Chat.msg("Nearby players (" + radius + "m): "
                    + String.join(", ", nearby)), false);
        }

        // Finding nobody still counts as success: the empty case sends a normal message and
        // returns 1.
        return 1;
    }
}
