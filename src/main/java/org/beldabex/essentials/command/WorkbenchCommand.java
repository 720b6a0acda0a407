/*
 * Registers /workbench and /craft as two identical commands that open a 3x3 crafting screen for
 * the calling player without any crafting table block. Both commands are skipped when the feature
 * is disabled, and both share one permission rule. The menu gets a custom ContainerLevelAccess
 * that reports no block position for validity checks. Any actions the menu runs through that
 * access are executed at the player's current level and block position.
 */
package org.beldabex.essentials.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.level.Level;

import org.beldabex.essentials.EssentialsConfig;
import org.beldabex.essentials.EssentialsLog;
import org.beldabex.essentials.Permissions;

public class WorkbenchCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        EssentialsConfig cfg = EssentialsConfig.get();
        // When disabled, neither alias is registered.
        if (!cfg.workbenchEnabled) return;

        dispatcher.register(
                Commands.literal("workbench")
                        .requires(source -> cfg.workbenchOpOnly
                                ? source.hasPermission(2)
                                : Permissions.check(source, Permissions.WORKBENCH, 0))
                        .executes(ctx -> openWorkbench(ctx.getSource())));

        // An alias of /workbench with the same permission rule and handler.
        dispatcher.register(
                Commands.literal("craft")
                        .requires(source -> cfg.workbenchOpOnly
                                ? source.hasPermission(2)
                                : Permissions.check(source, Permissions.WORKBENCH, 0))
                        .executes(ctx -> openWorkbench(ctx.getSource())));
    }

    private static int openWorkbench(CommandSourceStack source) throws CommandSyntaxException {
        // Console and command-block sources throw here, because a menu can only be opened for a
        // player.
        ServerPlayer player = source.getPlayerOrException();
        player.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new CraftingMenu(id, inv, new ContainerLevelAccess() {
                    @Override
                    public <T> Optional<T> evaluate(BiFunction<Level, BlockPos, T> function) {
                        // Returning empty makes any evaluate-based check fall back to its default
                        // result. CraftingMenu's still-valid test therefore does not close the
                        // screen for lacking a crafting table block.
                        return Optional.empty();
                    }

                    @Override
                    public void execute(BiConsumer<Level, BlockPos> consumer) {
                        // Actions the menu schedules, such as handing back grid items when the
                        // screen closes, run at the player's position at that moment.
                        consumer.accept(player.level(), player.blockPosition());
                    }
                }),
                Component.translatable("container.crafting")));
        EssentialsLog.LOGGER.info("[workbench] {} opened workbench", player.getName().getString());
        return 1;
    }
}
