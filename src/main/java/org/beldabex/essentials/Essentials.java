/*
 * Entry point for the mod's shared setup. init replaces the EssentialsConfig singleton by reading
 * or creating the config file. registerCommands passes one Brigadier dispatcher to each command
 * class in turn. The two methods share no state here, and their relative call order is left to the
 * caller.
 */
package org.beldabex.essentials;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;

import org.beldabex.essentials.command.AfkCommand;
import org.beldabex.essentials.command.BackCommand;
import org.beldabex.essentials.command.BroadcastCommand;
import org.beldabex.essentials.command.EnderChestCommand;
import org.beldabex.essentials.command.EssentialsAdminCommand;
import org.beldabex.essentials.command.FeedCommand;
import org.beldabex.essentials.command.FlyCommand;
import org.beldabex.essentials.command.GodCommand;
import org.beldabex.essentials.command.HealCommand;
import org.beldabex.essentials.command.HelpCommand;
import org.beldabex.essentials.command.HomeCommand;
import org.beldabex.essentials.command.MessageCommand;
import org.beldabex.essentials.command.NearCommand;
import org.beldabex.essentials.command.NickCommand;
import org.beldabex.essentials.command.RepairCommand;
import org.beldabex.essentials.command.SeenCommand;
import org.beldabex.essentials.command.SpawnCommand;
import org.beldabex.essentials.command.TeleportAskCommand;
import org.beldabex.essentials.command.TpHereCommand;
import org.beldabex.essentials.command.TpPosCommand;
import org.beldabex.essentials.command.WarpCommand;
import org.beldabex.essentials.command.WorkbenchCommand;

public final class Essentials {
    /**
     * Same text as the prefix of every permission node string in Permissions, such as
     * "rift_essentials.command.heal".
     */
    public static final String MOD_ID = "rift_essentials";

    /**
     * Resolves "config/essential.commands.toml" against the process working directory; a missing
     * file is created with default values.
     */
    public static void init() {
        EssentialsConfig.load();
    }

    /**
     * Each command class receives the same dispatcher, in the listed order, ending with
     * HelpCommand.
     */
    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        HomeCommand.register(dispatcher);
        BackCommand.register(dispatcher);
        SpawnCommand.register(dispatcher);
        WarpCommand.register(dispatcher);
        TeleportAskCommand.register(dispatcher);
        TpHereCommand.register(dispatcher);
        TpPosCommand.register(dispatcher);
        MessageCommand.register(dispatcher);
        BroadcastCommand.register(dispatcher);
        AfkCommand.register(dispatcher);
        NearCommand.register(dispatcher);
        SeenCommand.register(dispatcher);
        NickCommand.register(dispatcher);
        HealCommand.register(dispatcher);
        FeedCommand.register(dispatcher);
        FlyCommand.register(dispatcher);
        GodCommand.register(dispatcher);
        RepairCommand.register(dispatcher);
        WorkbenchCommand.register(dispatcher);
        EnderChestCommand.register(dispatcher);
        EssentialsAdminCommand.register(dispatcher);
        HelpCommand.register(dispatcher);
    }
}
