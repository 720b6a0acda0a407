/*
 * Registers the warp commands: /warp teleports the calling player to a named location, /warps
 * lists the names, /setwarp saves the caller's current position under a name, and /delwarp removes
 * one. All four read or write the warp map kept by the server's PlayerDataStore, and the same map
 * feeds tab completion. /warp does its lookups and cooldown check right away, but the teleport
 * itself is handed to TeleportWarmup as a callback. That callback also records the pre-teleport
 * position and starts the cooldown, so neither changes unless the callback runs.
 */
package org.beldabex.essentials.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Map;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.beldabex.essentials.Chat;
import org.beldabex.essentials.EssentialsConfig;
import org.beldabex.essentials.EssentialsLog;
import org.beldabex.essentials.Permissions;
import org.beldabex.essentials.PlayerDataStore;
import org.beldabex.essentials.TeleportWarmup;

public class WarpCommand {

    /**
     * Offers existing warp names as completions for /warp and /delwarp. A source without a server
     * gets an empty suggestion list instead of a store lookup.
     */
    private static final SuggestionProvider<CommandSourceStack> WARP_SUGGESTIONS = (ctx, builder) -> {
        MinecraftServer server = ctx.getSource().getServer();
        if (server == null) return builder.buildFuture();
        return SharedSuggestionProvider.suggest(PlayerDataStore.get(server).getWarps().keySet(), builder);
    };

    /**
     * The requires lambdas capture this cfg instance and read warpsOpOnly from it on every
     * permission check, not once at registration.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        EssentialsConfig cfg = EssentialsConfig.get();
        // When warps are disabled, none of the four commands is registered, so the server treats
        // them as unknown commands.
        if (!cfg.warpsEnabled) return;

        // With warpsOpOnly set, /warp needs permission level 2; otherwise Permissions.check
        // decides with WARP and 0. The word() argument takes one unquoted token, so a name
        // containing spaces cannot be reached.
        dispatcher.register(
                Commands.literal("warp")
                        .requires(source -> cfg.warpsOpOnly
                                ? source.hasPermission(2)
                                : Permissions.check(source, Permissions.WARP, 0))
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests(WARP_SUGGESTIONS)
                                .executes(ctx -> warp(ctx.getSource(), StringArgumentType.getString(ctx, "name")))));

        dispatcher.register(
                Commands.literal("warps")
                        .requires(source -> cfg.warpsOpOnly
                                ? source.hasPermission(2)
                                : Permissions.check(source, Permissions.WARP, 0))
                        .executes(ctx -> listWarps(ctx.getSource())));

        // The management commands ignore warpsOpOnly and always go through Permissions.check with
        // WARP_MANAGE and 2.
        dispatcher.register(
                Commands.literal("setwarp")
                        .requires(source -> Permissions.check(source, Permissions.WARP_MANAGE, 2))
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(ctx -> setWarp(ctx.getSource(), StringArgumentType.getString(ctx, "name")))));

        dispatcher.register(
                Commands.literal("delwarp")
                        .requires(source -> Permissions.check(source, Permissions.WARP_MANAGE, 2))
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests(WARP_SUGGESTIONS)
                                .executes(ctx -> delWarp(ctx.getSource(), StringArgumentType.getString(ctx, "name")))));
    }

    /**
     * Only a player can warp; getPlayerOrException throws for console or command-block sources. A
     * return of 1 means the teleport was scheduled, not that it has happened.
     */
    private static int warp(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        EssentialsConfig cfg = EssentialsConfig.get();
        PlayerDataStore store = PlayerDataStore.get(player.server);
        Optional<PlayerDataStore.SavedLocation> warp = store.getWarp(name);
        if (warp.isEmpty()) {
            EssentialsLog.LOGGER.info("[warp] {} failed: warp '{}' not found", player.getName().getString(), name);
            source.sendFailure(Chat.msg("Warp '" + name + "' does not exist."));
            return 0;
        }

        PlayerDataStore.SavedLocation loc = warp.get();
        // A saved dimension key can name a level the server does not currently have, and getLevel
        // then returns null.
        ServerLevel level = player.server.getLevel(loc.dimension());
        if (level == null) {
            EssentialsLog.LOGGER.warn("[warp] {} failed: dimension unavailable for warp '{}'", player.getName().getString(), name);
            source.sendFailure(Chat.msg("The dimension for warp '" + name + "' is unavailable."));
            return 0;
        }

        // When the cooldown check fails, this method returns 0 without sending any message of its
        // own.
        if (!TeleportWarmup.checkCooldown(player, "warp", cfg.warpCooldownSeconds)) return 0;

        // The config values are copied now, so the callback uses the settings that were in force
        // when the command was issued.
        final int warmup = cfg.warpWarmupSeconds;
        final int cooldown = cfg.warpCooldownSeconds;
        // The position is captured before the warmup starts. The stored previous location is
        // therefore where the command was typed, even if the player moves during the warmup.
        PlayerDataStore.SavedLocation preTP = PlayerDataStore.fromPlayer(player);

        EssentialsLog.LOGGER.info("[warp] {} teleporting to '{}'", player.getName().getString(), name);

        // The previous location is saved before the teleport, and the cooldown is set only after
        // it. If TeleportWarmup never invokes the callback, neither the previous location nor the
        // cooldown changes.
        TeleportWarmup.start(player, warmup, () -> {
            store.setPreviousLocation(player.getUUID(), preTP);
            player.teleportTo(level, loc.x(), loc.y(), loc.z(), loc.yRot(), loc.xRot());
            player.sendSystemMessage(Chat.msg("Teleported to warp '" + name + "'."));
            TeleportWarmup.setCooldown(player.getUUID(), "warp", cooldown);
        });

        return 1;
    }

