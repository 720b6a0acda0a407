/*
 * Registers /essentials with one reload subcommand, which reruns EssentialsConfig.load for
 * operators at level 2.
 */
package org.beldabex.essentials.command;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

import org.beldabex.essentials.Chat;
import org.beldabex.essentials.EssentialsConfig;

/**
 * /essentials reload — OP-only command to reload the configuration.
 */
public class EssentialsAdminCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requirement sits only on the reload node, so the bare /essentials literal can be
        // seen by anyone but has nothing to execute.
        dispatcher.register(Commands.literal("essentials")
            .then(Commands.literal("reload")
                .requires(source -> source.hasPermission(2))
                .executes(ctx -> {
                    EssentialsConfig.load();
                    // Passing true also sends the feedback to other operators and to the server
                    // log.
                    ctx.getSource().sendSuccess(() -> Chat.msg("Configuration reloaded."), true);
                    return 1;
                })
            )
        );
    }
}
