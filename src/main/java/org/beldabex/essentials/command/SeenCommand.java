/*
 * Answers whether a named player is online or how long ago they were last seen. The online player
 * list is checked first. Otherwise the name is resolved to a UUID through PlayerDataStore and the
 * stored last-seen timestamp is read. formatDuration then turns the elapsed milliseconds into a
 * short text.
 */
package org.beldabex.essentials.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.time.Duration;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.beldabex.essentials.Chat;
import org.beldabex.essentials.EssentialsConfig;
import org.beldabex.essentials.EssentialsLog;
import org.beldabex.essentials.Permissions;
import org.beldabex.essentials.PlayerDataStore;

/**
 * {@code /seen <player>} — reports whether a player is online or when they were
 * last seen.
 *
 * <p>If the player is currently online, reports that. Otherwise looks up last-seen
 * time from {@link PlayerDataStore} and formats it as a human-readable duration.
 */
public class SeenCommand {

    /**
     * The requires lambda reads seenOpOnly from the config instance fetched here at registration.
     * When it is set, only permission level 2 passes; otherwise Permissions.check decides with
     * SEEN and 0.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        EssentialsConfig cfg = EssentialsConfig.get();
        dispatcher.register(Commands.literal("seen")
                .requires(src -> cfg.seenOpOnly
                        ? src.hasPermission(2)
                        : Permissions.check(src, Permissions.SEEN, 0))
                .then(Commands.argument("player", StringArgumentType.word())
                        .executes(ctx -> seen(ctx.getSource(),
                                StringArgumentType.getString(ctx, "player")))));
    }

    /**
     * Returns 1 for an online player or a known last-seen time, and 0 when the name is unknown or
     * has no timestamp; no player source is required here.
     */
    private static int seen(CommandSourceStack src, String name) {
        MinecraftServer server = src.getServer();

        // Check online first
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        if (online != null) {
            String displayName = online.getDisplayName().getString();
            src.sendSuccess(() -> Chat.msg(displayName + " is currently online."), false);
            return 1;
        }

        // Look up offline player
        PlayerDataStore store = PlayerDataStore.get(server);
        UUID uuid = store.findByUsername(name).orElse(null);
        if (uuid == null) {
            EssentialsLog.LOGGER.info("[seen] {} queried '{}': never joined", src.getTextName(), name);
            src.sendFailure(Chat.msg("Player '" + name + "' has never joined this server."));
            return 0;
        }

        Long lastSeenMs = store.getLastSeen(uuid).orElse(null);
        // A name can resolve to a UUID yet have no stored timestamp, and that case gets its own
        // failure message.
        if (lastSeenMs == null) {
            EssentialsLog.LOGGER.info("[seen] {} queried '{}': no last-seen data", src.getTextName(), name);
            src.sendFailure(Chat.msg("No last-seen data for '" + name + "'."));
            return 0;
        }

        // Elapsed time is the current wall-clock time minus the stored milliseconds; the reply
        // echoes the name as typed.
        String ago = formatDuration(System.currentTimeMillis() - lastSeenMs);
        EssentialsLog.LOGGER.info("[seen] {} queried '{}': last seen {} ago", src.getTextName(), name, ago);
        src.sendSuccess(() -> Chat.msg(name + " was last seen " + ago + " ago."), false);
        return 1;
    }

    /**
     * Shows only the two largest units and drops the rest. For example, 90,061,000 ms (1d 1h 1m
     * 1s) gives "1d 1h", 3,720,000 ms (62 min) gives "1h 2m", and 59,000 ms gives "just now". A
     * negative span, such as after a clock set back, also falls through to "just now".
     */
    private static String formatDuration(long ms) {
        Duration d = Duration.ofMillis(ms);
        long days    = d.toDays();
        long hours   = d.toHoursPart();
        long minutes = d.toMinutesPart();

        if (days > 0)    return days + "d " + hours + "h";
        if (hours > 0)   return hours + "h " + minutes + "m";
        if (minutes > 0) return minutes + "m";
        return "just now";
    }
}