    private static int setWarp(CommandSourceStack source, String name) throws CommandSyntaxException {
        // This check is stricter than word(). For example, "spawn.main" parses as a word but fails
        // here because of the dot. It runs before the player lookup, so an invalid name from the
        // console gets this message.
        if (!name.matches("[a-zA-Z0-9_\\-]{1,32}")) {
            EssentialsLog.LOGGER.info("[setwarp] {} failed: invalid name '{}'", source.getTextName(), name);
            source.sendFailure(Chat.msg("Warp names must be 1–32 characters (a-z, A-Z, 0-9, _, -)."));
            return 0;
        }

        ServerPlayer player = source.getPlayerOrException();
        PlayerDataStore store = PlayerDataStore.get(player.server);
        // Stores the caller's current dimension, coordinates and rotation under the given name.
        store.setWarp(name, PlayerDataStore.fromPlayer(player));
        EssentialsLog.LOGGER.info("[setwarp] {} set warp '{}'", player.getName().getString(), name);
        // Passing true lets the feedback be broadcast to other operators as well as shown to the
        // sender.
        source.sendSuccess(() -> Chat.msg("Warp '" + name + "' set."), true);
        return 1;
    }

    private static int delWarp(CommandSourceStack source, String name) throws CommandSyntaxException {
        // Deletion uses only the name, yet the source must still be a player, or
        // getPlayerOrException throws.
        ServerPlayer player = source.getPlayerOrException();
        PlayerDataStore store = PlayerDataStore.get(player.server);
        // deleteWarp returns false when no warp has that name, and that case is reported as a
        // failure.
        if (!store.deleteWarp(name)) {
            EssentialsLog.LOGGER.info("[delwarp] {} failed: warp '{}' not found", source.getTextName(), name);
            source.sendFailure(Chat.msg("Warp '" + name + "' does not exist."));
            return 0;
        }
        EssentialsLog.LOGGER.info("[delwarp] {} deleted warp '{}'", source.getTextName(), name);
        source.sendSuccess(() -> Chat.msg("Warp '" + name + "' deleted."), true);
        return 1;
    }

    /**
     * Needs no player, so the console can list warps too. An empty map counts as a failure and
     * returns 0.
     */
    private static int listWarps(CommandSourceStack source) throws CommandSyntaxException {
        MinecraftServer server = source.getServer();
        Map<String, PlayerDataStore.SavedLocation> warps = PlayerDataStore.get(server).getWarps();
        if (warps.isEmpty()) {
            source.sendFailure(Chat.msg("No warps have been set."));
            return 0;
        }
        // Names are joined in the order the returned map's key set iterates, for example "hub,
        // mine, spawn". Passing false keeps the list from being broadcast to operators.
        source.sendSuccess(() -> Chat.msg("Warps: " + String.join(", ", warps.keySet())), false);
        return 1;
    }
}
