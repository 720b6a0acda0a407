/*
 * Restores full durability to the stack the calling player holds in the main hand. Empty hands and
 * undamageable items are rejected first, each with its own message.
 */
package org.beldabex.essentials.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.beldabex.essentials.Chat;
import org.beldabex.essentials.EssentialsLog;
import org.beldabex.essentials.Permissions;

/**
 * {@code /repair} — repairs the item held in the player's main hand, setting
 * damage to 0.
 */
public class RepairCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("repair")
                .requires(src -> Permissions.check(src, Permissions.REPAIR, 2))
                .executes(ctx -> repair(ctx.getSource())));
    }

    /**
     * Returns 1 on repair and 0 on either rejection; a non-player source makes
     * getPlayerOrException throw before any check.
     */
    private static int repair(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer player = src.getPlayerOrException();
        ItemStack held = player.getMainHandItem();

        // Checked first so an empty hand gets its own message rather than the not-repairable one.
        if (held.isEmpty()) {
            EssentialsLog.LOGGER.info("[repair] {} failed: not holding an item", player.getName().getString());
            src.sendFailure(Chat.msg("You are not holding an item."));
            return 0;
        }

        if (!held.isDamageableItem()) {
            EssentialsLog.LOGGER.info("[repair] {} failed: item not damageable", player.getName().getString());
            src.sendFailure(Chat.msg("That item cannot be repaired."));
            return 0;
        }

        // Damage counts up from 0, so setting 0 returns the stack to full durability whatever its
        // wear; an item that is already undamaged still succeeds.
        held.setDamageValue(0);
        EssentialsLog.LOGGER.info("[repair] {} repaired {}", player.getName().getString(), held.getItem().getDescriptionId());
        src.sendSuccess(() -> Chat.msg("Item repaired."), false);
        return 1;
    }
}
