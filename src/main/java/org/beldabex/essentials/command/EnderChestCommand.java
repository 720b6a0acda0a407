/*
 * Registers /enderchest and its alias /ec, which open the caller's own ender chest inventory in a
 * three-row chest menu. Whether the commands exist depends on enderChestEnabled, read once from
 * EssentialsConfig at registration. enderChestOpOnly swaps the permission-node check for operator
 * level 2. The menu factory wraps the player's ender chest container directly, so moves in the
 * menu change that inventory.
 */
package org.beldabex.essentials.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.ChestMenu;

import org.beldabex.essentials.EssentialsConfig;
import org.beldabex.essentials.EssentialsLog;
import org.beldabex.essentials.Permissions;

/**
 * /enderchest (alias: /ec) — Opens the player's ender chest inventory.
 */
public class EnderChestCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        EssentialsConfig cfg = EssentialsConfig.get();
        // Checked only when register runs, so no command is added when disabled.
        if (!cfg.enderChestEnabled) return;

        // The predicate is duplicated on the alias below and must be kept identical.
        dispatcher.register(Commands.literal("enderchest")
            .requires(source -> cfg.enderChestOpOnly ? source.hasPermission(2) : Permissions.check(source, Permissions.ENDERCHEST, 0))
            .executes(ctx -> openEnderChest(ctx.getSource()))
        );
        dispatcher.register(Commands.literal("ec")
            .requires(source -> cfg.enderChestOpOnly ? source.hasPermission(2) : Permissions.check(source, Permissions.ENDERCHEST, 0))
            .executes(ctx -> openEnderChest(ctx.getSource()))
        );
    }

    private static int openEnderChest(CommandSourceStack source) throws CommandSyntaxException {
        var player = source.getPlayerOrException();
        // The title is a translation key, so each client shows it in its own language.
        player.openMenu(new SimpleMenuProvider(
                (containerId, playerInventory, p) -> ChestMenu.threeRows(containerId, playerInventory, player.getEnderChestInventory()),
                Component.translatable("container.enderchest")
        ));
        // Logged right after openMenu is called, without checking its result.
        EssentialsLog.LOGGER.info("[enderchest] {} opened ender chest", player.getName().getString());
        return 1;
    }
}
