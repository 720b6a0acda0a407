/*
 * Registers /feed, which fills a player's hunger and saturation and clears exhaustion, either for
 * the caller or, with a second permission, for a named player. Both paths share feed. It compares
 * the source with the target to choose between a private confirmation and a reply to the source
 * plus a notice to the target.
 */
package org.beldabex.essentials.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.food.FoodData;

import org.beldabex.essentials.Chat;
import org.beldabex.essentials.EssentialsLog;
import org.beldabex.essentials.Permissions;

/**
 * /feed [<player>] — Restores hunger and saturation to full.
 * Permission: rift_essentials.command.feed (self), rift_essentials.command.feed.other (others), default OP.
 */
public class FeedCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The literal's requirement guards the whole tree, so feeding another player needs both
        // FEED and FEED_OTHER, each falling back to operator level 2.
        dispatcher.register(Commands.literal("feed")
            .requires(source -> Permissions.check(source, Permissions.FEED, 2))
            .executes(ctx -> feed(ctx.getSource(), ctx.getSource().getPlayerOrException()))
            .then(Commands.argument("player", EntityArgument.player())
                .requires(source -> Permissions.check(source, Permissions.FEED_OTHER, 2))
                .executes(ctx -> feed(ctx.getSource(), EntityArgument.getPlayer(ctx, "player")))
            )
        );
    }

    private static int feed(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        FoodData food = target.getFoodData();
        // 20 is the full hunger bar, and saturation is set to the same value.
        food.setFoodLevel(20);
        food.setSaturation(20.0f);
        // Clear exhaustion so hunger doesn't immediately drop
        food.setExhaustion(0.0f);

        // A console or command block source has no ServerPlayer entity, so self is null and the
        // other-player branch runs.
        ServerPlayer self = source.getEntity() instanceof ServerPlayer p ? p : null;
        // Compared by UUID, so /feed with your own name behaves like bare /feed.
        boolean isSelf = self != null && self.getUUID().equals(target.getUUID());

        if (isSelf) {
            EssentialsLog.LOGGER.info("[feed] {} fed self", source.getTextName());
            source.sendSuccess(() -> Chat.msg("You have been fed!"), false);
        } else {
            EssentialsLog.LOGGER.info("[feed] {} fed {}", source.getTextName(), target.getName().getString());
            // true relays the action to other operators and the log, while the self case passes
            // false to keep it private.
            source.sendSuccess(() -> Chat.msg("Fed " + target.getName().getString() + "."), true);
            target.sendSystemMessage(Chat.msg("You have been fed by " + source.getTextName() + "."));
        }
        return 1;
    }
}
